/*
 * Drives ReqActivity, the home screen, under Robolectric against the test server. hospital()
 * stores the prefs the screen reads. home() starts the screen and waits for the menu circle, and
 * circle(), tapCircle(), sub(), subNames() and alert() read or press its views and dialogs. The
 * tests cover menu layout, icons, tab titles and sub-menus, reuse of stored menus with the network
 * down, the chain of prompts that gates an entry, the title bar's member label and unread badge,
 * and the banner falling back to built-in images.
 */
package cn.com.tortalix.ecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.activity.ReqActivity;
import cn.com.tortalix.ecare.dao.impl.EMMessageLocalImpl;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecareweb.activity.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The home screen (issue 5): menus, sub-menus, redirect rules, title bar, banner. */
public class HomeTest extends AppTest {

	/**
	 * visiturl comes from the test server, so page links open there; yymc is "医院" plus the code,
	 * which the title bar test expects.
	 */
	private void hospital(String yydm) {
		pref("yydm", yydm);
		pref("yymc", "医院" + yydm);
		pref("visiturl", server.visiturl(yydm));
		pref("yydetail", "{\"yydm\":\"" + yydm + "\"}");
	}

	/**
	 * Menus arrive asynchronously, so this polls for one known label; it also works offline
	 * because the stored rows give the same label.
	 */
	private static void waitMenus(ReqActivity a) {
		waitFor(() -> circle(a).contains("疾病百科"));
	}

	private ReqActivity home(String yydm) {
		hospital(yydm);
		ReqActivity a = start(ReqActivity.class);
		waitMenus(a);
		return a;
	}

	private static ViewGroup circleView(ReqActivity a) {
		return (ViewGroup) a.findViewById(R.id.id_menulayout);
	}

	/** The circle's item names (child 0 is the center button). */
	private static String circle(ReqActivity a) {
		StringBuilder sb = new StringBuilder();
		// Index 0 is the center button. Slots with an empty label add nothing, so the string lists
		// only filled slots, each followed by a comma.
		for (int i = 1; i < circleView(a).getChildCount(); i++) {
			CharSequence t = ((TextView) circleView(a).getChildAt(i).findViewById(R.id.w_circle_item_text)).getText();
			sb.append(t.length() > 0 ? t + "," : "");
		}
		return sb.toString();
	}

	/**
	 * Matches a slot by its label, clicks it and lets the UI settle; a name that is not present
	 * fails at once with an AssertionError.
	 */
	private static void tapCircle(ReqActivity a, String name) {
		for (int i = 1; i < circleView(a).getChildCount(); i++) {
			View item = circleView(a).getChildAt(i);
			if (name.contentEquals(((TextView) item.findViewById(R.id.w_circle_item_text)).getText())) {
				item.performClick();
				settle(300);
				return;
			}
		}
		throw new AssertionError(name + " not in circle");
	}

	private static ViewGroup sub(ReqActivity a, int pop) {
		return (ViewGroup) a.findViewById(pop).findViewById(R.id.child_layout);
	}

	private static String subNames(ReqActivity a, int pop) {
		// Assumes the sub-menu layout's first child is the ListView and that its adapter items are
		// Maps holding gnmc.
		ListView list = (ListView) sub(a, pop).getChildAt(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("gnmc")).append(',');
		}
		return sb.toString();
	}

	/** Message of the showing alert; its OK is pressed when ok. */
	private static String alert(boolean ok) {
		// Gives null when no dialog exists or the latest one is already closed, so
		// assertNull(alert(false)) proves no prompt came up. The message is read before the button
		// press because the press closes the dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(300);
		return msg;
	}

	@Test
	public void menusFromServerShowInCircleButtonsAndSubmenus() throws Exception {
		// the user's own download folder keeps its files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File mine = new File(Environment.getExternalStorageDirectory(), "download/mine.pdf");
		mine.getParentFile().mkdirs();
		mine.createNewFile();
		ReqActivity a = home("js_nj_01");
		assertTrue(mine.exists());
		assertEquals("预约挂号,报告查询,医院简介,医师介绍,院内导航,疾病百科,体验服务,", circle(a));
		ImageView icon = (ImageView) circleView(a).getChildAt(5).findViewById(R.id.w_circle_item_image);
		// getCreatedFromResId shows the icon was loaded from this drawable resource.
		assertEquals(R.drawable.jibingbaike_menu, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("就医服务|医院信息|健康服务|我的", text(a, R.id.reqmain_text1) + "|" + text(a, R.id.reqmain_text2) + "|"
				+ text(a, R.id.reqmain_text3) + "|" + text(a, R.id.reqmain_text4));
		click(a, R.id.btn1);
		// Tapping a tab button opens its list; tapping the second tab hides the first tab's list,
		// so at most one sub-menu shows at a time.
		assertEquals("预约挂号,排队查询,报告查询,门诊缴费,", subNames(a, R.id.pop_layout1));
		assertEquals(View.VISIBLE, sub(a, R.id.pop_layout1).getVisibility());
		click(a, R.id.btn2);
		assertEquals(View.GONE, sub(a, R.id.pop_layout1).getVisibility());
		assertEquals("医院简介,医师介绍,院内导航,", subNames(a, R.id.pop_layout2));
		long t = SystemClock.uptimeMillis();
		// A down event on the panel outside the list closes the open sub-menu.
		a.findViewById(R.id.panel).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.GONE, sub(a, R.id.pop_layout2).getVisibility());
		// a later visit shows the stored rows without the network
		URLUtils.HOSTMAIN = "http://127.0.0.1:1";
		ReqActivity again = start(ReqActivity.class);
		waitMenus(again);
		assertEquals("就医服务", text(again, R.id.reqmain_text1));
		// a shorter menu goes into the slots after the fixed first one
		again.updateMenu(new int[] { R.drawable.jibingbaike_menu }, new String[] { "疾病百科" });
		assertEquals("疾病百科,", circle(again));
	}

	@Test
	public void entriesLeadOnByTheRedirectRules() {
		ReqActivity a = home("js_nj_01");
		tapCircle(a, "疾病百科");
		assertEquals("cn.com.tortalix.ecare.activity.EncyclopediasActivity", nextName(a));
		tapCircle(a, "院内导航");
		assertEquals("cn.com.tortalix.ecare.activity.YndhActivity", nextName(a));
		click(a, R.id.btn2);
		ListView list = (ListView) sub(a, R.id.pop_layout2).getChildAt(0);
		// Item 0 of the second tab's list opens a web page whose url is visiturl plus
		// page/yyjj.html.
		list.performItemClick(null, 0, 0);
		settle(300);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(server.visiturl("js_nj_01") + "page/yyjj.html", web.getStringExtra("url"));
		// entries with sfrz 1: login, profile, family member, card, then the page
		click(a, R.id.yuyuebtn);
		// The entry checks run in order. With no user, it asks to log in; pressing OK opens
		// LoginActivity.
		assertEquals("是否立即登录?", alert(true));
		assertEquals("cn.com.tortalix.ecare.activity.LoginActivity", nextName(a));
		pref("user", "{\"dlzh\":\"13800000001\",\"name\":\"\"}");
		click(a, R.id.yuyuebtn);
		// A user with an empty name is asked to complete the profile.
		assertEquals("是否立即完善?", alert(true));
		assertEquals("cn.com.tortalix.ecare.activity.PerfectUserActivity", nextName(a));
		pref("user", "{\"dlzh\":\"13800000001\",\"name\":\"张三\"}");
		click(a, R.id.yuyuebtn);
		// A named user with no family member chosen is sent to UserListActivity.
		assertEquals("请选择家庭成员!", alert(true));
		assertEquals("cn.com.tortalix.ecare.activity.UserListActivity", nextName(a));
		pref("userinfo", "{\"name\":\"李四\",\"sfbk\":\"0\"}");
		tapCircle(a, "报告查询");
		// A member with sfbk 0 gets the card prompt, and the card screen receives the member in
		// its userjtcy extra.
		assertTrue(alert(true).startsWith("该家庭成员未绑卡"));
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals("cn.com.tortalix.ecare.activity.TiecardActivity", card.getComponent().getClassName());
		assertTrue(card.getStringExtra("userjtcy").contains("李四"));
		pref("userinfo", "{\"name\":\"李四\",\"sfbk\":\"1\"}");
		click(a, R.id.yuyuebtn);
		// With every check passed, no dialog shows and the page opens at visiturl plus
		// page/yygh.html.
		assertNull(alert(false));
		assertEquals(server.visiturl("js_nj_01") + "page/yygh.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		// With the yydm pref empty, the hospital check fires first and sends the user to
		// HospitalActivity.
		pref("yydm", "");
		click(a, R.id.yuyuebtn);
		assertEquals("请选择医院！", alert(true));
		assertEquals("cn.com.tortalix.ecare.activity.HospitalActivity", nextName(a));
	}

	@Test
	public void titleBarShowsHospitalMemberAndUnreadBadge() {
		hospital("js_nj_01");
		pref("dlzh", "13800000001");
		pref("user", "{\"dlzh\":\"13800000001\",\"name\":\"张三\"}");
		pref("userinfo", "{\"name\":\"李四\",\"sfbk\":\"1\"}");
		// One message row for this account and hospital, so the badge must show 1.
		new EMMessageLocalImpl(org.robolectric.RuntimeEnvironment.getApplication()).execSql(
				"insert into EMMessageLocal(title,dlzh,yydm) values(?,?,?)", new String[] { "通知", "13800000001", "js_nj_01" });
		ReqActivity a = start(ReqActivity.class);
		assertEquals("医院js_nj_01", text(a, R.id.action_center_tv));
		TextView member = (TextView) a.findViewById(R.id.action_right_tv);
		assertEquals("家庭成员\n李四", member.getText().toString());
		// The whole member label carries exactly one underline span.
		assertEquals(1, ((Spanned) member.getText()).getSpans(0, member.length(), UnderlineSpan.class).length);
		assertEquals(View.VISIBLE, a.findViewById(R.id.action_left_num).getVisibility());
		assertEquals("1", text(a, R.id.action_left_num));
		click(a, R.id.action_right_tv);
		assertEquals("cn.com.tortalix.ecare.activity.UserListActivity", nextName(a));
		click(a, R.id.action_left_iv);
		assertEquals("cn.com.tortalix.ecare.activity.AccountManageActivity", nextName(a));
		click(a, R.id.action_center_tv);
		assertEquals("cn.com.tortalix.ecare.activity.HospitalActivity", nextName(a));
		// Clearing the login hides the badge, and the left icon now asks to log in; pressing the
		// negative button must start nothing.
		pref("user", "");
		pref("dlzh", "");
		ActivityController<ReqActivity> c = Robolectric.buildActivity(ReqActivity.class).setup();
		settle(500);
		assertEquals(View.GONE, c.get().findViewById(R.id.action_left_num).getVisibility());
		click(c.get(), R.id.action_left_iv);
		assertEquals("是否立即登录?", alert(false));
		assertNull(nextName(c.get()));
	}

	@Test
	public void bannerShowsServerImagesElseBuiltInOnes() {
		// This hospital's server data gives two banner images, so the dot count is two and the
		// first image is not the built-in bg1.
		hospital("zj_hz_01");
		ActivityController<ReqActivity> c = Robolectric.buildActivity(ReqActivity.class).setup();
		ViewGroup dots = (ViewGroup) c.get().findViewById(R.id.ovalLayout1);
		Gallery gallery = (Gallery) c.get().findViewById(R.id.adgallery);
		waitFor(() -> dots.getChildCount() == 2 && firstImage(gallery) != R.drawable.bg1);
		// A visiturl with no banner data, followed by pause and resume, reloads the banner; it
		// falls back to three built-in images starting with bg1.
		pref("visiturl", server.visiturl("nosuch"));
		c.pause().resume();
		waitFor(() -> dots.getChildCount() == 3);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(R.drawable.bg1, firstImage(gallery));
	}

	private static int firstImage(Gallery gallery) {
		// Builds item 0 with a null convertView, so the result reflects the adapter's current
		// data.
		return shadowOf(((ImageView) gallery.getAdapter().getView(0, null, gallery)).getDrawable()).getCreatedFromResId();
	}
}
