/*
 * Fetches an image over HTTP on its own thread and stores it under a given name in the directory
 * FileUtil provides.
 */
package cn.com.tortalix.ecare.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载图片, 保存到FileUtil的图片目录
 */
public class AsyncImageLoader {

	private Context context;

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	/** 下载url, 以name保存; 下载完整后才替换原有图片 */
	public void loadImageS(final String name, final String url) {
		final File dir = new File(new FileUtil(context).getAbsolutePathByName());
		new Thread() {
			public void run() {
				File tmp = new File(dir, name + ".tmp");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Any status other than 200 ends the download with nothing written.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						return;
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.close();
					in.close();
					conn.disconnect();
					// Renaming the finished .tmp file is the only step that touches the target
					// name.
					tmp.renameTo(new File(dir, name));
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure, the partial .tmp file is removed.
					tmp.delete();
				}
			}
		}.start();
	}
}
