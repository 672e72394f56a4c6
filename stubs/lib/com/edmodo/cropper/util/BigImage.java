// Stand-in for the cropper library's BigImage helper (com.edmodo.cropper.util).
package com.edmodo.cropper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding and shrinking of large images.
 */
public class BigImage {
	private static final int MAX_SIDE = 800;

	/** Decodes a drawable resource in RGB_565, which takes half the memory of ARGB_8888. */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	/**
	 * Writes a JPEG copy of the image, scaled so its longer side is at most 800 pixels, to a new
	 * file in the temporary directory (the app's cache directory) and returns its path; the
	 * original path when the image cannot be read or written.
	 */
	public static String getCompress(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int side = Math.max(opt.outWidth, opt.outHeight);
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = 1;
		while (side / (opt.inSampleSize * 2) >= MAX_SIDE)
			opt.inSampleSize *= 2;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		if (bitmap == null)
			return path;
		float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1)
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		try {
			File out = File.createTempFile("compress", ".jpg");
			FileOutputStream stream = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.close();
			return out.getPath();
		} catch (IOException e) {
			return path;
		}
	}
}
