// Stands in for the hospital platform's server: /EcareServer/... (accounts, family members, cards, SMS codes, regions,
// hospitals, menus, update record), each hospital's visiturl services (/hosp/<yydm>/...: banners, encyclopedia,
// navigation tree, survey, menu pages) and the /down/ files. Every reply is computed from /data.json and from what
// earlier requests stored in memory. The SMS gateway is not rebuilt: codes are printed on the console.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves HTTP on a free loopback port from daemon threads, routing by path: /down/ files come from
 * the classpath, /hosp/<yydm>/page/<name>.html is built as HTML, and .do paths parse the jsonReq
 * form field and go to central or hospitalCall. Each check that refuses throws Fail, which handle
 * turns into a fail envelope carrying its errcode; other exceptions give errcode 9999. The
 * account, member, card, code and answer collections and nextId start from data.json and are read
 * and changed only under the lock on this; patients lists are added into data itself. Unmatched
 * paths and unlisted actions answer 404.
 */
public class BackendServer implements HttpHandler {
	private static final String[] MEMBER_KEYS = {"id", "dlzh", "name", "certno", "sfzh", "lxdh", "lxdz", "xb", "xbDis", "csrq", "birth", "hzgx", "hzgxDis", "imgpath"};
	private static final String[] CARD_KEYS = {"cardtype", "cardno", "blh", "patid", "dzcardno"};
	private static final String[] RECORD_KEYS = {"hzxm", "cardno", "cardtype", "cardtypedis", "blh", "sfzh", "lxdh", "ghrq"};
	private static final String[] MENU_KEYS = {"gnbm", "gnmc", "sfrz", "icon", "level", "main", "gnlb", "px"};
	private static final long CODE_LIFE = 10 * 60 * 1000L;

	private final JSONObject data;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
	private final List<JSONObject> members = new ArrayList<>(), cards = new ArrayList<>(), answers = new ArrayList<>();
	private final Map<String, String[]> codes = new HashMap<>();
	private final Random random = new Random();
	private int nextId = 1;

	public static BackendServer start() {
		try (InputStream in = BackendServer.class.getResourceAsStream("/data.json")) {
			return new BackendServer(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in failed to start", e);
		}
	}

	private BackendServer(JSONObject data) throws IOException {
		this.data = data;
		for (Object o : data.getJSONArray("accounts")) {
			accounts.put(((JSONObject) o).getString("dlzh"), (JSONObject) o);
			nextId = Math.max(nextId, ((JSONObject) o).getIntValue("id") + 1);
		}
		for (Object o : data.getJSONArray("members")) {
			members.add((JSONObject) o);
			nextId = Math.max(nextId, ((JSONObject) o).getIntValue("id") + 1);
		}
		for (Object o : data.getJSONArray("cards")) {
			cards.add((JSONObject) o);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this);
		http.start();
	}

	/** Base address without trailing slash, e.g. http://127.0.0.1:40123 */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String visiturl(String yydm) {
		return url() + "/hosp/" + yydm + "/";
	}

	/** The last code made for that phone (null when none is pending). */
	public synchronized String smsCode(String phone) {
		String[] c = codes.get(phone);
		return c == null ? null : c[0];
	}

	public synchronized JSONObject account(String dlzh) {
		JSONObject a = accounts.get(dlzh);
		return a == null ? null : (JSONObject) a.clone();
	}

	/** Family members of an account as findJtcy returns them for hospital yydm. */
	public synchronized List<JSONObject> members(String dlzh, String yydm) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : sortedMembers(dlzh)) {
			list.add(memberRow(m, yydm));
		}
		return list;
	}

	/** Saved survey submissions (yydm, dlzh, sfzh, patid, hzxm, answers, score, time). */
	public synchronized List<JSONObject> surveyAnswers() {
		return new ArrayList<>(answers);
	}

	/** The live data (tests may change it, e.g. the update record). */
	public JSONObject data() {
		return data;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		String type = "application/json;charset=UTF-8";
		try {
			if (path.startsWith("/down/") && !path.contains("..")) {
				try (InputStream in = BackendServer.class.getResourceAsStream(path)) {
					body = in == null ? null : in.readAllBytes();
				}
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			} else if (path.matches("/hosp/[^/]+/page/[^/]+\\.html")) {
				String[] p = path.split("/");
				String html;
				synchronized (this) {
					html = page(p[2], p[4].substring(0, p[4].length() - 5), ex.getRequestURI().getRawQuery());
				}
				body = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
				type = "text/html;charset=UTF-8";
			} else if (path.endsWith(".do")) {
				Map<String, String> form = form(ex);
				String jr = form.get("jsonReq");
				JSONObject req = jr == null || jr.trim().isEmpty() ? new JSONObject() : JSON.parseObject(jr);
				String action = path.substring(path.lastIndexOf('/') + 1);
				synchronized (this) {
					JSONObject reply;
					try {
						reply = path.equals("/EcareServer/" + action) ? central(action, req) : path.matches("/hosp/[^/]+/[^/]+") ? hospitalCall(path.split("/")[2], action, req) : null;
					} catch (Fail f) {
						reply = fail(f.getMessage(), f.code);
					}
					body = reply == null ? null : JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = JSON.toJSONString(fail("服务器内部错误", "9999")).getBytes(StandardCharsets.UTF_8);
		}
		int status = body == null ? 404 : 200;
		if (body == null) {
			body = "not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Form fields of the query string and the url-encoded body, UTF-8. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<>();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(buf);
		String q = ex.getRequestURI().getRawQuery();
		for (String text : new String[] {q == null ? "" : q, buf.toString(StandardCharsets.UTF_8)}) {
			for (String pair : text.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private JSONObject central(String action, JSONObject req) {
		switch (action) {
		case "login!login20151110.do": return login(req);
		case "user!regUser.do": return regUser(req);
		case "user!saveMessage.do": return saveMessage(req);
		case "user!findPassword.do": return findPassword(req);
		case "user!perfectUser.do": return perfectUser(req);
		case "user!modifyPaswd.do": return modifyPaswd(req);
		case "user!findJtcy20151110.do": return findJtcy(req);
		case "user!saveJtcy.do": return saveJtcy(req);
		case "user!updateJtcy.do": return updateJtcy(req);
		case "user!delJtcy.do": return delJtcy(req);
		case "user!tieCard.do": return tieCard(req);
		case "user!findBrJbxx.do": return findBrJbxx(req);
		case "user!buildRecord.do": return buildRecord(req);
		case "comm!findDzxxProvince.do": return regions("pid", "0");
		case "comm!findDzxxCity.do": return findCity(s(req, "dzmc"));
		case "comm!findDzxxCityByParent.do": return regions("pid", s(req, "pid"));
		case "comm!findYxtYyxxk.do": return findHospitals(s(req, "dzbm"));
		case "comm!findAndroidUpdateVersion.do": return findVersion(s(req, "yydm"));
		case "menu!findHospitalMenus.do": return findMenus(s(req, "yydm"));
		default: return null;
		}
	}

	private JSONObject hospitalCall(String yydm, String action, JSONObject req) {
		need(hospital(yydm) != null, "医院不存在", "2001");
		switch (action) {
		case "common!findImgByYydm.do": return findImages(yydm);
		case "health!findJkzs.do": return findJkzs(yydm, s(req, "pid"), s(req, "lbmc"));
		case "hospital!findNextTree.do": return findNextTree(yydm, s(req, "id"));
		case "hospital!findLastTree.do": return findLastTree(yydm, s(req, "pid"));
		case "hospital!findSearchTree.do": return findSearchTree(yydm, s(req, "id"), s(req, "nodename"));
		case "myddc!findMydtm.do": return findMydtm(yydm);
		case "myddc!saveMyddcxx.do": return saveMyddcxx(yydm, req);
		default: return null;
		}
	}

	// ---- accounts and SMS codes

	private JSONObject login(JSONObject req) {
		JSONObject a = accounts.get(s(req, "dlzh"));
		need(a != null, "该手机号码尚未注册", "1001");
		need(s(a, "dlmm").equals(s(req, "dlmm")), "密码错误，请重新输入", "1002");
		a.put("dlrq", now("yyyy-MM-dd HH:mm:ss"));
		a.put("dlrqDis", a.getString("dlrq"));
		return ok(a);
	}

	private JSONObject regUser(JSONObject req) {
		JSONObject e = obj(req, "entity");
		String dlzh = s(e, "dlzh");
		need(mobile(dlzh), "手机号码格式不正确", "1005");
		need(!accounts.containsKey(dlzh), "该手机号码已注册，请直接登录", "1003");
		need(!s(e, "dlmm").isEmpty(), "请输入密码", "1007");
		checkCode(dlzh, s(req, "message"));
		String time = now("yyyy-MM-dd HH:mm:ss");
		JSONObject a = map("id", String.valueOf(nextId++), "dlzh", dlzh, "dlmm", s(e, "dlmm"), "lxdh", s(e, "lxdh").isEmpty() ? dlzh : s(e, "lxdh"),
				"name", "", "sfzh", "", "xb", "", "xbDis", "", "csrq", "", "mz", "", "mzDis", "", "dldz", "", "lxdz", "", "active", "2", "activeDis", "游客",
				"zclx", s(e, "zclx").isEmpty() ? "1" : s(e, "zclx"), "zclxDis", s(e, "zclxDis").isEmpty() ? "APP" : s(e, "zclxDis"), "dlrq", time, "dlrqDis", time);
		accounts.put(dlzh, a);
		codes.remove(dlzh);
		return ok(a);
	}

	private JSONObject saveMessage(JSONObject req) {
		String sjh = s(req, "sjh");
		need(mobile(sjh), "手机号码格式不正确", "1005");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(sjh, new String[] {code, String.valueOf(System.currentTimeMillis())});
		System.out.println("SMS to " + sjh + ": " + code);
		return ok("验证码已发送至" + sjh + "，10分钟内有效");
	}

	private JSONObject findPassword(JSONObject req) {
		String sjh = s(req, "sjh");
		JSONObject a = accounts.get(sjh);
		need(a != null, "该手机号码尚未注册", "1001");
		checkCode(sjh, s(req, "message"));
		String psw = String.format("%06d", random.nextInt(1000000));
		a.put("dlmm", psw);
		codes.remove(sjh);
		System.out.println("SMS to " + sjh + ": 您的新密码是" + psw);
		return ok("新密码已通过短信发送至" + sjh + "，请登录后及时修改");
	}

	private JSONObject perfectUser(JSONObject req) {
		JSONObject e = obj(req, "entity");
		JSONObject a = accounts.get(s(e, "dlzh"));
		need(a != null, "该手机号码尚未注册", "1001");
		need(!s(e, "name").isEmpty(), "请输入姓名", "1007");
		for (String k : new String[] {"name", "sfzh", "xb", "xbDis", "lxdz", "csrq", "mz", "mzDis"}) {
			if (e.containsKey(k)) {
				a.put(k, s(e, k));
			}
		}
		a.put("active", "1");
		a.put("activeDis", "正式");
		JSONObject head = null;
		for (JSONObject m : members) {
			if (s(m, "dlzh").equals(s(a, "dlzh")) && "0".equals(s(m, "hzgx"))) {
				head = m;
			}
		}
		if (head == null) {
			head = map("id", String.valueOf(nextId++), "dlzh", s(a, "dlzh"), "hzgx", "0", "hzgxDis", "户主", "imgpath", "");
			members.add(head);
		}
		for (String k : new String[] {"name", "sfzh", "lxdh", "lxdz", "xb", "xbDis", "csrq"}) {
			head.put(k, s(a, k));
		}
		head.put("certno", s(a, "sfzh"));
		return ok(a);
	}

	private JSONObject modifyPaswd(JSONObject req) {
		JSONObject a = accounts.get(s(req, "dlzh"));
		need(a != null, "该手机号码尚未注册", "1001");
		need(s(a, "dlmm").equals(s(req, "oldPsw")), "原密码错误", "1002");
		need(!s(req, "newPsw").isEmpty(), "请输入新密码", "1007");
		a.put("dlmm", s(req, "newPsw"));
		return ok(a);
	}

	// ---- family members and cards

	private JSONObject findJtcy(JSONObject req) {
		String dlzh = s(req, "dlzh");
		need(!dlzh.isEmpty(), "请先登录", "1006");
		need(accounts.containsKey(dlzh), "该手机号码尚未注册", "1001");
		String yydm = s(req, "yydm");
		if (yydm.isEmpty() && hospitalByUrl(s(req, "url")) != null) {
			yydm = s(hospitalByUrl(s(req, "url")), "yydm");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject m : sortedMembers(dlzh)) {
			rows.add(memberRow(m, yydm));
		}
		return ok(rows);
	}

	private JSONObject saveJtcy(JSONObject req) {
		JSONObject e = obj(req, "entity");
		JSONObject a = accounts.get(s(e, "dlzh"));
		need(a != null, "该手机号码尚未注册", "1001");
		need(!s(e, "name").isEmpty(), "请输入姓名", "1007");
		need(mobile(s(e, "lxdh")), "手机号码格式不正确", "1005");
		for (JSONObject m : sortedMembers(s(a, "dlzh"))) {
			need(!s(m, "name").equals(s(e, "name")) || !s(m, "certno").equals(s(e, "certno")), "该家庭成员已存在", "1008");
		}
		checkCode(s(e, "lxdh"), s(req, "message"));
		JSONObject m = map("id", String.valueOf(nextId++));
		for (String k : new String[] {"dlzh", "name", "certno", "lxdh", "lxdz", "xb", "xbDis", "csrq", "imgpath"}) {
			m.put(k, s(e, k));
		}
		m.put("sfzh", s(a, "sfzh"));
		m.put("hzgx", s(e, "hzgx").isEmpty() ? "10" : s(e, "hzgx"));
		m.put("hzgxDis", s(e, "hzgxDis").isEmpty() ? "其他" : s(e, "hzgxDis"));
		members.add(m);
		codes.remove(s(e, "lxdh"));
		return ok(m);
	}

	private JSONObject updateJtcy(JSONObject req) {
		JSONObject e = obj(req, "entity");
		JSONObject m = member(s(e, "dlzh"), idOf(e));
		need(m != null, "该家庭成员不存在", "1009");
		need(!s(e, "name").isEmpty(), "请输入姓名", "1007");
		String phone = s(e, "lxdh").isEmpty() ? s(m, "lxdh") : s(e, "lxdh");
		checkCode(phone, s(req, "message"));
		for (String k : new String[] {"name", "certno", "lxdz", "xb", "xbDis"}) {
			m.put(k, s(e, k));
		}
		m.put("lxdh", phone);
		codes.remove(phone);
		return ok("家庭成员信息修改成功");
	}

	private JSONObject delJtcy(JSONObject req) {
		JSONObject m = member(s(req, "dlzh"), s(req, "id"));
		need(m != null, "该家庭成员不存在", "1009");
		need(!"0".equals(s(m, "hzgx")), "户主不能删除", "1010");
		members.remove(m);
		cards.removeIf(c -> s(c, "jtcyid").equals(s(m, "id")));
		return ok("删除成功");
	}

	private JSONObject tieCard(JSONObject req) {
		JSONObject e = obj(req, "entity");
		JSONObject h = s(e, "yydm").isEmpty() ? hospitalByUrl(s(req, "url")) : hospital(s(e, "yydm"));
		need(h != null, "医院不存在", "2001");
		String yydm = s(h, "yydm"), type = s(e, "cardtype"), no = s(e, "cardno");
		JSONObject m = member(s(e, "dlzh"), s(e, "jtcyid"));
		need(m != null, "该家庭成员不存在", "1009");
		need(!type.isEmpty() && !no.isEmpty(), "请选择卡类型并输入卡号", "1007");
		checkCode(s(req, "lxdh"), s(req, "message"));
		JSONObject old = card(s(m, "id"), yydm);
		JSONObject p = null;
		for (Object o : patients(yydm)) {
			JSONObject r = (JSONObject) o;
			if ("5".equals(type) ? no.equals(s(r, "blh")) : no.equals(s(r, "cardno")) && type.equals(s(r, "cardtype"))) {
				p = r;
			}
		}
		need(p != null, "未查询到该卡信息，请核对卡类型和卡号", "1012");
		need(s(p, "hzxm").equals(s(e, "hzxm")), "卡号与就诊人姓名不符", "1013");
		need(s(p, "sfzh").isEmpty() || s(e, "sfzh").isEmpty() || s(p, "sfzh").equals(s(e, "sfzh")), "卡号与就诊人身份证号不符", "1013");
		need(!"1".equals(s(h, "birth")) || s(p, "birth").equals(s(e, "birth")), "出生日期与医院登记信息不符", "1014");
		for (JSONObject c : cards) {
			need(c == old || !yydm.equals(s(c, "yydm")) || !s(p, "patid").equals(s(c, "patid")), "该卡已被其他家庭成员绑定", "1015");
		}
		cards.remove(old); // 换卡: the new card replaces the member's card in this hospital
		bind(m, yydm, p).put("cardtype", type);
		codes.remove(s(req, "lxdh"));
		return ok(new JSONArray(Collections.singletonList(memberRow(m, yydm))));
	}

	private JSONObject findBrJbxx(JSONObject req) {
		JSONObject h = hospitalByUrl(s(req, "url"));
		need(h != null, "医院不存在", "2001");
		need("1".equals(s(h, "brcx")), "该医院暂不支持患者信息查询", "2002");
		String sfzh = s(req, "sfzh"), phone = s(req, "phone");
		JSONArray rows = new JSONArray();
		for (Object o : patients(s(h, "yydm"))) {
			JSONObject r = (JSONObject) o;
			if (s(r, "hzxm").equals(s(req, "hzxm")) && (!sfzh.isEmpty() && sfzh.equals(s(r, "sfzh")) || !phone.isEmpty() && phone.equals(s(r, "lxdh")))) {
				JSONObject row = new JSONObject(true);
				for (String k : RECORD_KEYS) {
					row.put(k, s(r, k));
				}
				rows.add(row);
			}
		}
		return ok(rows);
	}

	private JSONObject buildRecord(JSONObject req) {
		JSONObject e = obj(req, "entity"), uc = obj(req, "userCard");
		JSONObject h = s(uc, "yydm").isEmpty() ? hospitalByUrl(s(req, "url")) : hospital(s(uc, "yydm"));
		need(h != null, "医院不存在", "2001");
		need("1".equals(s(h, "zzjd")), "该医院暂不支持自助建档", "2003");
		String yydm = s(h, "yydm"), birth = s(uc, "birth").isEmpty() ? s(e, "birth") : s(uc, "birth");
		JSONObject m = member(s(e, "dlzh"), idOf(e));
		need(m != null, "该家庭成员不存在", "1009");
		need(card(s(m, "id"), yydm) == null, "该家庭成员已在本院绑卡", "1011");
		need(!"1".equals(s(h, "birth")) || !birth.isEmpty(), "请选择出生日期", "1007");
		if (!s(e, "lxdz").isEmpty()) {
			m.put("lxdz", s(e, "lxdz"));
		}
		String n = String.format("%06d", nextId++);
		JSONObject r = map("hzxm", s(m, "name"), "sfzh", s(m, "certno"), "lxdh", s(m, "lxdh"), "cardtype", "", "cardtypedis", "自助建档", "cardno", "",
				"blh", "B" + n, "patid", "P" + n, "dzcardno", "E" + n, "ghrq", now("yyyy-MM-dd"), "birth", birth);
		patients(yydm).add(r);
		bind(m, yydm, r);
		return ok(new JSONArray(Collections.singletonList(memberRow(m, yydm))));
	}

	// ---- regions, hospitals, menus, update record

	private JSONObject regions(String key, String value) {
		JSONArray rows = new JSONArray();
		for (Object o : data.getJSONArray("regions")) {
			if (value.equals(s((JSONObject) o, key))) {
				rows.add(o);
			}
		}
		return ok(rows);
	}

	private JSONObject findCity(String dzmc) {
		String name = dzmc.replaceAll("市$", "");
		need(!name.isEmpty(), "请输入城市名称", "1007");
		JSONArray rows = new JSONArray();
		for (Object o : data.getJSONArray("regions")) {
			String city = s((JSONObject) o, "dzmc").replaceAll("市$", "");
			// only cities served by a hospital match (no match: the app offers the manual choice)
			if (!"0".equals(s((JSONObject) o, "pid")) && (city.contains(name) || name.contains(city))
					&& !findHospitals(s((JSONObject) o, "dzbm")).getJSONArray("msg").isEmpty()) {
				rows.add(o);
			}
		}
		return ok(rows);
	}

	private JSONObject findHospitals(String dzbm) {
		need(!dzbm.isEmpty(), "请先选择城市", "1007");
		JSONArray rows = new JSONArray();
		for (Object o : data.getJSONArray("hospitals")) {
			if (dzbm.equals(s((JSONObject) o, "dzbm"))) {
				JSONObject row = (JSONObject) ((JSONObject) o).clone();
				row.put("visiturl", visiturl(s(row, "yydm")));
				rows.add(row);
			}
		}
		return ok(rows);
	}

	private JSONObject findVersion(String yydm) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : data.getJSONArray("versions")) {
			JSONObject v = (JSONObject) o;
			if (yydm.isEmpty() || yydm.equals(s(v, "yydm"))) {
				list.add(map("versionCode", v.getIntValue("versionCode"), "updateMessage", s(v, "updateMessage"), "url", url() + "/down/" + s(v, "file")));
			}
		}
		list.sort(Comparator.comparingInt((JSONObject v) -> v.getIntValue("versionCode")).reversed());
		return ok(new JSONArray(new ArrayList<Object>(list)));
	}

	private JSONObject findMenus(String yydm) {
		need(hospital(yydm) != null, "医院不存在", "2001");
		JSONArray rows = new JSONArray();
		for (Object o : data.getJSONArray("menus")) {
			JSONObject m = (JSONObject) o;
			if (m.containsKey("except") && m.getJSONArray("except").contains(yydm)) {
				continue;
			}
			JSONObject row = map("yydm", yydm);
			for (String k : MENU_KEYS) {
				row.put(k, s(m, k));
			}
			row.put("url", s(m, "page").isEmpty() ? "" : visiturl(yydm) + "page/" + s(m, "page") + ".html");
			rows.add(row);
		}
		return ok(rows);
	}

	// ---- per-hospital (visiturl) services

	private JSONObject findImages(String yydm) {
		StringBuilder sb = new StringBuilder();
		for (Object name : keyed("banners", yydm)) {
			sb.append(sb.length() == 0 ? "" : ",").append(url()).append("/down/").append(name);
		}
		return sb.length() == 0 ? fail("暂无医院图片", "2004") : ok(sb.toString());
	}

	private JSONObject findJkzs(String yydm, String pid, String lbmc) {
		JSONArray all = keyed("jkzs", yydm), rows = new JSONArray();
		String parent = pid;
		if ("0".equals(pid) && !lbmc.isEmpty()) {
			parent = "-";
			for (Object o : all) {
				if ("0".equals(s((JSONObject) o, "pid")) && lbmc.equals(s((JSONObject) o, "lbmc"))) {
					parent = s((JSONObject) o, "id");
				}
			}
		}
		for (Object o : all) {
			JSONObject c = (JSONObject) o;
			boolean hit = pid.isEmpty() ? !lbmc.isEmpty() && !"0".equals(s(c, "pid")) && s(c, "lbmc").contains(lbmc) : parent.equals(s(c, "pid"));
			if (!hit) {
				continue;
			}
			JSONArray sxs = new JSONArray(), sx = c.getJSONArray("sx");
			for (int i = 0; i < sx.size(); i++) {
				sxs.add(map("id", String.valueOf(c.getIntValue("id") * 100 + i + 1), "lbid", s(c, "id"), "sxmc", sx.getJSONArray(i).getString(0),
						"sxnr", sx.getJSONArray(i).getString(1), "px", String.valueOf(i + 1), "zdbmid", s(c, "zdbm")));
			}
			rows.add(map("id", s(c, "id"), "pid", s(c, "pid"), "lbmc", s(c, "lbmc"), "jkzssxs", sxs));
		}
		return ok(rows);
	}

	private JSONObject findNextTree(String yydm, String id) {
		return treeReply(yydm, id.isEmpty() ? "0" : id, children(yydm, id.isEmpty() ? "0" : id));
	}

	private JSONObject findLastTree(String yydm, String pid) {
		if (pid.isEmpty() || "0".equals(pid)) {
			return treeReply(yydm, "0", new JSONArray());
		}
		JSONObject node = node(yydm, pid);
		need(node != null, "暂无数据", "2005");
		return treeReply(yydm, s(node, "parent"), children(yydm, s(node, "parent")));
	}

	private JSONObject findSearchTree(String yydm, String id, String kw) {
		JSONArray rows = new JSONArray();
		String top = id.isEmpty() ? "0" : id;
		// the whole hospital is searched (the app keeps the last tapped node as id, also after going back)
		for (Object o : keyed("trees", yydm)) {
			JSONObject n = (JSONObject) o;
			if (!kw.isEmpty() && s(n, "text").contains(kw)) {
				rows.add(treeRow(n));
			}
		}
		return treeReply(yydm, top, rows);
	}

	/** bottom is true when the list is empty; pid is the level the list belongs to, nodename its name. */
	private JSONObject treeReply(String yydm, String pid, JSONArray lists) {
		return ok(map("bottom", lists.isEmpty(), "lists", lists, "pid", Integer.parseInt(pid), "nodename", s(node(yydm, pid), "text")));
	}

	private JSONArray children(String yydm, String id) {
		JSONArray rows = new JSONArray();
		for (Object o : keyed("trees", yydm)) {
			if (id.equals(s((JSONObject) o, "parent"))) {
				rows.add(treeRow((JSONObject) o));
			}
		}
		return rows;
	}

	private static JSONObject treeRow(JSONObject n) {
		return map("id", s(n, "id"), "text", s(n, "text"), "remark", s(n, "remark"), "address", s(n, "address"), "pid", s(n, "parent"));
	}

	private JSONObject node(String yydm, String id) {
		for (Object o : keyed("trees", yydm)) {
			if (id.equals(s((JSONObject) o, "id"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private JSONObject findMydtm(String yydm) {
		JSONArray rows = new JSONArray();
		for (Object o : keyed("surveys", yydm)) {
			JSONObject q = (JSONObject) o;
			JSONArray list = new JSONArray();
			for (Object x : q.getJSONArray("list")) {
				JSONObject a = (JSONObject) x;
				list.add(map("id", s(a, "id"), "danr", s(a, "danr"), "fz", s(a, "fz"), "tmid", s(q, "id"), "px", String.valueOf(list.size() + 1)));
			}
			rows.add(map("id", s(q, "id"), "tmnr", s(q, "tmnr"), "list", list));
		}
		return ok(rows);
	}

	private JSONObject saveMyddcxx(String yydm, JSONObject req) {
		JSONArray given;
		try {
			given = JSON.parseArray(s(req, "myddc"));
		} catch (Exception e) {
			given = null;
		}
		need(given != null, "提交内容有误", "2006");
		JSONArray questions = keyed("surveys", yydm);
		Map<String, String> chosen = new LinkedHashMap<>();
		int score = 0;
		for (Object o : given) {
			for (Map.Entry<String, Object> en : ((JSONObject) o).entrySet()) {
				JSONObject q = null;
				for (Object x : questions) {
					q = en.getKey().equals(s((JSONObject) x, "id")) ? (JSONObject) x : q;
				}
				need(q != null, "题目不存在：" + en.getKey(), "2006");
				for (String aid : String.valueOf(en.getValue()).split(",")) {
					JSONObject a = null;
					for (Object x : q.getJSONArray("list")) {
						a = aid.trim().equals(s((JSONObject) x, "id")) ? (JSONObject) x : a;
					}
					need(a != null, "答案不存在：" + aid, "2006");
					score += a.getIntValue("fz");
				}
				chosen.put(en.getKey(), String.valueOf(en.getValue()));
			}
		}
		need(chosen.size() >= questions.size(), "请回答全部题目", "2007");
		answers.add(map("yydm", yydm, "dlzh", s(req, "dlzh"), "sfzh", s(req, "sfzh"), "patid", s(req, "patid"), "hzxm", s(req, "hzxm"),
				"answers", new JSONObject(new LinkedHashMap<String, Object>(chosen)), "score", score, "time", now("yyyy-MM-dd HH:mm:ss")));
		return ok("提交成功，感谢您的评价！本次得分" + score + "分");
	}

	/** Menu page: the page record of data.json, the hospital's name and the member of the last userinfo parameter. */
	private String page(String yydm, String name, String query) {
		JSONObject h = hospital(yydm), p = data.getJSONObject("pages").getJSONObject(name);
		if (h == null || p == null) {
			return null;
		}
		String who = "未选择就诊人";
		int i = query == null ? -1 : query.lastIndexOf("userinfo=");
		if (i >= 0) {
			try {
				JSONObject u = JSON.parseObject(URLDecoder.decode(query.substring(i + 9), StandardCharsets.UTF_8));
				if (u != null && !s(u, "name").isEmpty()) {
					String card = s(u, "cardno").isEmpty() ? s(u, "blh") : s(u, "cardno");
					who = "就诊人：" + s(u, "name") + ("0".equals(s(u, "sfbk")) || card.isEmpty() ? "（未绑卡）" : "（卡号 " + card + "）");
				}
			} catch (Exception e) {
				who = "未选择就诊人";
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + s(p, "title") + "</title>"
				+ "<script>function callBackImgPath(u){document.getElementById('pic').src=u;}"
				+ "function done(t){document.getElementById('r').innerHTML=t+'：已提交';}</script></head><body>"
				+ "<h3>" + s(p, "title") + "</h3><p>" + s(h, "yymc") + "</p><img id=\"pic\" src=\"/down/" + s(p, "img") + "\" width=\"160\">"
				+ "<p>" + s(p, "text") + "</p><p>" + who + "</p><p id=\"r\"></p>"
				+ "<a href=\"appointButton?done(document.title)\">提交</a> | <a href=\"javascript:window.js.selectPic()\">上传图片</a>"
				+ " | <a href=\"javascript:window.js.closeWebView()\">关闭</a></body></html>";
	}

	// ---- lookups and helpers

	private JSONObject hospital(String yydm) {
		for (Object o : data.getJSONArray("hospitals")) {
			if (s((JSONObject) o, "yydm").equals(yydm)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The hospital whose visiturl path (/hosp/<yydm>/) the url carries. */
	private JSONObject hospitalByUrl(String url) {
		int i = url.indexOf("/hosp/");
		return i < 0 ? null : hospital(url.substring(i + 6).split("/")[0]);
	}

	/** The section's entry for this hospital, else its "default" entry. */
	private JSONArray keyed(String section, String yydm) {
		JSONObject map = data.getJSONObject(section);
		JSONArray a = map.getJSONArray(yydm);
		return a != null ? a : map.containsKey("default") ? map.getJSONArray("default") : new JSONArray();
	}

	private JSONArray patients(String yydm) {
		JSONObject map = data.getJSONObject("patients");
		if (!map.containsKey(yydm)) {
			map.put(yydm, new JSONArray());
		}
		return map.getJSONArray(yydm);
	}

	private List<JSONObject> sortedMembers(String dlzh) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : members) {
			if (s(m, "dlzh").equals(dlzh)) {
				list.add(m);
			}
		}
		list.sort(Comparator.comparingInt((JSONObject m) -> "0".equals(s(m, "hzgx")) ? 0 : 1).thenComparingInt(m -> m.getIntValue("id")));
		return list;
	}

	private JSONObject member(String dlzh, String id) {
		for (JSONObject m : members) {
			if (s(m, "dlzh").equals(dlzh) && s(m, "id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** Binds member m in hospital yydm to patient record p. */
	private JSONObject bind(JSONObject m, String yydm, JSONObject p) {
		JSONObject c = map("jtcyid", s(m, "id"), "yydm", yydm);
		for (String k : CARD_KEYS) {
			c.put(k, s(p, k));
		}
		cards.add(c);
		return c;
	}

	private JSONObject card(String jtcyid, String yydm) {
		for (JSONObject c : cards) {
			if (s(c, "jtcyid").equals(jtcyid) && s(c, "yydm").equals(yydm)) {
				return c;
			}
		}
		return null;
	}

	/** A member as the app's YxtUserList, with this hospital's card (sfbk "1" and patid set when bound); all strings. */
	private JSONObject memberRow(JSONObject m, String yydm) {
		JSONObject row = new JSONObject(true);
		for (String k : MEMBER_KEYS) {
			row.put(k, s(m, k));
		}
		JSONObject c = card(s(m, "id"), yydm);
		row.put("yydm", yydm);
		row.put("sfbk", c == null ? "0" : "1");
		for (String k : CARD_KEYS) {
			row.put(k, c == null ? "" : s(c, k));
		}
		return row;
	}

	/** Fails unless the code is the last one sent to that phone and still fresh. */
	private void checkCode(String phone, String code) {
		String[] c = codes.get(phone);
		need(!code.isEmpty(), "请输入验证码", "1004");
		need(c != null && c[0].equals(code), "验证码错误", "1004");
		need(System.currentTimeMillis() - Long.parseLong(c[1]) <= CODE_LIFE, "验证码已过期，请重新获取", "1004");
	}

	/** A refused request: its err text and errcode go back in the envelope. */
	private static class Fail extends RuntimeException {
		final String code;

		Fail(String err, String code) {
			super(err);
			this.code = code;
		}
	}

	private static void need(boolean ok, String err, String code) {
		if (!ok) {
			throw new Fail(err, code);
		}
	}

	private static String idOf(JSONObject e) {
		for (String k : Arrays.asList("id", "ID", "iD", "Id")) {
			if (!s(e, k).isEmpty() && !"0".equals(s(e, k))) {
				return s(e, k);
			}
		}
		return "";
	}

	private static boolean mobile(String s) {
		return s.matches("1\\d{10}");
	}

	private static JSONObject obj(JSONObject o, String k) {
		Object v = o.get(k);
		return v instanceof JSONObject ? (JSONObject) v : v instanceof String ? JSON.parseObject((String) v) : new JSONObject();
	}

	private static String s(JSONObject o, String k) {
		Object v = o == null ? null : o.get(k);
		return v == null ? "" : v.toString().trim();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** An ordered object of key, value, key, value ... */
	private static JSONObject map(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject ok(Object msg) {
		return map("success", true, "msg", msg);
	}

	private static JSONObject fail(String err, String errcode) {
		return map("success", false, "err", err, "errcode", errcode);
	}
}
