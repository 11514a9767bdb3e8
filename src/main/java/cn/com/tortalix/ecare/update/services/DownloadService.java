/*
 * Started service that runs one DownloadTask per start request for the URL in the "url" extra,
 * saving into downloadDir(). The task calls back on the main thread: preDownload posts an ongoing
 * notification and updateProcess refreshes its bar. On failure, errorDownload turns the
 * notification into a dismissible failure notice; on success, finishDownload removes it and opens
 * the saved package with the installer. Each request uses its start id as the notification id and
 * stops itself with that id when done.
 */
package cn.com.tortalix.ecare.update.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import cn.com.tortalix.ecare.update.error.DownloadException;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Downloads the file named by the extra "url" into the download folder, shows the progress in a
 * notification and hands the finished package to the installer.
 */
public class DownloadService extends Service {

	/**
	 * Paired with the start id, so each download owns its own notification.
	 */
	private static final String TAG = "download";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// One builder is shared by all four callbacks, so settings made on it, such as the title,
		// carry into every later notification of this download.
		final Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(getApplicationInfo().icon).setContentTitle("正在下载").setOngoing(true);
		new DownloadTask(intent.getStringExtra("url"), downloadDir(), new DownloadTaskListener() {
			public void preDownload(DownloadTask task) {
				builder.setContentText(task.getFile().getName()).setProgress(100, 0, true);
				manager.notify(TAG, startId, builder.build());
			}

			public void updateProcess(DownloadTask task) {
				int percent = task.getDownloadPercent();
				// A percent of -1 (size unknown) shows an indeterminate bar at 0; otherwise a
				// value such as 37 fills the bar to 37 of 100.
				builder.setProgress(100, Math.max(percent, 0), percent < 0);
				manager.notify(TAG, startId, builder.build());
			}

			public void errorDownload(DownloadTask task, Throwable error) {
				// A DownloadException's message is shown as it is. A FileNotFoundException, which
				// DownloadTask raises for HTTP status 400 and above among other cases, gets the
				// file-missing text. Anything else gets the check-the-network text.
				String msg = error instanceof DownloadException ? error.getMessage()
						: error instanceof FileNotFoundException ? "下载文件不存在" : "下载失败，请检查网络";
				builder.setContentTitle("下载失败").setContentText(msg).setProgress(0, 0, false)
						.setOngoing(false).setAutoCancel(true);
				manager.notify(TAG, startId, builder.build());
				// stopSelf(startId) stops the service only if no newer start request has arrived,
				// so other running downloads keep it alive.
				stopSelf(startId);
			}

			public void finishDownload(DownloadTask task) {
				manager.cancel(TAG, startId);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(task.getFile()), "application/vnd.android.package-archive");
				// Required because the activity is started from a service context, not from an
				// activity.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf(startId);
			}
		}).execute();
		// The system does not restart the service if it is killed, so a lost download is not
		// resumed.
		return START_NOT_STICKY;
	}

	// The folder the screens clear before an update: download in the app's folder on the SD card, else the app's
	// own, which the installer may read and no other app may write
	@SuppressWarnings("deprecation")
	private File downloadDir() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return new File(getExternalFilesDir(null), "download");
		}
		return getDir("download", MODE_WORLD_READABLE);
	}
}
