/*
 * Robolectric tests of the hospital card binding screen and the record creation screen it leads
 * to, using the login and dialog helpers from FamilyTest. FamilyTest.login prepares the prefs for
 * one hospital, and open then starts a screen with one family member as its "userjtcy" extra. Each
 * flow checks the field checks in the order the screen applies them, then the server's reply as a
 * dialog. Finally it checks what was written to the "userinfo" pref and to the server's member and
 * patient data.
 */
package cn.com.tortalix.ecare;

import static cn.com.tortalix.ecare.FamilyTest.DLZH;
import static cn.com.tortalix.ecare.FamilyTest.alert;
import static cn.com.tortalix.ecare.FamilyTest.alertText;
import static cn.com.tortalix.ecare.FamilyTest.error;
import static cn.com.tortalix.ecare.FamilyTest.login;
import static cn.com.tortalix.ecare.FamilyTest.member;
import static cn.com.tortalix.ecare.FamilyTest.open;
import static cn.com.tortalix.ecare.FamilyTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.activity.BookbuildingActivity;
import cn.com.tortalix.ecare.activity.TiecardActivity;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Binding a hospital card and self-service record creation (issue 9). */
public class CardTest extends AppTest {

	/** Sends the SMS code from the bind screen and types what the server sent. */
	private void code(Activity a, String phone) {
		click(a, R.id.tiecard_send);
		waitFor(() -> alertText().startsWith("验证码已发送"));
		// While the countdown runs, the send button stays disabled with an "N秒" text.
		assertFalse(a.findViewById(R.id.tiecard_send).isEnabled());
		assertTrue(text(a, R.id.tiecard_send).matches("\\d+秒"));
		press(DialogInterface.BUTTON_POSITIVE);
		// The code is read from the server for that phone, so it is always the right one.
		type(a, R.id.tiecard_yzm, server.smsCode(phone));
	}

	/** Picks a card type from the popup of the card-type field. */
	private static void cardType(Activity a, String name) {
		click(a, R.id.tiecard_jzk);
		// The choice list is the content of the newest PopupWindow, and it always offers four card
		// types.
		ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(4, l.getCount());
		for (int i = 0; i < l.getCount(); i++) {
			if (name.equals(l.getItemAtPosition(i).toString())) {
				// There is no break; if no label matches, nothing is picked and the field stays
				// empty.
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
			}
		}
		settle(100);
	}

	private static void waitBound(Activity a) {
		waitFor(() -> "绑卡成功！".equals(alertText()));
		press(DialogInterface.BUTTON_POSITIVE);
		// The success dialog's button closes the bind screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void bindThroughLookup() {
		login(server, "js_nj_01");
		TiecardActivity a = open(TiecardActivity.class, member(server, "js_nj_01", 1));
		// the list closed with its back button, no row picked: the card type is chosen by hand again
		waitFor(() -> alert() != null && alert().isShowing());
		alert().findViewById(R.id.action_left_iv).performClick();
		// Closing the list without a pick leaves the card-type field editable.
		assertTrue(a.findViewById(R.id.tiecard_jzk).isEnabled());
		a = open(TiecardActivity.class, member(server, "js_nj_01", 1));
		assertEquals("李梅", text(a, R.id.tiecard_name));
		assertEquals("320102198503152225", text(a, R.id.tiecard_sfz));
		assertEquals("13900139000", text(a, R.id.tiecard_sjh));
		waitFor(() -> alert() != null && alert().isShowing());
		AlertDialog d = alert();
		assertEquals("请选择对应卡号", ((TextView) d.findViewById(R.id.action_center_tv)).getText().toString());
		ListView l = d.findViewById(R.id.brlist);
		assertEquals(2, l.getCount());
		// Picking a row closes the list and fills in the type and number. It also locks the type
		// field, as the following asserts check.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		assertFalse(d.isShowing());
		assertEquals("保障卡", text(a, R.id.tiecard_jzk));
		assertEquals("3201000088", text(a, R.id.tiecard_cardno));
		assertFalse(a.findViewById(R.id.tiecard_jzk).isEnabled());
		code(a, "13900139000");
		click(a, R.id.tiecard_add);
		waitBound(a);
		// Binding writes the new patient id and the bound flag into the stored member.
		JSONObject u = JSON.parseObject(pref("userinfo"));
		assertEquals("P0100002", u.getString("patid"));
		assertEquals("1", u.getString("sfbk"));
		assertEquals("P0100002", server.members(DLZH, "js_nj_01").get(1).getString("patid"));
	}

	@Test
	public void bindByTypedNumberWithChecks() {
		login(server, "js_cz_02");
		TiecardActivity a = open(TiecardActivity.class, member(server, "js_cz_02", 0));
		// For this hospital the screen shows a birth date row, and the type field is open for a
		// manual choice.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tiecard_csrq).getVisibility());
		assertTrue(a.findViewById(R.id.tiecard_jzk).isEnabled());
		// Each save click reveals the next missing field, in the order code, card type, card
		// number, birth date.
		click(a, R.id.tiecard_add);
		assertEquals("请输入验证码", error(a, R.id.tiecard_yzm));
		code(a, "13800138000");
		click(a, R.id.tiecard_add);
		assertEquals("请选择卡类型", error(a, R.id.tiecard_jzk));
		cardType(a, "IC卡");
		assertEquals("IC卡", text(a, R.id.tiecard_jzk));
		click(a, R.id.tiecard_add);
		assertEquals("请输入对应卡号", error(a, R.id.tiecard_cardno));
		type(a, R.id.tiecard_cardno, "CZ0209999");
		click(a, R.id.tiecard_add);
		assertEquals("请选择生日日期", error(a, R.id.tiecard_sr));
		type(a, R.id.tiecard_sr, "1980-01-01");
		click(a, R.id.tiecard_add);
		// no such card: the server's text, with the offer of self-service creation (zzjd 1, no card yet)
		waitFor(() -> "是否自助建卡?".equals(alertText()));
		// The server's refusal text becomes the dialog title, and the offer of self-service
		// creation is its message.
		assertEquals("未查询到该卡信息，请核对卡类型和卡号", shadowOf(alert()).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(BookbuildingActivity.class.getName(), nextName(a));

		login(server, "js_nj_02");
		a = open(TiecardActivity.class, member(server, "js_nj_02", 1));
		// For this hospital, the self-service action and the birth date row are both hidden.
		assertEquals(View.GONE, a.findViewById(R.id.action_right_tv).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tiecard_csrq).getVisibility());
		cardType(a, "就诊卡");
		type(a, R.id.tiecard_cardno, "NJ0200002");
		// The code "0" passes the local check, and the server rejects it with a dialog.
		type(a, R.id.tiecard_yzm, "0");
		click(a, R.id.tiecard_add);
		waitFor(() -> "验证码错误".equals(alertText()));
		press(DialogInterface.BUTTON_POSITIVE);
		code(a, "13900139000");
		click(a, R.id.tiecard_add);
		waitBound(a);
		// The typed card number is now stored in the current member.
		assertEquals("NJ0200002", JSON.parseObject(pref("userinfo")).getString("cardno"));
	}

	@Test
	public void selfServiceRecordCreation() {
		login(server, "js_cz_02");
		TiecardActivity t = open(TiecardActivity.class, member(server, "js_cz_02", 0));
		// The title-bar action offers self-service creation for this member.
		assertEquals("自助建卡", text(t, R.id.action_right_tv));
		assertEquals(View.VISIBLE, t.findViewById(R.id.action_right_tv).getVisibility());
		click(t, R.id.action_right_tv);
		// The bind screen closes as it starts the creation screen.
		assertTrue(t.isFinishing());
		Activity b = next(t);
		assertEquals("张三", text(b, R.id.bookbuilding_name));
		assertEquals("13800138000", text(b, R.id.bookbuilding_sjh));
		assertEquals(View.VISIBLE, b.findViewById(R.id.bookbuilding_csrq).getVisibility());
		click(b, R.id.bookbuilding_savebtn);
		// Saving without a birth date fails on the field before any request is sent.
		assertEquals("请选择生日日期", error(b, R.id.bookbuilding_sr));
		type(b, R.id.bookbuilding_sr, "1980-01-01");
		type(b, R.id.bookbuilding_lxdz, "常州市天宁区1号");
		click(b, R.id.bookbuilding_savebtn);
		waitFor(() -> "建档成功!".equals(alertText()));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(b.isFinishing());
		JSONObject u = JSON.parseObject(pref("userinfo")), m = server.members(DLZH, "js_cz_02").get(0);
		assertEquals("1", u.getString("sfbk"));
		assertEquals(m.getString("patid"), u.getString("patid"));
		assertEquals("常州市天宁区1号", m.getString("lxdz"));
		// Creation adds a second patient record under this hospital.
		assertEquals(2, server.data().getJSONObject("patients").getJSONArray("js_cz_02").size());
	}
}
