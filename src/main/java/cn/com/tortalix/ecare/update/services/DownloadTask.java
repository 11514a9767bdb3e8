/*
 * Downloads a single URL into a given folder as an AsyncTask whose result is the failure, or null
 * on success. onPreExecute, onProgressUpdate and onPostExecute relay to the listener on the main
 * thread. doInBackground runs download() and decides whether the partly written file is removed.
 * downloadSize and totalSize are written by the background thread and read through
 * getDownloadPercent() by the listener.
 */
package cn.com.tortalix.ecare.update.services;

import android.os.AsyncTask;

import cn.com.tortalix.ecare.update.error.FileAlreadyExistException;
import cn.com.tortalix.ecare.update.error.NoMemoryException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one URL into a folder in the background and reports start, progress, error and
 * finish to a DownloadTaskListener on the main thread.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Throwable> {

	private final String url;
	private final File file;
	private final DownloadTaskListener listener;
	private long downloadSize;
	/**
	 * -1 until the response's content length is read, and it stays -1 when the server sends none.
	 */
	private long totalSize = -1;

	public DownloadTask(String url, File dir, DownloadTaskListener listener) {
		this.url = url;
		this.file = new File(dir, new File(url.replaceAll("[?#].*$", "")).getName());
		this.listener = listener;
	}

	public File getFile() {
		return file;
	}

	// 0..100, or -1 while the size is unknown
	public int getDownloadPercent() {
		// Example: 5000 of 20000 bytes gives 5000*100/20000 = 25; the long arithmetic keeps the
		// multiplication by 100 from overflowing on large files.
		return totalSize > 0 ? (int) (downloadSize * 100 / totalSize) : -1;
	}

	@Override
	protected void onPreExecute() {
		listener.preDownload(this);
	}

	@Override
	protected Throwable doInBackground(Void... params) {
		try {
			download();
			return null;
		} catch (FileAlreadyExistException e) {
			// An existing file is returned as the error without being deleted, so a file already
			// in place is kept.
			return e;
		} catch (Throwable e) {
			// Any other failure removes the partly written file, so a retry does not hit the
			// already-exists check.
			file.delete();
			return e;
		}
	}

	private void download() throws Exception {
		if (file.exists()) {
			throw new FileAlreadyExistException("文件已存在");
		}
		// The HTTP status is checked before anything is written, so a status of 400 and above ends
		// the download with no file created.
		URLConnection conn = new URL(url).openConnection();
		if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
			throw new FileNotFoundException(url);
		}
		// getContentLength() is -1 when unknown, which passes the space check below and keeps the
		// percent at -1.
		totalSize = conn.getContentLength();
		File dir = file.getParentFile();
		// The folder is created first, so getUsableSpace() measures an existing path.
		dir.mkdirs();
		if (totalSize > dir.getUsableSpace()) {
			throw new NoMemoryException("存储空间不足");
		}
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			// percent starts at -1 and progress is published only when the value changes, so a
			// download of unknown size publishes nothing after preDownload.
			int n, percent = -1;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				downloadSize += n;
				if (getDownloadPercent() != percent) {
					percent = getDownloadPercent();
					publishProgress(percent);
				}
			}
		} finally {
			// Both streams are closed even when a read or write throws; the exception then reaches
			// doInBackground.
			out.close();
			in.close();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		listener.updateProcess(this);
	}

	@Override
	protected void onPostExecute(Throwable error) {
		if (error == null) {
			listener.finishDownload(this);
		} else {
			listener.errorDownload(this, error);
		}
	}
}
