/*
 * Renders content as a black-and-white barcode bitmap: ZXing's MultiFormatWriter builds a module
 * matrix, and the matrix is copied pixel by pixel into an ARGB bitmap.
 */
package cn.com.tortalix.ecare.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 条码图片生成
 */
public class BitmapUtils {

	/**
	 * Requested width and height in pixels; the bitmap follows the size of the matrix the encoder
	 * returns.
	 */
	private static final int SIZE = 400;

	/** 把内容编码成指定格式的黑白条码图片 */
	public static Bitmap qr_code(String content, BarcodeFormat format) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 makes non-ASCII text such as Chinese encode as UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new MultiFormatWriter().encode(content, format, SIZE, SIZE, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index: with width 400, the module at x=3, y=2 lands in pixels[803].
				// Set modules become opaque black and the rest opaque white.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
