/*
 * Deletes a directory recursively: children first, since File.delete removes only empty
 * directories, then the directory itself.
 */
package cn.com.tortalix.ecare.common;

import java.io.File;

/**
 * 删除文件夹及其全部内容
 */
public class DeleteDirectory {

	private static final DeleteDirectory deleteDirectory = new DeleteDirectory();

	public static DeleteDirectory getDeleteDirectory() {
		return deleteDirectory;
	}

	public void deleteSDCardFolder(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a plain file or an unreadable path; dir.delete below still
		// runs.
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteSDCardFolder(file);
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}
}
