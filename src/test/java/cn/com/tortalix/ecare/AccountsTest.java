/*
 * Robolectric tests of the account screens run against the BackendServer held by AppTest. Each
 * test drives one screen and checks three things: field errors, dialogs and toasts; what the
 * server and the SharedPreferences keys ("user", "dlzh", "userinfo") hold afterwards; and which
 * screen is started next. The dialog helpers here only see a dialog while it is still showing. The
 * chat SDK login state is set with chat() and checked with isLoggedIn.
 */
package cn.com.tortalix.ecare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.tortalix.ecare.activity.*;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Accounts: log in, register, recover and change the password, complete the profile, account centre. */
public class AccountsTest extends AppTest {

	/**
	 * The seeded account that the server knows; tests log in with it using password 123456.
	 */
	private static final String PHONE = "13800138000";

	private static AlertDialog alert() {
		// This returns the latest AlertDialog created, even if it has since been dismissed.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String alertText() {
		AlertDialog d = alert();
		// A dismissed dialog counts as "", so waitFor conditions on the text only match a dialog
		// that is currently on screen.
		return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : "";
	}

	private static void answer(int button) {
		alert().getButton(button).performClick();
		settle(300);
	}

	private static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/**
	 * Logs the chat SDK in or out with callbacks that ignore the result; tests only read
	 * isLoggedIn afterwards.
	 */
	private static void chat(boolean in) {
		EMCallBack cb = new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		};
		if (in) {
			EMChatManager.getInstance().login(PHONE, "123456", cb);
		} else {
			EMChatManager.getInstance().logout(cb);
		}
	}

	private void signIn() {
		// Stores the prefs of a logged-in user directly, so screens start as if LoginActivity had
		// already run.
		pref("user", JSON.toJSONString(server.account(PHONE)));
		pref("dlzh", PHONE);
	}

	@Test
	public void loginChecksAndRefusals() {
		Activity a = start(LoginActivity.class);
		// With the phone field empty, the check fails locally and no request is made.
		click(a, R.id.login_button);
		assertEquals("手机号码不能为空！", error(a, R.id.username));
		type(a, R.id.username, "1380013");
		click(a, R.id.login_button);
		assertEquals("请输入正确的手机号", error(a, R.id.username));
		type(a, R.id.username, "13911112222");
		type(a, R.id.password, "pw1");
		click(a, R.id.login_button);
		// An unknown number gives a toast and a dialog offering registration. Its positive button
		// opens registration with the phone and password carried over.
		waitFor(() -> alertText().equals("是否立即注册?"));
		assertEquals("该手机号码尚未注册", toast());
		answer(DialogInterface.BUTTON_POSITIVE);
		Activity reg = next(a);
		assertEquals("13911112222", text(reg, R.id.lxdh));
		// The typed password lands in the repeat-password field of the registration screen.
		assertEquals("pw1", text(reg, R.id.repassword));
		type(a, R.id.username, PHONE);
		type(a, R.id.password, "000000");
		click(a, R.id.login_button);
		waitFor(() -> "密码错误，请重新输入".equals(toast()));
		// After a wrong password, "user" stays unset, so pref returns "".
		assertEquals("", pref("user"));
		click(a, R.id.action_right_tv);
		assertEquals(RegisterActivity.class.getName(), nextName(a));
		click(a, R.id.findpw);
		assertEquals(Findpassword.class.getName(), nextName(a));
	}

	@Test
	public void loginLoadsMembersThenOffersCard() {
		// The hospital is chosen beforehand, so the login loads that hospital's family members.
		pref("yydm", "js_nj_02");
		Activity a = start(LoginActivity.class);
		type(a, R.id.username, PHONE);
		type(a, R.id.password, "123456");
		click(a, R.id.login_button);
		waitFor(() -> alertText().startsWith("该家庭成员未绑卡"));
		assertEquals(PHONE, pref("dlzh"));
		assertEquals("张三", JSON.parseObject(pref("user")).getString("name"));
		// The stored member is the head of household (hzgx "0"), and that member has no card,
		// hence the binding offer.
		assertEquals("0", JSON.parseObject(pref("userinfo")).getString("hzgx"));
		assertEquals("320102198001011238", JSON.parseObject(pref("userinfo")).getString("certno"));
		assertTrue(EMChatManager.getInstance().isLoggedIn());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertEquals("张三", JSON.parseObject(shadowOf(a).getNextStartedActivity().getStringExtra("userjtcy")).getString("name"));
		// a stored user closes the screen on return
		Activity b = start(LoginActivity.class);
		// Because "user" is now stored, a new login screen finishes itself at once.
		assertTrue(b.isFinishing());
	}

	@Test
	public void registerWithSmsCode() {
		String phone = "13712345678";
		Activity a = start(RegisterActivity.class);
		type(a, R.id.lxdh, phone);
		click(a, R.id.messagebutton);
		// After sending, the button is disabled and shows a countdown of seconds.
		assertFalse(a.findViewById(R.id.messagebutton).isEnabled());
		assertTrue(text(a, R.id.messagebutton).matches("\\d+秒"));
		waitFor(() -> alertText().startsWith("验证码已发送"));
		answer(DialogInterface.BUTTON_POSITIVE);
		type(a, R.id.password, "abc123");
		type(a, R.id.repassword, "abc12");
		// Typing whichever of 000000 or 111111 differs from the code actually sent guarantees a
		// wrong code.
		type(a, R.id.checkmessage, "000000".equals(server.smsCode(phone)) ? "111111" : "000000");
		click(a, R.id.savebutton);
		// A password mismatch is caught on the field before the server is asked.
		assertEquals("两次密码输入不一致", error(a, R.id.repassword));
		type(a, R.id.repassword, "abc123");
		click(a, R.id.savebutton);
		waitFor(() -> alertText().equals("验证码错误"));
		answer(DialogInterface.BUTTON_POSITIVE);
		// A rejected code creates no account.
		assertNull(server.account(phone));
		click(a, R.id.smcbx);
		// Unticking the disclaimer box disables saving. The box is ticked again before the real
		// code is typed.
		assertFalse(a.findViewById(R.id.savebutton).isEnabled());
		click(a, R.id.smcont);
		assertEquals(DisclaimercontentActivity.class.getName(), nextName(a));
		click(a, R.id.smcbx);
		type(a, R.id.checkmessage, server.smsCode(phone));
		click(a, R.id.savebutton);
		waitFor(() -> alertText().equals("立即完善注册信息?"));
		assertEquals("abc123", server.account(phone).getString("dlmm"));
		assertEquals(phone, pref("dlzh"));
		answer(DialogInterface.BUTTON_POSITIVE);
		// The profile screen opens with the new phone already filled in.
		assertEquals(phone, text(next(a), R.id.lxdh));
	}

	@Test
	public void recoverPassword() {
		Activity a = start(Findpassword.class);
		type(a, R.id.phoneno, PHONE);
		click(a, R.id.messagebutton);
		waitFor(() -> alertText().startsWith("验证码已发送"));
		answer(DialogInterface.BUTTON_POSITIVE);
		String code = server.smsCode(PHONE);
		// This is the same always-wrong-code choice as in registerWithSmsCode.
		type(a, R.id.checkmessage, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.save_button);
		waitFor(() -> alertText().equals("验证码错误"));
		answer(DialogInterface.BUTTON_POSITIVE);
		type(a, R.id.checkmessage, code);
		click(a, R.id.save_button);
		waitFor(() -> alertText().startsWith("新密码已通过短信发送"));
		// The server replaced the old password, so logging in with 123456 would now fail.
		assertNotEquals("123456", server.account(PHONE).getString("dlmm"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void completeProfile() {
		signIn();
		Activity a = start(PerfectUserActivity.class);
		assertEquals(PHONE, text(a, R.id.lxdh));
		type(a, R.id.name, "张珊");
		click(a, R.id.girl);
		// Ticking this box enables the ID number field that follows.
		click(a, R.id.cbxsfzh);
		// This ID differs from the one accepted below only in its last character, and the local
		// check rejects it.
		type(a, R.id.sfzh, "320102198001011230");
		click(a, R.id.savebutton);
		assertEquals("请输入正确的身份证", error(a, R.id.sfzh));
		type(a, R.id.sfzh, "320102198001011238");
		type(a, R.id.lxdz, "南京市鼓楼区");
		click(a, R.id.savebutton);
		waitFor(() -> ReqActivity.class.getName().equals(nextName(a)));
		assertEquals("女", server.account(PHONE).getString("xbDis"));
		assertEquals("张珊", JSON.parseObject(pref("user")).getString("name"));
		assertEquals("南京市鼓楼区", JSON.parseObject(pref("userinfo")).getString("lxdz"));
		// members with an empty hospital code still returns the account's first member, now
		// renamed.
		assertEquals("张珊", server.members(PHONE, "").get(0).getString("name"));
	}

	@Test
	public void changePassword() {
		signIn();
		chat(true);
		Activity a = start(ModifypswActivity.class);
		type(a, R.id.oldPsw, "111111");
		type(a, R.id.newPsw, "654321");
		type(a, R.id.newPsws, "65432");
		// The save action sits in the title bar.
		click(a, R.id.action_right_tv);
		assertEquals("两次密码输入不一致", error(a, R.id.newPsws));
		type(a, R.id.newPsws, "654321");
		click(a, R.id.action_right_tv);
		waitFor(() -> alertText().equals("原密码错误"));
		answer(DialogInterface.BUTTON_POSITIVE);
		type(a, R.id.oldPsw, "123456");
		click(a, R.id.action_right_tv);
		waitFor(() -> alertText().equals("密码修改成功!"));
		// A successful change logs the chat SDK out and leads to the login screen.
		assertFalse(EMChatManager.getInstance().isLoggedIn());
		Activity login = next(a);
		// The login screen stays open, as it does when no user is stored.
		assertFalse(login.isFinishing());
		type(login, R.id.username, PHONE);
		type(login, R.id.password, "654321");
		click(login, R.id.login_button);
		waitFor(() -> alertText().startsWith("该家庭成员未绑卡"));
	}

	@Test
	public void accountCentre() {
		signIn();
		// A member is stored so that the account centre and the personal info screen have data to
		// show.
		pref("userinfo", JSON.toJSONString(server.members(PHONE, "js_nj_01").get(0)));
		chat(false);
		Activity a = start(AccountManageActivity.class);
		assertEquals("1.0", text(a, R.id.bbxx));
		// Each row must open the screen at the same index. The clock row opens the login screen
		// while chat is logged out. nextName consumes each started intent, so every check sees
		// only that click's screen.
		int[] rows = { R.id.xgmm, R.id.gywm, R.id.mzsm, R.id.account, R.id.jzzs };
		Class<?>[] screens = { ModifypswActivity.class, CompanycontentActivity.class, DisclaimercontentActivity.class, CodeActivity.class, LoginActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			assertEquals(screens[i].getName(), nextName(a));
		}
		chat(true);
		a = start(AccountManageActivity.class);
		click(a, R.id.jzzs);
		// With chat logged in, the same clock row opens the chat main screen instead.
		assertEquals(com.easemob.chatuidemo.activity.MainActivity.class.getName(), nextName(a));
		a = start(AccountManageActivity.class);
		click(a, R.id.grxx);
		// The personal info screen opened from the account centre, still open when its own logout
		// is tried below.
		Activity info = next(a);
		assertEquals("张三", text(info, R.id.name));
		assertEquals("320102198001011238", text(info, R.id.sfzh));
		assertEquals(PHONE, text(info, R.id.sjh));
		click(info, R.id.password);
		assertEquals(ModifypswActivity.class.getName(), nextName(info));
		click(a, R.id.login_button);
		assertEquals(LoginActivity.class.getName(), nextName(a));
		// The concatenation is "" only if all three prefs were cleared.
		assertEquals("", pref("user") + pref("dlzh") + pref("userinfo"));
		assertFalse(EMChatManager.getInstance().isLoggedIn());
		signIn();
		chat(true);
		// Logging out from the personal info screen clears "user" and "dlzh" and logs chat out as
		// well.
		click(info, R.id.login_button);
		assertEquals(LoginActivity.class.getName(), nextName(info));
		assertEquals("", pref("user") + pref("dlzh"));
		assertFalse(EMChatManager.getInstance().isLoggedIn());
	}

	@Test
	public void qrCodeShareAndSave() throws Exception {
		// Saving needs mounted external storage; otherwise the image has nowhere to go.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = start(CodeActivity.class);
		click(a, R.id.accountmanage_fx);
		sheetItem("分享").performClick();
		settle(100);
		assertEquals("敬请期待", toast());
		// A long press on the QR code opens the same action sheet as the share icon.
		a.findViewById(R.id.account_dialog).performLongClick();
		sheetItem("保存到手机").performClick();
		settle(100);
		File images = new File(Environment.getExternalStorageDirectory(), "images");
		assertTrue(new File(images, "yxt.png").length() > 0);
		// After writing the file, the screen broadcasts a media scan so the image shows up in the
		// gallery.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(a).getBroadcastIntents().get(0).getAction());
		// a file stands where the folder goes: saving fails with a message
		assertTrue(new File(images, "yxt.png").delete() && images.delete() && images.createNewFile());
		a.findViewById(R.id.account_dialog).performLongClick();
		sheetItem("保存到手机").performClick();
		settle(100);
		assertEquals("保存图片失败", toast());
	}

	/**
	 * Finds the row with the exact label in the latest dialog's action sheet, and fails the test
	 * with that label if there is none.
	 */
	private static View sheetItem(String label) {
		ViewGroup items = (ViewGroup) dialog().findViewById(R.id.w_sheet_items);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				return items.getChildAt(i);
			}
		}
		throw new AssertionError(label);
	}
}
