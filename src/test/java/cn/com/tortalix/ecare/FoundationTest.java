/*
 * Checks the local menu table, the HTTP post helper and the JSON builder against the test server.
 * The dao test seeds rows with row(), reads them back with raw SQL, then runs
 * HospitalMenuHandler's local path and its sync path through menus() and pulls gnbm values out of
 * each payload with gnbm(). The HTTP test expects parsed bodies for both a success and an error
 * reply, and null for an unknown path or a port nobody listens on. The JSON test checks that null
 * fields are written and that a parse-and-write round trip gives the same text.
 */
package cn.com.tortalix.ecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.tortalix.ecare.dao.impl.YxtYycdkDaoImpl;
import cn.com.tortalix.ecare.minterface.HandingBusiness;
import cn.com.tortalix.ecare.model.YxtYycdk;
import cn.com.tortalix.ecare.runner.HospitalMenuHandler;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 2: the local database layer, the HTTP helper and the JSON builder. */
public class FoundationTest extends AppTest {

	private static final String H = "js_nj_01";

	/**
	 * Builds the entity by having fastjson parse a lenient literal with unquoted keys and
	 * single-quoted strings; every field not named here, such as gnmc, stays null, which later
	 * asserts rely on.
	 */
	private static YxtYycdk row(String yydm, String gnbm, int level, int main, int gnlb, int px) {
		return JSON.parseObject(String.format("{yydm:'%s',gnbm:'%s',level:%d,main:%d,gnlb:%d,px:%d}", yydm, gnbm, level, main, gnlb, px), YxtYycdk.class);
	}

	private static List<String> gnbm(Object payload, String key) {
		List<String> l = new ArrayList<>();
		// Assumes the payload is a Map whose value under key is a List of Maps; a failure payload
		// is a String, so it fails here with a ClassCastException instead of a wrong list.
		for (Object m : (List<?>) ((Map<?, ?>) payload).get(key)) {
			l.add((String) ((Map<?, ?>) m).get("gnbm"));
		}
		return l;
	}

	/** Runs one of the handler's two paths and returns its success payload. */
	private static Object menus(boolean sync) {
		// A one-slot array lets the anonymous callback hand its value out; the fail branch stores
		// key plus msg so a failure also ends the wait below.
		final Object[] got = new Object[1];
		HandingBusiness b = new HandingBusiness() {
			public void onHandingSuccess(Object obj) {
				got[0] = obj;
			}

			public void onHandingFail(String key, String msg) {
				got[0] = key + msg;
			}
		};
		HospitalMenuHandler h = new HospitalMenuHandler(RuntimeEnvironment.getApplication());
		if (sync) {
			h.handingBusiness(b, "");
		} else {
			h.handingBusinessLocal(b, "");
		}
		// Blocks until either callback has filled the slot, so the handler may answer later or on
		// another thread.
		waitFor(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void daoMapsMenuRowsAndRunsTheMenuSql() {
		pref("yydm", H);
		YxtYycdkDaoImpl dao = new YxtYycdkDaoImpl(RuntimeEnvironment.getApplication());
		// The asserted local order c, b, a fits level-2, main-1 rows sorted by gnlb and then px: c
		// (1, 9), b (1, 10), a (2, 1); d, with main 0, must not appear.
		dao.insert(row(H, "a", 2, 1, 2, 1));
		dao.insert(row(H, "b", 2, 1, 1, 10));
		dao.insert(row(H, "c", 2, 1, 1, 9));
		// A second identical row; the local list must still show c only once.
		dao.insert(row(H, "c", 2, 1, 1, 9));
		dao.insert(row(H, "d", 2, 0, 1, 1));
		dao.insert(row(H, "t", 1, 0, 1, 1));
		// A row for another hospital, which neither the local menu nor the sync may touch.
		dao.insert(row("other", "o", 2, 1, 1, 1));
		List<YxtYycdk> back = dao.rawQuery("select * from yxt_yycdk where yydm=?", new String[] { "other" });
		assertEquals(1, back.size());
		assertEquals("o", back.get(0).getGnbm());
		assertEquals(Integer.valueOf(2), back.get(0).getLevel());
		// gnmc was never set in row(), so the mapped column reads back as null; the ID must come
		// from the insert.
		assertNull(back.get(0).getGnmc());
		assertTrue(back.get(0).getID() > 0);

		Object local = menus(false);
		assertEquals(List.of("c", "b", "a"), gnbm(local, "tempList"));
		assertEquals(List.of("t"), gnbm(local, "textList"));

		// the sync deletes this hospital's rows only, then stores the server's menu
		Object synced = menus(true);
		// Both lists together must be non-empty and share no gnbm with the seeded rows, which
		// shows the old rows for H were replaced.
		List<String> all = new ArrayList<>(gnbm(synced, "tempList"));
		all.addAll(gnbm(synced, "textList"));
		assertFalse(all.isEmpty());
		assertTrue(Collections.disjoint(all, List.of("a", "b", "c", "t")));
		assertEquals(1, dao.rawQuery("select * from yxt_yycdk where yydm=?", new String[] { "other" }).size());
	}

	@Test
	public void httpToolPostsAndGivesNullOnFailure() throws Exception {
		String url = server.url() + "/EcareServer/menu!findHospitalMenus.do";
		JSONObject ok = HTTPGetTool.getTool().post(url, List.of(new BasicNameValuePair("jsonReq", "{\"yydm\":\"" + H + "\"}")));
		assertTrue(ok.getBoolean("success"));
		assertEquals(H, ok.getJSONArray("msg").getJSONObject(0).getString("yydm"));
		JSONObject err = HTTPGetTool.getTool().post(url, List.of(new BasicNameValuePair("jsonReq", "{\"yydm\":\"无此医院\"}")));
		assertFalse(err.getBoolean("success"));
		assertEquals("2001", err.getString("errcode"));
		assertEquals("医院不存在", err.getString("err"));
		// An unknown path on a live server must also give null, not an exception.
		assertNull(HTTPGetTool.getTool().post(server.url() + "/EcareServer/none.do", new ArrayList<NameValuePair>()));
		int port;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening on it,
		// so the post below meets a refused connection.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertNull(HTTPGetTool.getTool().post("http://127.0.0.1:" + port + "/x.do", new ArrayList<NameValuePair>()));
	}

	@Test
	public void jsonBuilderKeepsNullsAndRoundTrips() {
		YxtYycdk m = row(H, "a", 2, 1, 3, 4);
		String json = JsonBuilder.getInstance().toJsonWithNull(m);
		assertTrue(json, json.contains("\"gnmc\":null"));
		YxtYycdk back = JSON.parseObject(json, YxtYycdk.class);
		// Writing the reparsed object must give byte-identical text, so field order and null
		// output stay the same across a round trip.
		assertEquals(json, JsonBuilder.getInstance().toJsonWithNull(back));
	}
}
