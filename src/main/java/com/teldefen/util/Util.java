package com.teldefen.util;

/**
 * 推送数据包的字节转换,多字节数值为小端序
 */
public class Util {

	/** "95CA" -> {0x95, 0xCA} */
	public static byte[] hexString2Bytes(String hex) {
		// An odd length drops the last character. Characters that are not hex throw
		// NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/** 大写十六进制文本 */
	public static String Bytes2HexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		// This throws if begin + count goes past the end of src.
		System.arraycopy(src, begin, bs, 0, count);
		return bs;
	}

	public static byte[] intToBytes2(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			// The least significant byte comes first. Example: 0x12345678 gives 78 56 34 12.
			b[i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	public static byte[] short2Byte(short value) {
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	public static byte[] charToBytes(char c) {
		// The UTF-16 code unit is written low byte first.
		return new byte[] { (byte) c, (byte) (c >> 8) };
	}

	public static byte[] doubleToBytes(double d) {
		long value = Double.doubleToLongBits(d);
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	/** 2 字节 -> int */
	public static int byte2int16(byte[] b) {
		// The result is unsigned, from 0 to 65535. Example: {0xFF, 0xFF} gives 65535.
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8);
	}

	/** 4 字节 -> int */
	public static int byte2int(byte[] b) {
		// The fourth byte carries the sign. Example: {0, 0, 0, 0x80} gives Integer.MIN_VALUE.
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
	}
}
