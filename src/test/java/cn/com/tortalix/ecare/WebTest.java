/*
 * Drives WebActivity under Robolectric against the test backend. open starts the activity on a
 * hospital menu page and fetches that page's HTML over HTTP for the assertions. It then replays
 * the start, title and finish callbacks by hand, because Robolectric's WebView only records what
 * it is asked to load. open sets the fields web, view and html, which find, client and js read, so
 * every test opens a page first. js reaches the page's bridge object by reflection, and Media
 * answers the app's media store requests with files the test writes.
 */
package cn.com.tortalix.ecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortalix.ecare.activity.CropImageActivity;
import cn.com.tortalix.ecare.activity.ImagePagerActivity;
import cn.com.tortalix.ecare.activity.WebActivity;
import cn.com.tortalix.ecare.common.MyApplication;
import cn.com.tortalix.ecareweb.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Hospital web pages, the JS bridge, photo upload and the appointButton rule (issue 11). */
public class WebTest extends AppTest {

	/**
	 * These are set by open and shared by every helper below; they describe the latest page only,
	 * so a second open replaces them.
	 */
	WebActivity web;
	WebView view;
	String html;

	/** Opens a menu page as the home menu does; the WebView's clients see the page start, its title and its end. */
	private String open(String page) throws Exception {
		// visiturl ends with a slash, so open("yygh") asks for
		// <base>/hosp/js_nj_01/page/yygh.html.
		String url = server.visiturl("js_nj_01") + "page/" + page + ".html";
		web = start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url));
		view = web.getmLJWebView();
		// The activity may add parameters (the first test expects ?userinfo=...), so the url it
		// actually loaded is the one fetched and handed to the clients.
		String loaded = shadowOf(view).getLastLoadedUrl();
		// The HTML is fetched separately because the WebView shadow renders nothing; find and the
		// assertions read this copy.
		html = new String(new URL(loaded).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The callbacks are replayed in the order a real load delivers them: start, then the title
		// taken from the page's <title>, then finish.
		client().onPageStarted(view, loaded, null);
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, find("<title>(.*?)</title>"));
		client().onPageFinished(view, loaded);
		settle(100);
		return loaded;
	}

	/**
	 * The client is read fresh on each call, so a client the activity installs later is still
	 * seen.
	 */
	private WebViewClient client() {
		return shadowOf(view).getWebViewClient();
	}

	/**
	 * This returns group 1 of the first match in the fetched page, so the pattern needs one
	 * capturing group; no match fails the test with the pattern as the message.
	 */
	private String find(String regex) {
		Matcher m = Pattern.compile(regex).matcher(html);
		assertTrue(regex, m.find());
		return m.group(1);
	}

	/** Calls a method of the page's "js" object as the page's script does. */
	private void js(String name, Object... args) throws Exception {
		// Every public method of the bridge with that name is invoked with the same arguments, and
		// each must carry @JavascriptInterface. A name with no method invokes nothing and does not
		// fail; overloads would all be tried, and one whose argument types differ throws.
		Object js = shadowOf(view).getJavascriptInterface("js");
		for (Method m : js.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
				// getMethods lists public methods, but the bridge's class need not be public, and
				// invoking through a non-public class needs the access check turned off.
				m.setAccessible(true);
				m.invoke(js, args);
			}
		}
		settle(300);
	}

	@Test
	public void loadsThePageWithTheMemberAndShowsItsTitle() throws Exception {
		FamilyTest.login(server, "js_nj_01");
		String loaded = open("yygh");
		// The activity appends the stored userinfo, url-encoded, as a query parameter, and the
		// server builds the patient line checked next from it.
		assertEquals(server.visiturl("js_nj_01") + "page/yygh.html?userinfo=" + Uri.encode(pref("userinfo")), loaded);
		assertTrue(html.contains("就诊人：张三（卡号 NJ0100001）"));
		assertEquals("预约挂号", text(web, R.id.webmain_title));
		assertEquals(loaded, MyApplication.getInstance().getUrl());
		click(web, R.id.webmain_more);
		// The more button reloads the current page rather than loading a new url.
		assertEquals(1, shadowOf(view).getReloadInvocations());
		// a redirect starts the page twice before it ends: no timeout is left to fire over it
		Set<Thread> old = Thread.getAllStackTraces().keySet();
		client().onPageStarted(view, loaded, null);
		client().onPageStarted(view, loaded, null);
		client().onPageFinished(view, loaded);
		// java.util.Timer names its thread Timer- plus a counter, and the thread ends once the
		// timer is cancelled. Waiting until no such thread newer than the snapshot remains proves
		// that the finish cancelled the timeouts armed by both starts.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-") && !old.contains(t)));
		// a failing page shows the error frame; retry loads that page again
		client().onPageStarted(view, loaded, null);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the error arrives between start and finish, and
		// the finish must not hide the error frame again.
		client().onReceivedError(view, -2, "net::ERR", loaded);
		client().onPageFinished(view, loaded);
		settle(100);
		assertEquals(View.VISIBLE, web.findViewById(R.id.mErrorFrame).getVisibility());
		assertEquals("网络连接超时", text(web, R.id.online_error_btn_retry));
		// Loading another url first means the next assertion passes only if retry loads the failed
		// page anew.
		view.loadUrl("about:blank");
		click(web, R.id.mBtnRetry);
		assertEquals(loaded, shadowOf(view).getLastLoadedUrl());
		// back goes through the page history, then closes
		shadowOf(view).setCanGoBack(true);
		click(web, R.id.webmain_back);
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		shadowOf(view).setCanGoBack(false);
		click(web, R.id.webmain_back);
		assertTrue(web.isFinishing());
	}

	@Test
	public void bridgeOpensTheImageAndClosesThePage() throws Exception {
		String page = open("yyjj");
		// The img src is a server path under /down/, so it is resolved against the page url to get
		// an address the image loader can fetch.
		String img = new URL(new URL(page), find("<img id=\"pic\" src=\"([^\"]+)\"")).toString();
		js("openImage", img);
		Activity pager = next(web);
		assertTrue(pager instanceof ImagePagerActivity);
		// The pager is taken to be the only view in the content frame; one url passed to openImage
		// gives one page.
		ViewPager vp = (ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, vp.getAdapter().getCount());
		final ImageView image = (ImageView) vp.getChildAt(0);
		// The image arrives asynchronously from the server, so the test waits for the drawable
		// instead of asserting at once.
		waitFor(() -> image.getDrawable() != null);
		js("closeWebView");
		assertTrue(web.isFinishing());
	}

	@Test
	public void pickedPhotoIsCroppedUploadedAndHandedToThePage() throws Exception {
		// oss.dir redirects the OSSData stub's uploads into the app's cache as oss/<bucket>/<key>,
		// which the check on oss/ecare/images/<name> below relies on.
		File oss = new File(RuntimeEnvironment.getApplication().getCacheDir(), "oss");
		System.setProperty("oss.dir", oss.getPath());
		// Registering Media under the media store's authority makes the app's MediaStore queries
		// and calls reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open("tyfw");
		assertTrue(html.contains("window.js.selectPic()"));
		// gallery: the picked picture's file comes from the media store
		js("selectPic");
		sheetItem("从相册选取");
		IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// A real 300x200 PNG is written, so the crop screen has an image to decode and the upload
		// has bytes to store.
		File photo = new File(web.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Media.add gives the file the next content uri (id 1 while the map is still empty), which
		// the app resolves back to this path through Media.query.
		Uri picked = Media.add(photo.getPath());
		shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult toCrop = shadowOf(web).getNextStartedActivityForResult();
		// The crop screen receives the resolved file path, not the content uri.
		assertEquals(photo.getPath(), toCrop.intent.getStringExtra("PATH"));
		CropImageActivity crop = (CropImageActivity) start(CropImageActivity.class, toCrop.intent);
		clickText(crop.getWindow().getDecorView(), "确定");
		Intent cropped = shadowOf(crop).getResultIntent();
		// The crop result names a new file that must hold data; that result is then handed back to
		// the web activity.
		assertTrue(new File(cropped.getStringExtra("PATH")).length() > 0);
		shadowOf(web).receiveResult(toCrop.intent, Activity.RESULT_OK, cropped);
		// The upload finishes later, so the test waits until the page is given the uploaded
		// image's url through callBackImgPath.
		waitFor(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:callBackImgPath("));
		String url = shadowOf(view).getLastLoadedUrl();
		// This keeps the text after the last slash minus the two characters that close the call,
		// so a url ending in /images/p1.jpg') gives p1.jpg.
		String name = url.substring(url.lastIndexOf('/') + 1, url.length() - 2);
		assertTrue(new File(oss, "ecare/images/" + name).length() > 0);
		// camera: needs the SD card; the taken picture goes to the crop screen; a failed upload leaves the page alone
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		js("selectPic");
		sheetItem("自拍头像");
		assertEquals("SD卡不存在，不能拍照", toast());
		// Without storage, no capture intent is started at all.
		assertNull(shadowOf(web).getNextStartedActivityForResult());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		js("selectPic");
		sheetItem("自拍头像");
		IntentForResult take = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		// The capture uri came from the app's call into Media, which recorded a file path for it;
		// the test writes the photo to that path as a camera would.
		File shot = new File(Media.files.get((Uri) take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		out = new FileOutputStream(shot);
		Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The camera returns no data intent, so the app must use the file it chose itself.
		shadowOf(web).receiveResult(take.intent, Activity.RESULT_OK, null);
		toCrop = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(shot.getPath(), toCrop.intent.getStringExtra("PATH"));
		// Pointing oss.dir at a plain file makes the OSSData stub's mkdirs fail beneath it, so
		// upload throws and the app takes its failure path.
		System.setProperty("oss.dir", shot.getPath());
		// The crop screen is skipped: its result is handed back directly with the shot's own path.
		shadowOf(web).receiveResult(toCrop.intent, Activity.RESULT_OK, new Intent().putExtra("PATH", shot.getPath()));
		waitFor(() -> "图片上传失败!".equals(toast()));
		// The page still holds the url from the gallery upload, because a failed upload sends it
		// nothing.
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		System.clearProperty("oss.dir");
	}

	/** The device's media store as the two picture paths use it: a picked image's file, the scan of the camera's file. */
	public static class Media extends ContentProvider {
		/**
		 * The map is static, so uris added by the test and by the provider instance Robolectric
		 * creates land in one place; it is also kept between tests.
		 */
		static final Map<Uri, String> files = new HashMap<>();

		static Uri add(String path) {
			// The id is the map's size plus one, so ids run 1, 2, ... as long as nothing is
			// removed.
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() + 1);
			files.put(uri, path);
			return uri;
		}

		/**
		 * This ignores method and extras and registers arg as a file path; the new uri comes back
		 * under Intent.EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return b;
		}

		/**
		 * Whatever the selection or order, the result is one row holding the uri's path, which is
		 * null for an unknown uri. Because the row has one value, the projection must name exactly
		 * one column, or MatrixCursor rejects the row.
		 */
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { files.get(uri) });
			return c;
		}

		/**
		 * Returning true marks the provider as loaded; the remaining operations are inert.
		 */
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private void sheetItem(String label) {
		clickText(dialog().getWindow().getDecorView(), label);
	}

	/**
	 * The search is depth-first over the view tree: the first TextView, buttons included, whose
	 * text equals label is clicked, and the search stops. It returns false when nothing matches,
	 * and sheetItem and the crop step ignore that result, so a missing label shows up only in
	 * later assertions.
	 */
	private static boolean clickText(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			v.performClick();
			settle(300);
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (clickText(((ViewGroup) v).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void appointButtonRunsOnlyForAMemberWithACard() throws Exception {
		String page = open("yygh");
		// Resolving against the page url gives <visiturl>page/appointButton?done(document.title).
		String link = new URL(new URL(page), find("<a href=\"([^\"]*appointButton[^\"]*)\"")).toString();
		// A plain page url is not intercepted.
		assertFalse(client().shouldOverrideUrlLoading(view, page));
		// Each row holds the user pref to set (null keeps the one the login stored), the userinfo
		// pref, the expected prompt and the screen its OK opens. For example, row one leaves only
		// the account number in user and expects PerfectUserActivity.
		String[][] steps = { { "{\"dlzh\":\"" + FamilyTest.DLZH + "\"}", "", "是否立即完善?", "PerfectUserActivity" },
				{ null, "", "请选择家庭成员!", "UserListActivity" },
				{ null, FamilyTest.member(server, "js_nj_01", 1), "该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?", "TiecardActivity" } };
		// Before any login, the link asks the user to log in.
		prompt(link, "是否立即登录?", "LoginActivity");
		FamilyTest.login(server, "js_nj_01");
		for (String[] s : steps) {
			if (s[0] != null) {
				pref("user", s[0]);
			}
			pref("userinfo", s[1]);
			prompt(link, s[2], s[3]);
			FamilyTest.login(server, "js_nj_01");
		}
		// After a fresh login the stored member has a card (the first test sees its card number on
		// the page), so the link is still intercepted, but the part after ? is run in the page as
		// a javascript: url.
		assertTrue(client().shouldOverrideUrlLoading(view, link));
		assertEquals("javascript:done(document.title)", shadowOf(view).getLastLoadedUrl());
	}

	/** The link is held back, the prompt shows, and its OK opens the given screen. */
	private void prompt(String link, String message, String screen) {
		// The url is recorded so the last assertion can prove that the guarded link ran no script.
		String before = shadowOf(view).getLastLoadedUrl();
		assertTrue(client().shouldOverrideUrlLoading(view, link));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		// Only the positive button is tried, and the screen it opens is matched by class name
		// under the app's activity package.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		assertEquals("cn.com.tortalix.ecare.activity." + screen, nextName(web));
		assertEquals(before, shadowOf(view).getLastLoadedUrl());
	}
}
