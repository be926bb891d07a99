package com.teldefen.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class EncodingHandler {
	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	/**
	 * @param content 二维码内容
	 * @param size 图片边长（像素）
	 * @param logo 中间的小图，可为空
	 */
	public static Bitmap createQRCode(String content, int size, Bitmap logo) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Level H can recover about 30% of the code, which leaves room for the logo placed over
		// the center.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// ZXing may return a matrix larger than size when the code needs it, so width and height
		// are taken from the matrix.
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		// 中间小图，边长为二维码的五分之一（纠错级别 H 可容纳）
		if (logo != null) {
			// The logo side is based on the requested size. Example: size 500 gives a 100-pixel
			// logo with its top left at (200, 200).
			int logoSize = Math.max(1, size / 5);
			Bitmap small = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true);
			int left = (width - logoSize) / 2;
			int top = (height - logoSize) / 2;
			for (int y = 0; y < logoSize; y++) {
				for (int x = 0; x < logoSize; x++) {
					// Logo pixels, transparency included, replace the module pixels under them.
					pixels[(top + y) * width + left + x] = small.getPixel(x, y);
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
