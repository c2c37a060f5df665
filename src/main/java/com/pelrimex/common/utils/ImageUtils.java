/*
 * Decodes a drawable resource with a power-of-two sample size, chosen so that both sides stay at
 * least the requested size.
 */
package com.pelrimex.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具类
 */
public class ImageUtils {

	/**
	 * 按所需尺寸缩小采样解码图片资源，以节省内存；解码结果不小于所需尺寸
	 */
	public static Drawable getMinimumDrawable(Context context, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);

		int sampleSize = 1;
		// The size doubles while a further halving still meets both bounds: a 2000x1500 image with
		// a 400x300 request passes at 1000x750 and 500x375, fails at 250x187, and ends at
		// sampleSize 4.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
