/*
 * Robolectric tests of the family member screens: the member list and its action sheet, adding and
 * editing a member, deleting, and the personal e-card with its QR codes. The static helpers here
 * are also used by CardTest. login writes the same prefs a real login and hospital choice would,
 * and member and open pass one member's JSON as the "userjtcy" extra. Dialog text is read from the
 * latest AlertDialog even after it is dismissed, and QR images are decoded with ZXing to check
 * what they encode.
 */
package cn.com.tortalix.ecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.com.tortalix.ecare.activity.PersonInfoActivity;
import cn.com.tortalix.ecare.activity.RegisterJtcyActivity;
import cn.com.tortalix.ecare.activity.UserListActivity;
import cn.com.tortalix.ecare.activity.WebActivity;
import cn.com.tortalix.ecare.model.YxtUserzb;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Family members (issue 8): list, choose, add, change, delete, personal e-card. */
public class FamilyTest extends AppTest {
	static final String DLZH = "13800138000";

	/** Stores the prefs as LoginActivity, HospitalListActivity and UserlistHandler do for the seeded account. */
	static void login(BackendServer server, String yydm) {
		// The account is round-tripped through YxtUserzb and written with null fields kept, so the
		// stored JSON has the app's own shape.
		pref("user", JsonBuilder.getInstance().toJsonWithNull(JSON.parseObject(server.account(DLZH).toJSONString(), YxtUserzb.class)));
		pref("dlzh", DLZH);
		for (Object o : server.data().getJSONArray("hospitals")) {
			if (yydm.equals(((JSONObject) o).getString("yydm"))) {
				// The hospital entry is copied into a new map and given its visit URL. The copy
				// means the server's data is not changed.
				HashMap<String, Object> h = new HashMap<String, Object>((JSONObject) o);
				h.put("visiturl", server.visiturl(yydm));
				pref("yydm", yydm);
				pref("yymc", (String) h.get("yymc"));
				pref("yydetail", JsonBuilder.getInstance().toJsonWithNull(h));
				pref("visiturl", server.visiturl(yydm));
			}
		}
		// If no hospital matches, the hospital prefs are left untouched, but the first member is
		// still stored.
		pref("userinfo", member(server, yydm, 0));
	}

	/** Row i of findJtcy as the list hands it on (the "userjtcy" extra). */
	static String member(BackendServer server, String yydm, int i) {
		return server.members(DLZH, yydm).get(i).toJSONString();
	}

	static <T extends Activity> T open(Class<T> cls, String userjtcy) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("userjtcy", userjtcy));
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String alertText() {
		CharSequence m = alert() == null ? null : shadowOf(alert()).getMessage();
		// Unlike AccountsTest, a dismissed dialog still yields its message; the result is "" only
		// when there is no dialog or no message.
		return m == null ? "" : m.toString();
	}

	static void press(int button) {
		alert().getButton(button).performClick();
		settle(300);
	}

	static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	private static View row(ListView list, int i) {
		// Passing null as convertView builds a fresh row view rather than reading the one on
		// screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps row i and then the action-sheet item with that text. */
	private static void sheet(ListView list, int i, String item) {
		// Tapping a row opens its action sheet, which is then the latest dialog.
		list.performItemClick(row(list, i), i, i);
		settle(100);
		ViewGroup items = (ViewGroup) dialog().findViewById(R.id.w_sheet_items);
		for (int k = 0; k < items.getChildCount(); k++) {
			if (item.equals(((TextView) items.getChildAt(k)).getText().toString())) {
				// There is no break and no failure when no item matches, so a wrong label silently
				// clicks nothing.
				items.getChildAt(k).performClick();
			}
		}
		settle(300);
	}

	private UserListActivity list() {
		login(server, "js_nj_01");
		UserListActivity a = start(UserListActivity.class);
		// The seeded account has two members at this hospital, and the list shows them once
		// loading has finished.
		waitFor(() -> ((ListView) a.findViewById(R.id.user_list)).getCount() == 2);
		return a;
	}

	private static String badge(View row) {
		ViewGroup frame = (ViewGroup) row.findViewById(R.id.userlist_item_sfbk).getParent();
		// The badge is the second child of the frame that holds the bound-status view. It counts
		// as "" while hidden.
		TextView b = (TextView) frame.getChildAt(1);
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
	}

	@Test
	public void listShowsMembersWithBadgeAndAddOpensForm() {
		UserListActivity a = list();
		ListView l = a.findViewById(R.id.user_list);
		View head = row(l, 0), other = row(l, 1);
		assertEquals("姓名:张三-户主", text(head, R.id.user_name));
		assertEquals("手机号:13800138000", text(head, R.id.user_sjh));
		assertEquals("身份证:320102198001011238", text(head, R.id.user_sfzh));
		assertEquals("病历号:B0100001", text(head, R.id.user_card));
		assertEquals("电子卡号:E0100001", text(head, R.id.user_dzcard));
		assertEquals("绑定", badge(head));
		assertEquals("姓名:李梅", text(other, R.id.user_name));
		assertEquals("", badge(other));
		// the head's row shown again for 李梅 binds 李梅's card
		l.getAdapter().getView(1, head, l).findViewById(R.id.userlist_item_tieBtn).performClick();
		assertEquals("李梅", JSON.parseObject(shadowOf(a).getNextStartedActivity().getStringExtra("userjtcy")).getString("name"));
		click(a, R.id.action_right_iv);
		assertEquals(RegisterJtcyActivity.class.getName(), nextName(a));
	}

	@Test
	public void chooseStoresMemberOrOffersBinding() {
		UserListActivity a = list();
		ListView l = a.findViewById(R.id.user_list);
		sheet(l, 1, "选定当前成员");
		// Choosing an unbound member first asks whether to bind a card.
		assertTrue(alertText().startsWith("该家庭成员未绑卡"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("cn.com.tortalix.ecare.activity.TiecardActivity", nextName(a));
		sheet(l, 1, "选定当前成员");
		// Declining the binding still selects the member and closes the list.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("李梅", JSON.parseObject(pref("userinfo")).getString("name"));
		assertTrue(a.isFinishing());

		// A web page is open behind the list, and choosing a member reloads it with the member in
		// the query.
		WebActivity web = start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", server.visiturl("js_nj_01") + "page/yygh.html"));
		a = list();
		// The pref is cleared so that the checked value can only come from this choice.
		pref("userinfo", "");
		sheet((ListView) a.findViewById(R.id.user_list), 0, "选定当前成员");
		assertEquals("P0100001", JSON.parseObject(pref("userinfo")).getString("patid"));
		assertTrue(a.isFinishing());
		// The page URL gets "?userinfo=" followed by the Uri-encoded JSON of the stored member.
		assertEquals(server.visiturl("js_nj_01") + "page/yygh.html?userinfo=" + Uri.encode(pref("userinfo")), shadowOf(web.getmLJWebView()).getLastLoadedUrl());
	}

	@Test
	public void addMemberChecksAndSaves() {
		login(server, "js_nj_01");
		RegisterJtcyActivity a = start(RegisterJtcyActivity.class);
		click(a, R.id.registeruserinfo_save);
		assertEquals("真实姓名不能为空", error(a, R.id.registeruserinfo_name));
		type(a, R.id.registeruserinfo_name, "王小二");
		click(a, R.id.cbxpcard);
		type(a, R.id.registeruserinfo_pcard, "320102201001011230");
		type(a, R.id.registeruserinfo_phone, "13912345678");
		click(a, R.id.registeruserinfo_save);
		// This ID is rejected locally. The next one passes and moves the check on to the SMS code.
		assertEquals("请输入正确的身份证", error(a, R.id.registeruserinfo_pcard));
		type(a, R.id.registeruserinfo_pcard, "110101201001010015");
		click(a, R.id.registeruserinfo_save);
		assertEquals("请输入验证码", error(a, R.id.registeruserinfo_checkmessage));
		click(a, R.id.registeruserinfo_send);
		waitFor(() -> alertText().startsWith("验证码已发送"));
		assertFalse(a.findViewById(R.id.registeruserinfo_send).isEnabled());
		// While the countdown runs, the send button is disabled and its text ends in seconds.
		assertTrue(text(a, R.id.registeruserinfo_send).endsWith("秒"));
		type(a, R.id.registeruserinfo_checkmessage, "0");
		click(a, R.id.registeruserinfo_save);
		waitFor(() -> "验证码错误".equals(alertText()));
		type(a, R.id.registeruserinfo_checkmessage, server.smsCode("13912345678"));
		click(a, R.id.registeruserinfo_save);
		// Saving with the right code closes the form and stores the new member under "userjtcy".
		waitFor(a::isFinishing);
		assertEquals("cn.com.tortalix.ecare.activity.ReqActivity", nextName(a));
		List<JSONObject> m = server.members(DLZH, "js_nj_01");
		assertEquals(3, m.size());
		assertEquals("110101201001010015", m.get(2).getString("certno"));
		assertEquals("王小二", JSON.parseObject(pref("userjtcy")).getString("name"));
	}

	@Test
	public void changeMemberChecksSavesAndListShowsIt() {
		UserListActivity l = list();
		sheet((ListView) l.findViewById(R.id.user_list), 1, "修改成员信息");
		Activity a = next(l);
		assertEquals("李梅", text(a, R.id.modifyin_name));
		assertEquals("13900139000", text(a, R.id.modifyin_phone));
		// The address holds angle brackets, but the missing code is reported first.
		type(a, R.id.modifyin_dz, "鼓楼区<1号>");
		click(a, R.id.modifyin_save);
		assertEquals("请输入验证码", error(a, R.id.modifyin_checkmessage));
		click(a, R.id.modifyin_send);
		waitFor(() -> alertText().startsWith("验证码已发送"));
		type(a, R.id.modifyin_checkmessage, server.smsCode("13900139000"));
		click(a, R.id.modifyin_save);
		// Once a code is typed, the address check runs and refuses the brackets.
		assertEquals("输入非法字符", error(a, R.id.modifyin_dz));
		type(a, R.id.modifyin_dz, "鼓楼区中山路2号");
		type(a, R.id.modifyin_name, "李美");
		click(a, R.id.modifyin_save);
		waitFor(() -> "家庭成员信息修改成功".equals(alertText()));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		JSONObject m = server.members(DLZH, "js_nj_01").get(1);
		assertEquals("鼓楼区中山路2号", m.getString("lxdz"));
		// Fields that were not edited keep their server values, such as the relation hzgx.
		assertEquals("10", m.getString("hzgx"));
		UserListActivity again = list();
		assertEquals("姓名:李美", text(row((ListView) again.findViewById(R.id.user_list), 1), R.id.user_name));
	}

	@Test
	public void deleteRefusesHeadAndRemovesMember() {
		UserListActivity a = list();
		ListView l = a.findViewById(R.id.user_list);
		sheet(l, 0, "删除");
		// The head of household gets a refusal dialog and no confirmation.
		assertEquals("户主不允许删除!", alertText());
		sheet(l, 1, "删除");
		assertEquals("是否删除该家庭成员?", alertText());
		press(DialogInterface.BUTTON_POSITIVE);
		// After deletion the list reloads with one row, and the server keeps one member.
		waitFor(() -> l.getCount() == 1);
		assertEquals("删除成功", toast());
		assertEquals(1, server.members(DLZH, "js_nj_01").size());
	}

	@Test
	public void personalECardShowsQrCodes() throws Exception {
		login(server, "js_nj_01");
		PersonInfoActivity a = open(PersonInfoActivity.class, member(server, "js_nj_01", 0));
		assertEquals("张三", text(a, R.id.personinfo_name));
		assertEquals("男", text(a, R.id.personinfo_xb));
		// Each QR code is decoded and must equal the card number it stands for.
		assertEquals("E0100001", qr((ImageView) a.findViewById(R.id.personinfo_dzk)));
		assertEquals("NJ0100001", qr((ImageView) a.findViewById(R.id.personinfo_stk)));
		click(a, R.id.personinfo_dzkhxx);
		assertEquals("电子卡号:E0100001", text(alert().findViewById(R.id.personinfo_dzkh_kh)));
		assertEquals("E0100001", qr((ImageView) alert().findViewById(R.id.personinfo_dzkh_ewm)));
		PersonInfoActivity b = open(PersonInfoActivity.class, member(server, "js_nj_01", 1));
		// A member without this card has its QR view hidden.
		assertEquals(View.GONE, b.findViewById(R.id.personinfo_stk).getVisibility());
		AlertDialog shown = alert();
		click(b, R.id.personinfo_stkhxx);
		// Tapping the hidden card's detail opens no new dialog, so the latest one is unchanged.
		assertSame(shown, alert());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Decodes the QR code an ImageView shows. */
	private static String qr(ImageView v) throws Exception {
		assertEquals(View.VISIBLE, v.getVisibility());
		// The image must be a BitmapDrawable; its pixels are handed to ZXing as a luminance
		// source.
		Bitmap b = ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}
}
