/*
 * Exercises the disease encyclopedia, in-hospital navigation and satisfaction survey screens
 * against the test server at the hospital's visiturl. rows(), texts() and row() read views the
 * adapter builds fresh, while shown() reads only the rows the ListView has laid out, which the
 * expand tests need. tapBody() turns a point on the body image into screen coordinates. Each test
 * starts from hospital() and then follows one screen from its first load through drill-down, back
 * navigation, search or submission.
 */
package cn.com.tortalix.ecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.tortalix.ecare.activity.EncyclopediasActivity;
import cn.com.tortalix.ecare.activity.MyddcActivity;
import cn.com.tortalix.ecare.activity.QueryActivity;
import cn.com.tortalix.ecare.activity.YndhActivity;
import cn.com.tortalix.ecare.utils.MyViewFilpper;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Disease encyclopedia, in-hospital navigation and satisfaction survey against the hospital's visiturl. */
public class HospitalServicesTest extends AppTest {

	/**
	 * The fixed yymc is what the navigation screen shows as its title at the top level.
	 */
	private void hospital(String yydm) {
		pref("yydm", yydm);
		pref("yymc", "南京市第一人民医院");
		pref("visiturl", server.visiturl(yydm));
	}

	/** Row views of a list as its adapter builds them. */
	private static List<View> rows(ListView list) {
		// Each view comes from getView with a null convertView, so it is built apart from the rows
		// the list shows on screen.
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/**
	 * Returns the first matching row or fails with an AssertionError naming the missing text.
	 */
	private static View row(ListView list, int id, String text) {
		for (View row : rows(list)) {
			if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the body image at a point given in body.json's frame. */
	private static void tapBody(Activity a, float bx, float by) {
		View body = a.findViewById(R.id.encyclopedias_body);
		int[] loc = new int[2];
		body.getLocationOnScreen(loc);
		// The point is measured from the image center, with bx scaled by height/548 and by by
		// width/380. Example: a 380 by 548 image at (0, 0) with bx 0 and by -205 gives x = 190 and
		// y = 274 - 205 = 69.
		float x = loc[0] + body.getWidth() / 2 + bx * body.getHeight() / 548, y = loc[1] + body.getHeight() / 2 + by * body.getWidth() / 380;
		// The down event goes to the activity, so its own touch handling decides which body part
		// lies under the point.
		a.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void bodyPartListsItsDiseasesWithAttributesAndNameSearchFindsThem() {
		hospital("js_nj_01");
		EncyclopediasActivity e = start(EncyclopediasActivity.class);
		// Switching sex and then turning the figure must change the label to 女性 before the head is
		// tapped.
		click(e, R.id.encyclopedias_sex);
		click(e, R.id.encyclopedias_turn);
		assertEquals("女性", text(e, R.id.encyclopedias_man));
		// A point above the center, which opens the head list titled 头部.
		tapBody(e, 0, -205);
		final Activity q = next(e);
		final ListView list = (ListView) q.findViewById(R.id.query_hlist);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("头部", text(q, R.id.action_center_tv));
		assertEquals(Arrays.asList("偏头痛", "感冒", "中耳炎"), texts(list, R.id.query_list_mc));
		View cold = row(list, R.id.query_list_mc, "感冒");
		// Expanding a row shows its attribute list, with each name and text wrapped in brackets.
		cold.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.VISIBLE, cold.findViewById(R.id.expandable).getVisibility());
		ListView attrs = (ListView) cold.findViewById(R.id.query_list_lsitview);
		assertEquals(Arrays.asList("[症状]", "[治疗]"), texts(attrs, R.id.query_list_mx_mc));
		assertEquals("[鼻塞、流涕、咽痛、发热。]", texts(attrs, R.id.query_list_mx_nr).get(0));
		// The next button replaces the list with 感冒's children and retitles the screen.
		cold.findViewById(R.id.query_list_next).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("普通感冒", "流行性感冒"), texts(list, R.id.query_list_mc));
		assertEquals("感冒", text(q, R.id.action_center_tv));

		// Name search from the same encyclopedia screen opens a second result screen.
		type(e, R.id.encyclopedias_jbmc, "胃炎");
		click(e, R.id.encyclopedias_jbcx);
		final Activity s = next(e);
		final ListView found = (ListView) s.findViewById(R.id.query_hlist);
		waitFor(() -> found.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("胃炎", "急性胃炎", "慢性胃炎"), texts(found, R.id.query_list_mc));
	}

	/** The row on screen (a laid-out child of the list) showing the text. */
	private static View shown(ListView list, int id, String text) {
		// Only laid-out children are checked, so this finds the rows the user sees, unlike row(),
		// which builds new views.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row on screen " + text);
	}

	@Test
	public void drilledDownRowExpandsWithItsAttributes() {
		hospital("js_nj_01");
		EncyclopediasActivity e = start(EncyclopediasActivity.class);
		type(e, R.id.encyclopedias_jbmc, "感");
		click(e, R.id.encyclopedias_jbcx);
		final Activity q = next(e);
		final ListView list = (ListView) q.findViewById(R.id.query_hlist);
		// Waits on laid-out children rather than adapter count, so the rows are on screen before
		// they are clicked.
		waitFor(() -> list.getChildCount() == 3);
		shown(list, R.id.query_list_mc, "感冒").findViewById(R.id.expandable_toggle_button).performClick();
		settle(100);
		shown(list, R.id.query_list_mc, "感冒").findViewById(R.id.query_list_next).performClick();
		waitFor(() -> list.getChildCount() == 2);
		shown(list, R.id.query_list_mc, "普通感冒").findViewById(R.id.expandable_toggle_button).performClick();
		settle(100);
		ListView attrs = (ListView) shown(list, R.id.query_list_mc, "普通感冒").findViewById(R.id.query_list_lsitview);
		// After drilling down, the expanded child row lists its own single attribute, not 感冒's
		// two.
		assertEquals(1, attrs.getChildCount());
		assertEquals("[鼻塞、流涕为主，全身症状轻。]", ((TextView) attrs.getChildAt(0).findViewById(R.id.query_list_mx_nr)).getText().toString());
	}

	@Test
	public void navigationGoesDownBackAndSearches() {
		hospital("js_nj_01");
		final YndhActivity y = start(YndhActivity.class);
		final ListView list = (ListView) y.findViewById(R.id.yndh_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("门诊楼", "住院楼", "医技楼"), texts(list, R.id.yndh_item_mc));
		assertEquals("南京市第一人民医院", text(y, R.id.action_center_tv));
		View row = row(list, R.id.yndh_item_mc, "门诊楼");
		assertEquals("门诊各科室", ((TextView) row.findViewById(R.id.yndh_item_memo)).getText().toString());
		row.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.expandable).getVisibility());
		assertEquals("院区东侧，正门进入", ((TextView) row.findViewById(R.id.yndh_item_detail)).getText().toString());
		// Tapping a name drills one level down and puts that name in the title.
		row.findViewById(R.id.yndh_item_mc).performClick();
		waitFor(() -> "门诊楼".equals(text(y, R.id.action_center_tv)));
		assertEquals(Arrays.asList("门诊一楼", "门诊二楼"), texts(list, R.id.yndh_item_mc));
		row(list, R.id.yndh_item_mc, "门诊一楼").findViewById(R.id.yndh_item_mc).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		// A leaf entry gives a toast and leaves the three rows in place.
		row(list, R.id.yndh_item_mc, "挂号收费处").findViewById(R.id.yndh_item_mc).performClick();
		waitFor(() -> "已到达底部！".equals(toast()));
		assertEquals(3, list.getAdapter().getCount());

		// Each back press goes up one level; at the top level the next press finishes the
		// activity.
		y.findViewById(R.id.action_left_iv).performClick();
		waitFor(() -> "门诊楼".equals(text(y, R.id.action_center_tv)));
		assertEquals(Arrays.asList("门诊一楼", "门诊二楼"), texts(list, R.id.yndh_item_mc));
		y.findViewById(R.id.action_left_iv).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("南京市第一人民医院", text(y, R.id.action_center_tv));

		y.findViewById(R.id.action_left_iv).performClick();
		waitFor(y::isFinishing);

		final YndhActivity f = start(YndhActivity.class);
		final ListView found = (ListView) f.findViewById(R.id.yndh_list);
		type(f, R.id.yndh_search, "放射");
		click(f, R.id.yndh_search_btn);
		// Search fills the list with the matching department and its location detail.
		waitFor(() -> found.getAdapter().getCount() == 1);
		assertEquals("放射科", texts(found, R.id.yndh_item_mc).get(0));
		assertEquals("医技楼2楼", texts(found, R.id.yndh_item_detail).get(0));
		type(f, R.id.yndh_search, "牙科");
		click(f, R.id.yndh_search_btn);
		waitFor(() -> "没有查到相关科室！".equals(toast()));
		// A search that finds nothing gives a toast and leaves the earlier result in the list.
		assertEquals(1, found.getAdapter().getCount());
	}

	private static void answer(MyddcActivity m, int choice) {
		// The current flipper page's answerLayout holds the choices as its first child; after
		// clicking the choice, rightButton moves to the next page.
		ViewGroup group = (ViewGroup) ((ViewGroup) ((MyViewFilpper) m.findViewById(R.id.subjectViewFilpper)).getCurrentView()
				.findViewById(R.id.answerLayout)).getChildAt(0);
		group.getChildAt(choice).performClick();
		click(m, R.id.rightButton);
	}

	@Test
	public void surveyAnsweredAndSubmittedForTheMember() {
		hospital("js_nj_01");
		// The first member the server lists for this phone and hospital becomes userinfo, and the
		// submitted answers must carry its patid and name.
		JSONObject member = server.members("13800138000", "js_nj_01").get(0);
		pref("userinfo", member.toJSONString());
		final MyddcActivity m = start(MyddcActivity.class);
		final MyViewFilpper pages = (MyViewFilpper) m.findViewById(R.id.subjectViewFilpper);
		waitFor(() -> pages.getChildCount() == 3);
		assertEquals("满意", ((RadioButton) ((ViewGroup) ((ViewGroup) pages.getCurrentView().findViewById(R.id.answerLayout))
				.getChildAt(0)).getChildAt(0)).getText().toString().substring(0, 2));
		answer(m, 0);
		// wcqk shows answered over total questions.
		assertEquals("1/3", text(m, R.id.wcqk));
		// a missing answer: submitting only turns the page
		m.findViewById(R.id.submitButton).performClick();
		settle(300);
		assertEquals(2, pages.getDisplayedChild());
		assertTrue(server.surveyAnswers().isEmpty());
		answer(m, 2);
		click(m, R.id.rightButton);
		answer(m, 1);
		assertEquals(View.VISIBLE, m.findViewById(R.id.submitButton).getVisibility());
		click(m, R.id.submitButton);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog reports the score for the answers submitted.
		assertEquals("提交成功，感谢您的评价！本次得分16分", shadowOf(d).getMessage().toString());
		JSONObject saved = server.surveyAnswers().get(0);
		assertEquals("P0100001", saved.getString("patid"));
		assertEquals("张三", saved.getString("hzxm"));
		// Compared as parsed JSON, so key order does not matter; keys are question numbers.
		assertEquals(JSON.parseObject("{\"1\":\"11\",\"2\":\"22\",\"3\":\"33\"}"), saved.getJSONObject("answers"));
		// Pressing OK on the success dialog finishes the survey screen.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		assertTrue(m.isFinishing());
	}
}
