/*
 * Draws integers from per-digit bitmaps and rescales bitmaps. digitBitmaps must hold bitmaps at
 * indexes 0 to 9 before drawNumber is called.
 */
package com.hj.nej4.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 位图数字
 * 
 */
public final class BitmapDigits {
	public static Bitmap[] largeDigitBitmaps;
	public static Bitmap placeholderBitmap;
	public static Bitmap[] digitBitmaps;
	
	/**
	 * 画数字
	 * 
	 * @param num
	 * @param canvas
	 * @param sx
	 * @param sy
	 * @return
	 */
	public static int drawNumber(int num, Canvas canvas, int sx, int sy) {
		int x = sx;
		Paint p = new Paint();
		// Digits are drawn left to right, each moving x on by its bitmap's width. The return value
		// is the x just past the last digit, so 42 with 10-pixel digits is drawn at sx and sx+10
		// and returns sx+20. A minus sign fails Integer.valueOf with NumberFormatException.
		String digits = String.valueOf(num);
		for (int i = 0; i < digits.length(); i++) {
			int digit = Integer.valueOf(String.valueOf(digits.charAt(i)));
			canvas.drawBitmap(BitmapDigits.digitBitmaps[digit], x, sy, p);
			x+=BitmapDigits.digitBitmaps[digit].getWidth();
		}

		return x;
	}

	/**
	 * 标准缩放位图
	 * 
	 * @param originalBitmap
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap originalBitmap, int newWidth,
			int newHeight) {
		int w = originalBitmap.getWidth();
		int h = originalBitmap.getHeight();
		// Each axis is scaled separately, so the aspect ratio can change; 100×50 to 200×200 scales
		// by 2 and 4.
		float scaleWidth = (float) newWidth / w;
		float scaleHeight = (float) newHeight / h;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(originalBitmap, 0, 0, w, h, matrix, true);
	}
}
