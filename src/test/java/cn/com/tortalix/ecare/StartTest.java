/*
 * Tests the app's start against the local backend server. The splash either opens the hospital
 * list or, when a hospital is stored in preferences, goes straight home. The hospital list chooses
 * hospitals by the city in the location.city property. Each test seeds preferences or that
 * property, starts a screen through the AppTest helpers and follows it to the next screen.
 * clearLocation removes the property after every test so one test's city cannot reach the next.
 */
package cn.com.tortalix.ecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.activity.BaseActivity;
import cn.com.tortalix.ecare.activity.HospitalActivity;
import cn.com.tortalix.ecare.activity.HospitalListActivity;
import cn.com.tortalix.ecare.activity.ReqActivity;
import cn.com.tortalix.ecare.activity.SplashActivity;
import cn.com.tortalix.ecare.common.FileUtil;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecareweb.activity.R;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The start (issue 3): splash, hospital list by location, the stored hospital, splash image, leaving the app. */
public class StartTest extends AppTest {

	@After
	public void clearLocation() {
		System.clearProperty("location.city");
	}

	/** Starts the splash and lets it run until it opens the next screen. */
	private static Activity splash() {
		// settle(4000) gives the splash its time before next() takes the screen it started.
		Activity s = start(SplashActivity.class);
		settle(4000);
		return next(s);
	}

	private static HospitalListActivity list(String city) {
		// The property is set before start(), so the screen sees the chosen city from the moment
		// it opens.
		System.setProperty("location.city", city);
		return start(HospitalListActivity.class);
	}

	private static int shownWidth(Activity a) {
		// The width of the bitmap in the splash image view is what tells the built-in image from
		// the served one.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView_pic)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void noHospitalStoredPicksOneFromTheLocatedCity() {
		System.setProperty("location.city", "杭州市");
		Activity a = splash();
		assertTrue(a instanceof HospitalListActivity);
		ListView lv = (ListView) a.findViewById(R.id.hospital_list_lv);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		assertEquals("杭州市", text(a, R.id.city));
		// The located city's code is stored as dzbm.
		assertEquals("330100", pref("dzbm"));
		assertEquals("杭州市中医院", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("yymc"));
		// Picking the first row stores yydm, yymc, visiturl and the hospital detail JSON, then
		// finishes the list and opens home.
		lv.performItemClick(null, 0, 0);
		assertEquals("zj_hz_01", pref("yydm"));
		assertEquals("杭州市中医院", pref("yymc"));
		assertEquals(server.visiturl("zj_hz_01"), pref("visiturl"));
		assertTrue(pref("yydetail").contains("\"zzjd\""));
		assertTrue(a.isFinishing());
		Activity home = next(a);
		assertTrue(home instanceof ReqActivity);
		assertEquals("杭州市中医院", text(home, R.id.action_center_tv));
	}

	@Test
	public void storedHospitalGoesStraightHome() {
		pref("yydm", "js_nj_01");
		pref("yymc", "南京市第一人民医院");
		pref("visiturl", server.visiturl("js_nj_01"));
		Activity home = splash();
		assertTrue(home instanceof ReqActivity);
		assertEquals("南京市第一人民医院", text(home, R.id.action_center_tv));
	}

	@Test
	public void noMatchOffersManualChoiceAndNoLocationSaysSo() {
		// A city with no hospital on the server brings up the manual-choice dialog, whose positive
		// button opens HospitalActivity.
		HospitalListActivity a = list("苏州市");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未匹配到相关医院，是否手动选择?", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		assertEquals("苏州市", text(a, R.id.city));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		assertEquals(HospitalActivity.class.getName(), nextName(a));

		// An empty city counts as a failed location and is reported as a toast.
		list("");
		waitFor(() -> "网络异常，自动定位失败!".equals(toast()));
	}

	@Test
	public void unreachableServerSaysSo() {
		// Nothing listens on port 1 of the loopback address, so every request to the server fails.
		URLUtils.HOSTMAIN = "http://127.0.0.1:1";
		list("杭州市");
		waitFor(() -> "连接服务器失败！".equals(toast()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void servedSplashImageIsShownOnTheNextStart() {
		Activity first = start(SplashActivity.class);
		// The first start saves the served image as splash.png but still shows the built-in image,
		// which has a different width; the served image is shown only on the next start.
		File file = new File(new FileUtil(first).getAbsolutePathByName(), "splash.png");
		waitFor(file::isFile);
		int builtIn = shownWidth(first);
		int served = BitmapFactory.decodeFile(file.getPath()).getWidth();
		assertNotEquals(builtIn, served);
		assertEquals(served, shownWidth(start(SplashActivity.class)));
	}

	@Test
	public void backTwiceLeavesTheApp() throws Exception {
		for (int i = 0; i < 2; i++) {
			// Both the hospital list and the home screen must show the same two-press exit.
			Activity a = i == 0 ? list("杭州市") : startHome();
			// exitTime is static on BaseActivity, hence the null target; resetting it to 0 makes
			// each round's first press count as a first press, however soon it follows the
			// previous round.
			java.lang.reflect.Field f = BaseActivity.class.getDeclaredField("exitTime");
			f.setAccessible(true);
			f.setLong(null, 0);
			// The record of killed processes is cleared so wasKilled checks only this round.
			ShadowProcess.clearKilledProcesses();
			// The first back press shows a toast and keeps the screen; a second press right after
			// finishes the screen and kills the process.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", toast());
			assertFalse(a.isFinishing());
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(a.isFinishing());
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		}
	}

	private ReqActivity startHome() {
		pref("yydm", "js_nj_01");
		pref("visiturl", server.visiturl("js_nj_01"));
		return start(ReqActivity.class);
	}
}
