/*
 * Renders text as a QR code bitmap with ZXing's QRCodeWriter, turning each set module of the bit
 * matrix into a black pixel and every other pixel white.
 */
package com.vallarix.assa.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码生成
 */
public class QRCodeUtil {

	/**
	 * 生成白底黑码的二维码图片，内容为空或生成失败时返回null
	 */
	public static Bitmap createQRCodeImage(String text, int width, int height) {
		if (text == null || text.length() == 0)
			return null;
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
			// The matrix can be larger than the requested size when that size is too small for the
			// code, so the bitmap uses the matrix dimensions.
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			return null;
		}
	}
}
