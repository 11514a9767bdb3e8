// Stand-in for the AndBase library's file helpers (com.ab.util).
package com.ab.util;

import android.os.Environment;

import java.io.File;

public class AbFileUtil {

	// The folder for downloaded and taken pictures on the SD card, created when missing;
	// null when no SD card is mounted
	public static String getDefaultImageDownPathDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "images");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}
}
