/*
 * Tests the update check and the download of a new version against the local backend server.
 * newer() raises the served version code so that a check finds an update. A found update starts
 * DownloadService with the file's url. download() runs that service and waits until it either
 * starts the installer or sets the failure title on its notification. alert(), notification() and
 * downloadDir() read the showing dialog, the download notification, and the private download
 * folder where files land.
 */
package cn.com.tortalix.ecare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.com.tortalix.ecare.activity.AccountManageActivity;
import cn.com.tortalix.ecare.activity.AppCheckActivity;
import cn.com.tortalix.ecare.activity.ReqActivity;
import cn.com.tortalix.ecare.update.UpdateChecker;
import cn.com.tortalix.ecare.update.services.DownloadService;
import cn.com.tortalix.ecareweb.activity.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Checking for a new version and downloading it (issue 6). */
public class UpdateTest extends AppTest {

	/**
	 * The application the app runs in, used for started services, started activities and the
	 * notification manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private void newer() {
		// Sets versionCode to 2 on the first served version, which the checks below then report as
		// newer.
		server.data().getJSONArray("versions").getJSONObject(0).put("versionCode", 2);
	}

	private static AlertDialog alert() {
		// Waits for a dialog that is showing, not merely created.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs DownloadService with the intent until the task reports to the notification or the installer. */
	private void download(Intent intent) {
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		// The service is only started here; the test polls until the installer activity is started
		// or the notification carries the failure title.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || "下载失败".equals(title(notification())));
	}

	private Notification notification() {
		// The download notification is looked up by tag download and id 1; it is null once the
		// download has removed it.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("download", 1);
	}

	private static String title(Notification n) {
		return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
	}

	private File downloadDir() {
		// getDir with mode 0 gives the app's private folder for download, created when missing.
		return app.getDir("download", 0);
	}

	@Test
	public void newerVersionOffersDownloadWhichGoesToInstaller() throws Exception {
		newer();
		pref("yydm", "js_nj_01");
		pref("visiturl", server.visiturl("js_nj_01"));
		start(ReqActivity.class);
		AlertDialog d = alert();
		assertEquals("升级", shadowOf(d).getTitle().toString());
		assertEquals("1. 新增疾病百科\n2. 修复若干问题", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(300);
		// The positive button starts DownloadService with the apk url in the url extra.
		Intent svc = shadowOf(app).getNextStartedService();
		assertEquals(server.url() + "/down/ecare.apk", svc.getStringExtra("url"));
		download(svc);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at the file in the download folder, and its bytes must match
		// the served resource.
		File file = new File(install.getData().getPath());
		assertEquals(new File(downloadDir(), "ecare.apk"), file);
		try (InputStream in = getClass().getResourceAsStream("/down/ecare.apk")) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		// A finished download removes its notification.
		assertNull(notification());
	}

	@Test
	public void noNewerVersionAfterClearingTheDownloadFolder() throws Exception {
		File old = new File(downloadDir(), "old.apk");
		// A leftover file in the download folder must be deleted by the version check that bbgx
		// starts.
		assertTrue(old.createNewFile());
		AccountManageActivity a = start(AccountManageActivity.class);
		click(a, R.id.bbgx);
		assertFalse(old.exists());
		assertEquals("当前已经是最新版本!", shadowOf(alert()).getMessage().toString());
		// With no newer version, no download is started.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void downloadErrorsEndTheNotificationWithAMessage() throws Exception {
		Intent intent = new Intent(app, DownloadService.class).putExtra("url", server.url() + "/down/missing.apk");
		// A missing file ends with a failure notification and leaves no partial file behind.
		download(intent);
		assertEquals("下载文件不存在", notification().extras.getString(Notification.EXTRA_TEXT));
		assertFalse(new File(downloadDir(), "missing.apk").exists());
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// A file of the same name already in the folder stops the download with its own message,
		// and no installer is started.
		assertTrue(new File(downloadDir(), "ecare.apk").createNewFile());
		download(intent.putExtra("url", server.url() + "/down/ecare.apk"));
		assertEquals("文件已存在", notification().extras.getString(Notification.EXTRA_TEXT));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void updateCheckerDialogNotificationAndToast() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// checkForDialog reports an up-to-date version as a toast, and a newer one in the app's
		// own dialog layout, whose positive button starts the download.
		UpdateChecker.checkForDialog(host);
		waitFor(() -> "当前已是最新版本".equals(toast()));
		newer();
		UpdateChecker.checkForDialog(host);
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals("1. 新增疾病百科\n2. 修复若干问题", text(dialog(), R.id.w_alert_msg));
		dialog().findViewById(R.id.w_alert_pos).performClick();
		assertEquals(server.url() + "/down/ecare.apk", shadowOf(app).getNextStartedService().getStringExtra("url"));
		// checkForNotification posts a notification instead, and sending its PendingIntent starts
		// the same download.
		UpdateChecker.checkForNotification(host);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);
		PendingIntent tap = shadowOf(nm).getAllNotifications().get(0).contentIntent;
		tap.send();
		assertEquals(server.url() + "/down/ecare.apk", shadowOf(app).getNextStartedService().getStringExtra("url"));
	}

	@Test
	public void appCheckActivityOffersTheDownloadAndBackClosesIt() {
		// AppCheckActivity takes the message and the url as JSON in the msg extra.
		Intent intent = new Intent(app, AppCheckActivity.class).putExtra("msg", "{\"updateMessage\":\"新版\",\"url\":\"" + server.url() + "/down/ecare.apk\"}");
		AppCheckActivity a = start(AppCheckActivity.class, intent);
		assertEquals("新版", text(dialog(), R.id.w_alert_msg));
		dialog().findViewById(R.id.w_alert_pos).performClick();
		// Accepting finishes the screen and starts the download.
		assertTrue(a.isFinishing());
		assertEquals(server.url() + "/down/ecare.apk", shadowOf(app).getNextStartedService().getStringExtra("url"));
		AppCheckActivity b = start(AppCheckActivity.class, intent);
		Dialog d = dialog();
		// Back closes the dialog and finishes the screen, and no service is started.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(d.isShowing());
		assertTrue(b.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	private static String text(Dialog d, int id) {
		return ((android.widget.TextView) d.findViewById(id)).getText().toString();
	}
}
