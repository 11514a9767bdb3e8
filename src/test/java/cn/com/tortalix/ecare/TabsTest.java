/*
 * Tests the tabbed MainActivity, the hospital home screen HomeHospitalActivity and the SASL client
 * factory. The tab test clicks the four tab buttons in turn and checks the fragment in
 * main_content, the static currFagTag and which button is selected. The menu tests tap slots in
 * id_menulayout and read the resulting toast. The banner tests check that BannerLayout scrolls
 * only while its screen is shown.
 */
package cn.com.tortalix.ecare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.com.tortalix.ecare.activity.HomeHospitalActivity;
import cn.com.tortalix.ecare.activity.LoginActivity;
import cn.com.tortalix.ecare.activity.MainActivity;
import cn.com.tortalix.ecare.fragment.AdviseFragment;
import cn.com.tortalix.ecare.fragment.BussinessFragment;
import cn.com.tortalix.ecare.fragment.QueryFragment;
import cn.com.tortalix.ecare.fragment.SettingsFragment;
import cn.com.tortalix.ecare.push.com.novell.sasl.client.DigestMD5SaslClient;
import cn.com.tortalix.ecare.push.de.measite.smack.SaslClientFactoryYxt;
import cn.com.tortalix.ecare.push.org.apache.qpid.management.common.sasl.PlainSaslClient;
import cn.com.tortalix.ecare.widgets.BannerLayout;
import cn.com.tortalix.ecareweb.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 13: the tabbed main screen, the hospital home page, the SASL factory. */
public class TabsTest extends AppTest {

	private static Object content(Activity a) {
		// The platform fragment manager is used, so the tab fragments are found there by the
		// content container's id.
		return a.getFragmentManager().findFragmentById(R.id.main_content);
	}

	/**
	 * Child 0 of the menu layout is skipped, so pos counts menu items from the next child: pos 2
	 * taps child 3.
	 */
	private static void tapMenu(Activity a, int pos) {
		((ViewGroup) a.findViewById(R.id.id_menulayout)).getChildAt(pos + 1).performClick();
	}

	/** Robolectric's window never reports itself shown (ViewRootImpl.mAppVisible stays false), so the banner is told. */
	private static void assertFlips(BannerLayout banner) {
		// After VISIBLE is dispatched and 3100 ms have passed, the banner must have moved from
		// child 0 to child 1.
		banner.dispatchWindowVisibilityChanged(View.VISIBLE);
		settle(3100);
		assertEquals(1, banner.getDisplayedChild());
	}

	@Test
	public void tabsShowTheirFragmentAndNameTheCurrentTab() {
		MainActivity a = start(MainActivity.class);
		// The business tab is the default, with message_btn selected.
		assertEquals("业务", MainActivity.currFagTag);
		assertTrue(content(a) instanceof BussinessFragment);
		assertTrue(a.findViewById(R.id.message_btn).isSelected());
		// The arrays line up by index: clicking ids[i] must set tags[i] and show types[i]. (i + 3)
		// % 4 is the button clicked just before; for i of 0 it is message_btn, the default, so
		// each step also checks that the old selection was cleared.
		int[] ids = { R.id.contacts_btn, R.id.news_btn, R.id.settings_btn, R.id.message_btn };
		String[] tags = { "查询", "建议", "设置", "业务" };
		Class<?>[] types = { QueryFragment.class, AdviseFragment.class, SettingsFragment.class, BussinessFragment.class };
		for (int i = 0; i < ids.length; i++) {
			click(a, ids[i]);
			assertEquals(tags[i], MainActivity.currFagTag);
			assertEquals(types[i], content(a).getClass());
			assertTrue(a.findViewById(ids[i]).isSelected());
			assertFalse(a.findViewById(ids[(i + 3) % 4]).isSelected());
		}
	}

	@Test
	public void businessTabMenuBannerAndHeader() {
		MainActivity a = start(MainActivity.class);
		tapMenu(a, 2);
		assertEquals("医师介绍", toast());
		// a shorter menu goes into the slots after the fixed first one
		((BussinessFragment) content(a)).updateMenu(new int[] { R.drawable.jibingbaike_menu }, new String[] { "疾病百科" });
		// A one-item updateMenu fills the slot after the fixed first one, so pos 1 now toasts the
		// new item's name.
		tapMenu(a, 1);
		assertEquals("疾病百科", toast());
		// a hint before the fragment's views exist waits for onStart
		new BussinessFragment().setUserVisibleHint(true);
		BannerLayout banner = (BannerLayout) a.findViewById(R.id.banner);
		// The banner is already scrolling once the business tab shows.
		assertTrue(banner.isScrolling());
		assertFlips(banner);
		click(a, R.id.left_btn);
		// left_btn opens LoginActivity while the business tab shows; once the contacts tab is
		// chosen the banner stops and the same button starts nothing.
		assertEquals(LoginActivity.class.getName(), nextName(a));
		click(a, R.id.contacts_btn);
		assertFalse(banner.isScrolling());
		// the header's left button belongs to the business tab only
		click(a, R.id.left_btn);
		assertNull(nextName(a));
	}

	@Test
	public void hospitalHomeMenuAndBanner() {
		ActivityController<HomeHospitalActivity> c = Robolectric.buildActivity(HomeHospitalActivity.class).setup();
		HomeHospitalActivity a = c.get();
		assertEquals("医讯通", text(a, R.id.action_center_tv));
		assertEquals("家庭成员", text(a, R.id.action_right_tv));
		// The home menu has 11 children, so pos 9 taps child 10, the last one.
		assertEquals(11, ((ViewGroup) a.findViewById(R.id.id_menulayout)).getChildCount());
		tapMenu(a, 9);
		assertEquals("体验服务", toast());
		a.updateMenu(new int[] { R.drawable.jibingbaike_menu }, new String[] { "疾病百科" });
		tapMenu(a, 1);
		assertEquals("疾病百科", toast());
		BannerLayout banner = (BannerLayout) a.findViewById(R.id.banner);
		assertTrue(banner.isScrolling());
		assertFlips(banner);
		// Stopping the screen stops the banner, and restarting it starts the banner again.
		c.pause().stop();
		assertFalse(banner.isScrolling());
		c.restart().start().resume();
		assertTrue(banner.isScrolling());
	}

	@Test
	public void saslFactoryTakesTheFirstSupportedMechanism() throws Exception {
		// The factory returns a client for the first listed mechanism it supports, skipping
		// unknown ones such as X, and null when it supports none; it names PLAIN and DIGEST-MD5 in
		// that order.
		SaslClientFactoryYxt f = new SaslClientFactoryYxt();
		assertTrue(f.createSaslClient(new String[] { "PLAIN" }, null, "xmpp", "h", null, null) instanceof PlainSaslClient);
		assertTrue(f.createSaslClient(new String[] { "X", "DIGEST-MD5", "PLAIN" }, null, "xmpp", "h", null, null) instanceof DigestMD5SaslClient);
		assertNull(f.createSaslClient(new String[] { "CRAM-MD5", "GSSAPI" }, null, "xmpp", "h", null, null));
		assertArrayEquals(new String[] { "PLAIN", "DIGEST-MD5" }, f.getMechanismNames(null));
	}
}
