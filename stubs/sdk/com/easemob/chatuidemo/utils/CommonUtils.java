// Stand-in for the Easemob chat demo's utilities (com.easemob.chatuidemo.utils).
package com.easemob.chatuidemo.utils;

import android.os.Environment;

public class CommonUtils {

	// True when external storage (the SD card) is mounted
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
