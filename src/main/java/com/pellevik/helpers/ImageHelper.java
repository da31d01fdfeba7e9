/*
 * Decodes in two passes: the first reads only the image bounds, and the second decodes with the
 * power-of-two sample size worked out from them.
 */
package com.pellevik.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageHelper {

	/**
	 * Decodes the image file, sampled down by powers of two while both sides stay at least the
	 * requested size. Null when the file can't be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = 1;
		// A 1000x800 file with 100x100 requested: the sides still reach 100 at sample sizes 2, 4
		// and 8, but at 16 the width is 62, so inSampleSize stays 8.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
