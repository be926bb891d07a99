package com.teldefen.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加解密,密文为 Base64 文本(与服务端约定)
 */
public class AES_Util {
	/**
	 * The key is 16 UTF-8 bytes, which selects AES-128. A key of another length changes the key
	 * size or makes init throw.
	 */
	private static final String KEY = "TeldefenAesKey16";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String aesEncrypt(String content) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		// NO_WRAP gives a single line with no line breaks, the same form aesDecrypt reads.
		return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String aesDecrypt(String content) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		// A wrong key or altered text can make doFinal throw. The exception goes to the caller.
		return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), "UTF-8");
	}
}
