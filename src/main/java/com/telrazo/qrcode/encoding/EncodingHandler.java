/*
 * Encodes a string as a QR code with ZXing's QRCodeWriter and turns the resulting bit matrix into
 * an opaque black-and-white ARGB_8888 bitmap, one pixel per matrix cell.
 */
package com.telrazo.qrcode.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class EncodingHandler {

	/**
	 * 把文字编成 边长×边长 的黑白二维码
	 */
	public static Bitmap createQRCode(String 内容, int 边长) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// The UTF-8 hint makes non-ASCII text, such as Chinese, go in as UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix 矩阵 = new QRCodeWriter().encode(内容, BarcodeFormat.QR_CODE, 边长, 边长, hints);
		// The size is taken from the matrix, not from 边长, so the pixel array always matches what
		// the writer produced.
		int 宽 = 矩阵.getWidth();
		int 高 = 矩阵.getHeight();
		int[] 像素 = new int[宽 * 高];
		for (int y = 0; y < 高; y++) {
			for (int x = 0; x < 宽; x++) {
				// Rows are stored one after another: with 宽 = 200, cell (x=3, y=2) lands at index
				// 403.
				像素[y * 宽 + x] = 矩阵.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap 图片 = Bitmap.createBitmap(宽, 高, Bitmap.Config.ARGB_8888);
		图片.setPixels(像素, 0, 宽, 0, 0, 宽, 高);
		return 图片;
	}
}
