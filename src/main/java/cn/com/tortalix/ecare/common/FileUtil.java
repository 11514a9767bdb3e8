/*
 * Points at the app-private images directory, which Context.getDir creates if needed, and checks
 * for files in it by name.
 */
package cn.com.tortalix.ecare.common;

import android.content.Context;

import java.io.File;

/**
 * 本地图片目录(应用私有目录 images)
 */
public class FileUtil {

	private File dir;

	public FileUtil(Context context) {
		dir = context.getDir("images", Context.MODE_PRIVATE);
	}

	/** 图片目录的绝对路径 */
	public String getAbsolutePathByName() {
		return dir.getAbsolutePath();
	}

	public boolean isBitmapExistsByName(String name) {
		File file = new File(dir, name);
		// An empty file counts as absent.
		return file.isFile() && file.length() > 0;
	}
}
