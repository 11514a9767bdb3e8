/*
 * Drives HospitalActivity's region and hospital pickers under Robolectric against the test server.
 * pick() clicks the row that opens a picker, starts the requested activity with the same intent
 * through next(), runs the given work inside it, checks that it finished, and then feeds its
 * result code and intent back to the caller. Order matters: the result is read only after the work
 * has made the picker finish. The location.city system property stands for the located city, and
 * clearLocation() removes it after each test so a fix cannot leak into the error paths.
 */
package cn.com.tortalix.ecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.activity.HospitalActivity;
import cn.com.tortalix.ecare.activity.HospitalDqSelActivity;
import cn.com.tortalix.ecare.activity.HospitalSelActivity;
import cn.com.tortalix.ecare.activity.ReqActivity;
import cn.com.tortalix.ecare.dao.impl.YxtYycdkDaoImpl;
import cn.com.tortalix.ecareweb.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing a region and a hospital by hand (issue 4). */
public class HospitalPickTest extends AppTest {

	@After
	public void clearLocation() {
		// Without this, the property set in one test would give harmlessMistakesAndErrors a
		// located city.
		System.clearProperty("location.city");
	}

	/** The names (dzmc or yymc) a list shows. */
	private static List<String> names(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) lv.getAdapter().getItem(i);
			// Region rows carry dzmc and hospital rows carry yymc, so one helper reads both kinds
			// of list.
			names.add((String) (row.containsKey("yymc") ? row.get("yymc") : row.get("dzmc")));
		}
		return names;
	}

	private static void tap(Activity a, int id, int position) {
		((ListView) a.findViewById(id)).performItemClick(null, position, position);
		settle(100);
	}

	/** Clicks the row that opens a picker, runs the picker with the given work, and hands its answer back. */
	private static void pick(Activity from, int row, java.util.function.Consumer<Activity> work) {
		click(from, row);
		ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		Activity picker = next(from, req);
		work.accept(picker);
		// The picker must have called finish; a result read before that would not be its final
		// answer.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static Activity next(Activity from, ShadowActivity.IntentForResult req) {
		try {
			// Starts the class named in the intent's component with that same intent, so the
			// picker sees the caller's extras; a missing class turns into an
			// IllegalStateException.
			return start(Class.forName(req.intent.getComponent().getClassName()).asSubclass(Activity.class), req.intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String dialogMessage() {
		// Reads the message view of the latest dialog; it throws if no dialog was ever shown.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void pickRegionThenHospitalAndConfirm() {
		// Set before any picker starts, so the region picker finds a located city to list.
		System.setProperty("location.city", "杭州市");
		pref("yydm", "zj_hz_01");
		pref("yymc", "杭州市中医院");
		pref("userinfo", "{\"name\":\"张三\"}");
		HospitalActivity h = start(HospitalActivity.class);
		assertEquals("杭州市中医院", text(h, R.id.hospitalselect_yymc));
		pick(h, R.id.hospitalselect_dq, dq -> {
			assertTrue(dq instanceof HospitalDqSelActivity);
			waitFor(() -> names(dq, R.id.hostitaldqselect_main_list).size() == 3
					&& names(dq, R.id.hostitaldqselect_sub_list).contains("杭州市"));
			settle(300); // let the located city's loads (one per draw of row 0) finish first
			// The located-city entry comes first, then the provinces.
			assertEquals("[当前城市, 江苏省, 浙江省]", names(dq, R.id.hostitaldqselect_main_list).toString());
			tap(dq, R.id.hostitaldqselect_main_list, 1);
			waitFor(() -> names(dq, R.id.hostitaldqselect_sub_list).contains("南京市"));
			assertEquals("[南京市, 常州市, 苏州市]", names(dq, R.id.hostitaldqselect_sub_list).toString());
			tap(dq, R.id.hostitaldqselect_sub_list, 0);
		});
		// Choosing a city stores its dzbm and clears the hospital chosen before, both on screen
		// and in the yydm pref.
		assertEquals("南京市", text(h, R.id.hospitalselect_dqmc));
		assertEquals("320100", pref("dzbm"));
		assertEquals("", text(h, R.id.hospitalselect_yymc));
		assertEquals("", pref("yydm"));

		pick(h, R.id.hospitalselect_yy, sel -> {
			assertTrue(sel instanceof HospitalSelActivity);
			waitFor(() -> names(sel, R.id.hostitalsel_list).size() == 2);
			assertEquals("[南京市第一人民医院, 南京市儿童医院]", names(sel, R.id.hostitalsel_list).toString());
			tap(sel, R.id.hostitalsel_list, 0);
			// Picking a hospital writes yydm at once and empties userinfo, so a member from
			// another hospital is not kept.
			assertEquals("js_nj_01", pref("yydm"));
			assertEquals("", pref("userinfo"));
			// The hospital's menu rows are fetched into yxt_yycdk in the background, so this polls
			// until a row for it exists.
			waitFor(() -> !new YxtYycdkDaoImpl(sel).query2MapList("select gnbm from yxt_yycdk where yydm = ?", new String[] { "js_nj_01" }).isEmpty());
		});
		assertEquals("南京市第一人民医院", text(h, R.id.hospitalselect_yymc));
		assertEquals("南京市第一人民医院", pref("yymc"));
		// visiturl and yydetail are filled from the chosen hospital.
		assertEquals(server.visiturl("js_nj_01"), pref("visiturl"));
		assertTrue(pref("yydetail").contains("js_nj_01"));

		// Confirm opens the home screen, whose title shows the chosen hospital.
		click(h, R.id.hospitalselect_qd_btn);
		Activity home = next(h);
		assertTrue(home instanceof ReqActivity);
		assertEquals("南京市第一人民医院", text(home, R.id.action_center_tv));
	}

	@Test
	public void harmlessMistakesAndErrors() {
		HospitalActivity h = start(HospitalActivity.class);
		// With no region chosen, the hospital row shows a dialog instead of a picker; confirm with
		// no hospital shows another dialog and starts nothing.
		click(h, R.id.hospitalselect_yy);
		assertEquals("请选择地区！", dialogMessage());
		click(h, R.id.hospitalselect_qd_btn);
		assertEquals("请选择医院！", dialogMessage());
		assertEquals(null, shadowOf(h).getNextStartedActivity());

		// "当前城市" without a location fix; the server's own error text
		HospitalDqSelActivity dq = start(HospitalDqSelActivity.class);
		waitFor(() -> names(dq, R.id.hostitaldqselect_main_list).size() == 3);
		// Row 0 with no location.city set ends in a toast, not a region list.
		tap(dq, R.id.hostitaldqselect_main_list, 0);
		waitFor(() -> "网络异常，自动定位失败!".equals(toast()));
		// Starting the hospital list with no city chosen ends in a toast.
		start(HospitalSelActivity.class);
		waitFor(() -> "请先选择城市".equals(toast()));
	}
}
