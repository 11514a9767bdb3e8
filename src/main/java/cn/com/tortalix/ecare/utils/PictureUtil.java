/*
 * Loads an image shrunk by a power of two while keeping it at least 480x800. A first decode reads
 * only the size, the loop picks the sample factor, and a second decode loads the pixels.
 */
package cn.com.tortalix.ecare.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 */
public class PictureUtil {

	private static final int REQ_WIDTH = 480;
	private static final int REQ_HEIGHT = 800;

	/** 按480x800采样读取图片 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// Doubles the factor while the halved size still covers 480x800. For 2000x3000, factor 2
		// gives 1000x1500, but factor 4 gives 500x750, which is too short, so 2 is used.
		while (options.outWidth / (sample * 2) >= REQ_WIDTH
				&& options.outHeight / (sample * 2) >= REQ_HEIGHT) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		// decodeFile returns null when the file cannot be decoded.
		return BitmapFactory.decodeFile(filePath, options);
	}
}
