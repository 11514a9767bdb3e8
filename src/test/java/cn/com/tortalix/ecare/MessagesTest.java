/*
 * Tests the message list screen and pushed notifications against the app's local tables. row()
 * inserts message rows straight into the EMMessageLocal table, and open() sets the dlzh and yydm
 * preferences and starts MessageActivity. shown(), cell() and db() read back what the list
 * displays and what the table holds. The push test sends SHOW_NOTIFICATION broadcasts built by
 * push(), then checks the WX_PUSH table, the posted notification and the details screen that
 * notification opens.
 */
package cn.com.tortalix.ecare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.activity.MessageActivity;
import cn.com.tortalix.ecare.dao.impl.EMMessageLocalImpl;
import cn.com.tortalix.ecare.dao.impl.WxPushDaoImpl;
import cn.com.tortalix.ecare.library.PullToRefreshListView;
import cn.com.tortalix.ecare.model.EMMessageLocal;
import cn.com.tortalix.ecare.push.org.androidpn.client.NotificationDetailsActivity;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecareweb.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Messages of the account and the hospital, and pushed notifications (issue 12). */
public class MessagesTest extends AppTest {
	/**
	 * The dlzh and yydm preference values the list is opened with; rows carrying other values must
	 * be left out.
	 */
	static final String ME = "13800138000", YY = "js_nj_01";

	/**
	 * xh is both the sort key and the time: its characters after the first two become the minutes,
	 * so xh 0107 gets a time ending 09:07.
	 */
	static void row(String xh, String type, String title, String message, String dlzh, String yydm) {
		EMMessageLocal m = new EMMessageLocal();
		m.setXh(xh);
		m.setMsgtype(type);
		m.setTitle(title);
		m.setMessage(message);
		m.setTime("2015-11-10 09:" + xh.substring(2));
		m.setDlzh(dlzh);
		m.setYydm(yydm);
		new EMMessageLocalImpl(RuntimeEnvironment.getApplication()).insert(m);
	}

	static List<Map<String, String>> db(String where) {
		// The where text is pasted into the SQL as it is, so callers pass complete conditions with
		// their values quoted; rows come back with the highest xh first.
		return new EMMessageLocalImpl(RuntimeEnvironment.getApplication()).query2MapList("select id, xh, isread from EMMessageLocal where " + where + " order by xh desc", null);
	}

	/** Opens the list as a host does and waits for its first load (500 ms after start). */
	static MessageActivity open() {
		pref("dlzh", ME);
		pref("yydm", YY);
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// 600 is past the 500 ms delay before the first load, and waitFor then holds until the
		// adapter has at least one row.
		settle(600);
		waitFor(() -> !shown(a).isEmpty());
		return a;
	}

	static PullToRefreshListView list(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.msg_remind_listview);
	}

	static List<String> shown(Activity a) {
		// Adapter items are maps, and their xh values are collected in display order.
		ListAdapter ad = list(a).getRefreshableView().getAdapter();
		List<String> xh = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			xh.add(((Map<String, String>) ad.getItem(i)).get("xh"));
		}
		return xh;
	}

	static String cell(Activity a, int position, int id) {
		ListView lv = list(a).getRefreshableView();
		// A fresh row view is built by the adapter for that position; a nested ListView cell
		// yields its item count and any other cell yields its text.
		View v = lv.getAdapter().getView(position, null, lv);
		View c = v.findViewById(id);
		return c instanceof ListView ? String.valueOf(((ListView) c).getAdapter().getCount()) : ((TextView) c).getText().toString();
	}

	@Test
	public void showsAPageOfMixedMessagesDropsBrokenOnesAndMarksThemRead() {
		row("0101", "100", "排队", "{\"type\":\"内科\",\"num\":\"A012\",\"lastNum\":\"3\",\"weizhi\":\"二楼\",\"time\":\"09:30\"}", ME, YY);
		row("0102", "200", "挂号", "{\"fy\":\"12\",\"time\":\"11-10\",\"ysmc\":\"王医生\",\"ghlx\":\"专家\",\"ks\":\"内科\",\"num\":\"5\",\"dhrs\":\"2\"}", ME, YY);
		row("0103", "300", "缴费", "{\"jfdz\":\"一楼收费处\",\"jfje\":\"58.00\",\"items\":[{\"name\":\"挂号费\",\"je\":\"8\"},{\"name\":\"检查费\",\"je\":\"50\"}]}", ME, YY);
		row("0104", "301", "清单", "{\"zyh\":\"Z001\",\"bq\":\"三病区\",\"zyrq\":\"11-01\",\"dqrq\":\"11-10\",\"je\":\"1200\",\"items\":[{\"name\":\"床位费\",\"je\":\"60\"}]}", ME, YY);
		row("0105", "400", "导航", "{\"dhbt\":\"检查\",\"dhdz\":\"门诊楼\",\"dhmdd\":\"三楼\",\"dhmb\":\"B超室\"}", ME, YY);
		row("0106", "600", "停诊通知", "{\"message\":\"周五下午停诊\"}", "winning", YY);
		row("0107", "100", "排队", "{\"type\":", ME, YY);
		row("0108", "600", "他人", "{\"message\":\"x\"}", "13900139000", YY);
		row("0109", "600", "他院", "{\"message\":\"x\"}", ME, "js_nj_02");
		row("0110", "610", "取药提醒", "{\"message\":\"请到一楼取药\"}", ME, YY);
		row("0111", "500", "新类型", "{\"message\":\"x\"}", ME, YY);
		pref("dlzh", ME);
		pref("yydm", YY);
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// 9 unread before the first load: the eleven rows minus 0108 and 0109, which carry another
		// dlzh and another yydm.
		assertEquals(9, a.getUnreadMsgCountTotal());
		settle(600);
		waitFor(() -> !shown(a).isEmpty());
		// Newest first. 0107, whose JSON is cut short, is gone along with the other account's and
		// the other hospital's rows. 0106 with dlzh winning and 0111 with the unknown type 500 are
		// both shown.
		assertEquals(List.of("0111", "0110", "0106", "0105", "0104", "0103", "0102", "0101"), shown(a));
		// The unparseable row is deleted from the table, not merely hidden.
		assertEquals(0, db("xh = '0107'").size());
		// Loading marks the shown rows read, so the unread count drops to 0.
		assertEquals(0, a.getUnreadMsgCountTotal());
		// A row of another account keeps a null isread.
		assertEquals(null, db("xh = '0108'").get(0).get("isread"));
		// a type the app does not know shows as a plain row
		assertEquals("", cell(a, 0, R.id.push_tx_item_tv03));
		// Positions follow the shown order, so position 1 is 0110 and position 7 is 0101; each
		// type is checked through a cell of its own layout.
		assertEquals("请到一楼取药", cell(a, 1, R.id.push_tx_item_tv03));
		assertEquals("周五下午停诊", cell(a, 2, R.id.push_tx_item_tv03));
		assertEquals("检查,请到", cell(a, 3, R.id.push_dh_item_tv02));
		// List cells report counts: one item in 0104's list and two in 0103's.
		assertEquals("1", cell(a, 4, R.id.push_yrqd_item_list));
		assertEquals("2", cell(a, 5, R.id.push_fy_item_list));
		assertEquals("王医生", cell(a, 6, R.id.push_gh_item_tv05));
		assertEquals("A012", cell(a, 7, R.id.push_pd_item_tv04));
	}

	@Test
	public void pagesUpRefreshesDownAndClears() {
		// Rows 0110 to 0122 make 13 visible rows, with 0122 carrying dlzh winning; 0150 belongs to
		// another account and is never shown.
		for (int i = 10; i < 23; i++) {
			row("01" + i, "600", "通知" + i, "{\"message\":\"第" + i + "条\"}", i == 22 ? "winning" : ME, YY);
		}
		row("0150", "600", "他人", "{\"message\":\"x\"}", "13900139000", YY);
		MessageActivity a = open();
		// A page holds 10 rows, newest first.
		assertEquals(10, shown(a).size());
		assertEquals("0122", shown(a).get(0));
		// onPullReleased(false) appends the next page, whose last 3 rows put 0110 at index 12;
		// onPullReleased(true) reloads from the top and returns to a single page of 10.
		list(a).onPullReleased(false);
		waitFor(() -> shown(a).size() > 10);
		assertEquals(13, shown(a).size());
		assertEquals("0110", shown(a).get(12));
		list(a).onPullReleased(true);
		waitFor(() -> shown(a).size() == 10);
		// Rows come newest first, so indexes 0, 1 and 2 hold the ids of 0122, 0121 and 0120.
		List<Map<String, String>> rows = db("dlzh <> '13900139000'");
		a.clear(Integer.parseInt(rows.get(0).get("id")));
		settle(600);
		waitFor(() -> "0121".equals(shown(a).get(0)));
		// clear_selected takes the ids as text, here one quoted, one bare and two empty entries.
		// Both 0121 and 0120 go, leaving 0119 on top and 10 of the 13 rows in the table.
		a.clear_selected("'" + rows.get(1).get("id") + "', " + rows.get(2).get("id") + ",,");
		settle(600);
		waitFor(() -> "0119".equals(shown(a).get(0)));
		assertEquals(10, db("dlzh <> '13900139000'").size());
		// clear_all removes every visible row and keeps 0150 of the other account, the only row
		// left in the table.
		a.clear_all();
		settle(600);
		waitFor(() -> shown(a).isEmpty());
		assertEquals(1, db("1 = 1").size());
	}

	@Test
	public void pushStoresTheRowAndPostsTheCountedNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With SETTINGS_TOAST_ENABLED on, a push also shows its title as a toast.
		app.getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean("SETTINGS_TOAST_ENABLED", true).commit();
		app.sendBroadcast(push("9001", "您前面还有3人"));
		app.sendBroadcast(push("9002", "请到二楼3号诊室"));
		settle(100);
		// Both pushes are stored with type 100 and isshow 0.
		assertEquals(2, new WxPushDaoImpl(app).query2MapList("select xh from WX_PUSH where type = '100' and isshow = '0'", null).size());
		assertEquals("排队提醒", toast());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The title of the first notification counts both messages of type 100.
		assertEquals("排队提醒(2条信息)", n.extras.getString(Notification.EXTRA_TITLE));
		// The content intent must carry FLAG_ACTIVITY_NEW_TASK, because it is started from outside
		// an activity.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(n.contentIntent).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity details = start(NotificationDetailsActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		// The details screen builds its views in code: the first child of the content frame holds
		// the title, the message and a button at indexes 0, 1 and 2.
		ViewGroup box = (ViewGroup) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("排队提醒", ((TextView) box.getChildAt(0)).getText().toString());
		assertEquals("请到二楼3号诊室", ((TextView) box.getChildAt(1)).getText().toString());
		box.getChildAt(2).performClick();
		assertEquals("cn.com.tortalix.ecare.activity.ReqActivity", nextName(details));
		// with notifications off in the settings nothing is stored or posted
		app.getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean("SETTINGS_NOTIFICATION_ENABLED", false).commit();
		app.sendBroadcast(push("9003", "x"));
		settle(100);
		// Still 2 rows: with SETTINGS_NOTIFICATION_ENABLED off, the third push is dropped.
		assertEquals(2, new WxPushDaoImpl(app).query2MapList("select xh from WX_PUSH", null).size());
		// The manifest must register a receiver for arui.alarm.action; the pattern strips
		// everything up to the last dot, so only the simple class name is compared.
		assertEquals("Alarmreceiver", app.getPackageManager().queryBroadcastReceivers(new Intent("arui.alarm.action"), 0).get(0).activityInfo.name.replaceAll(".*\\.", ""));
	}

	/**
	 * Every push built here has type 100 and the same title, account and hospital; only the id and
	 * the message vary.
	 */
	static Intent push(String id, String message) {
		return new Intent("cn.com.tortalix.ecare.push.org.androidpn.client.SHOW_NOTIFICATION").putExtra("NOTIFICATION_ID", id)
				.putExtra("NOTIFICATION_TITLE", "排队提醒").putExtra("NOTIFICATION_MESSAGE", message).putExtra("NOTIFICATION_TYPE", "100")
				.putExtra("ACCOUNTNAME", ME).putExtra("MOBILEPHONE", ME).putExtra("HOSPITALCODE", YY).putExtra("YYDM", YY).putExtra("YYMC", "南京市第一人民医院");
	}
}
