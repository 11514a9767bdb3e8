/*
 * Chooses the app's download folder and passes it to deleteSDCardFolder. When external storage is
 * mounted, it is the download subfolder of the external app files. Otherwise it is the private
 * download directory.
 */
package cn.com.tortalix.ecare.utils;

import android.content.Context;
import android.os.Environment;

import cn.com.tortalix.ecare.common.DeleteDirectory;

import java.io.File;

public class FileUtils {

	public static void checkDir(Context context) {
		String mSavePath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdpath = context.getExternalFilesDir(null) + "/";
			mSavePath = sdpath + "download";
		} else {
			mSavePath = context.getDir("download", Context.MODE_PRIVATE).toString();
		}
		DeleteDirectory.getDeleteDirectory().deleteSDCardFolder(
				new File(mSavePath));
	}

}
