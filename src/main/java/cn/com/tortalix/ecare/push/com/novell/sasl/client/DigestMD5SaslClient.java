package cn.com.tortalix.ecare.push.com.novell.sasl.client;

import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.auth.callback.CallbackHandlerYxt;
import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.auth.callback.NameCallback;
import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl.SaslClientYxt;
import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl.SaslExceptionYxt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;

/**
 * SASL DIGEST-MD5 (RFC 2831), qop "auth" only: answers the server's digest challenge, then
 * checks the server's rspauth.
 */
public class DigestMD5SaslClient implements SaslClientYxt {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final String NC = "00000001";

	private final String authorizationId;
	private final String serverName;
	private final String digestUri;
	private final CallbackHandlerYxt cbh;
	private int step;
	// HEX(H(A1)) and the values of the response, kept to check rspauth
	private String ha1;
	private String nonce;
	private String cnonce;

	private DigestMD5SaslClient(String authorizationId, String protocol, String serverName,
			CallbackHandlerYxt cbh) {
		this.authorizationId = authorizationId;
		this.serverName = serverName;
		this.digestUri = protocol + "/" + serverName;
		this.cbh = cbh;
	}

	public static SaslClientYxt getClient(String authorizationId, String protocol,
			String serverName, Map<String, ?> props, CallbackHandlerYxt cbh) throws SaslExceptionYxt {
		return new DigestMD5SaslClient(authorizationId, protocol, serverName, cbh);
	}

	public String getMechanismName() {
		return "DIGEST-MD5";
	}

	public boolean hasInitialResponse() {
		return false;
	}

	public boolean isComplete() {
		return step == 2;
	}

	public byte[] evaluateChallenge(byte[] challenge) throws SaslExceptionYxt {
		Map<String, String> c = parse(new String(challenge, UTF8));
		if (step == 0) {
			step = 1;
			return response(c);
		}
		if (step == 1) {
			String expected = kd(ha1, nonce + ":" + NC + ":" + cnonce + ":auth:" + hex(md5((":" + digestUri).getBytes(UTF8))));
			if (!expected.equals(c.get("rspauth"))) {
				throw new SaslExceptionYxt("DIGEST-MD5: server's rspauth does not match");
			}
			step = 2;
			return new byte[0];
		}
		throw new SaslExceptionYxt("DIGEST-MD5 authentication already complete");
	}

	private byte[] response(Map<String, String> c) throws SaslExceptionYxt {
		nonce = c.get("nonce");
		String qop = c.get("qop");
		if (nonce == null) {
			throw new SaslExceptionYxt("DIGEST-MD5: challenge without nonce");
		}
		if (qop != null && !(("," + qop.replace(" ", "") + ",").contains(",auth,"))) {
			throw new SaslExceptionYxt("DIGEST-MD5: server does not offer qop auth");
		}
		String realm = c.containsKey("realm") ? c.get("realm") : serverName;
		boolean utf8 = "utf-8".equalsIgnoreCase(c.get("charset"));
		NameCallback name = new NameCallback("DIGEST-MD5 authentication id: ");
		PasswordCallback password = new PasswordCallback("DIGEST-MD5 password: ", false);
		try {
			cbh.handle(new Callback[] { name, password });
		} catch (Exception e) {
			throw new SaslExceptionYxt("cannot get credentials", e);
		}
		String user = name.getName();
		String pass = new String(password.getPassword());
		password.clearPassword();
		byte[] nonceBytes = new byte[16];
		new SecureRandom().nextBytes(nonceBytes);
		cnonce = hex(nonceBytes);
		boolean authz = authorizationId != null && authorizationId.length() > 0;
		byte[] userHash = md5(cat(cat(latin1(user, utf8), latin1(":" + realm + ":", utf8)), latin1(pass, utf8)));
		byte[] rest = (":" + nonce + ":" + cnonce + (authz ? ":" + authorizationId : "")).getBytes(UTF8);
		ha1 = hex(md5(cat(userHash, rest)));
		String ha2 = hex(md5(("AUTHENTICATE:" + digestUri).getBytes(UTF8)));
		String r = (utf8 ? "charset=utf-8," : "") + "username=\"" + quote(user) + "\",realm=\"" + quote(realm)
				+ "\",nonce=\"" + quote(nonce) + "\",nc=" + NC + ",cnonce=\"" + cnonce + "\",digest-uri=\""
				+ quote(digestUri) + "\",response=" + kd(ha1, nonce + ":" + NC + ":" + cnonce + ":auth:" + ha2)
				+ ",qop=auth" + (authz ? ",authzid=\"" + quote(authorizationId) + "\"" : "");
		return r.getBytes(utf8 ? UTF8 : LATIN1);
	}

	// RFC 2831 2.1.2.1: with charset utf-8, text that fits ISO 8859-1 is hashed in ISO 8859-1
	private static byte[] latin1(String s, boolean utf8) {
		return utf8 && !LATIN1.newEncoder().canEncode(s) ? s.getBytes(UTF8) : s.getBytes(LATIN1);
	}

	private static byte[] cat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	// KD(k, s) = HEX(H(k:s))
	private static String kd(String k, String s) throws SaslExceptionYxt {
		return hex(md5((k + ":" + s).getBytes(UTF8)));
	}

	private static byte[] md5(byte[] b) throws SaslExceptionYxt {
		try {
			return MessageDigest.getInstance("MD5").digest(b);
		} catch (NoSuchAlgorithmException e) {
			throw new SaslExceptionYxt("no MD5", e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	private static String quote(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	// key=value pairs separated by commas; values may be quoted with \ escapes
	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<String, String>();
		int i = 0;
		while (i < s.length()) {
			int eq = s.indexOf('=', i);
			if (eq < 0) {
				break;
			}
			String key = s.substring(i, eq).trim().toLowerCase();
			StringBuilder v = new StringBuilder();
			i = eq + 1;
			if (i < s.length() && s.charAt(i) == '"') {
				for (i++; i < s.length() && s.charAt(i) != '"'; i++) {
					if (s.charAt(i) == '\\') {
						i++;
					}
					v.append(s.charAt(i));
				}
				i++;
			} else {
				for (; i < s.length() && s.charAt(i) != ','; i++) {
					v.append(s.charAt(i));
				}
			}
			m.put(key, v.toString().trim());
			i = s.indexOf(',', i);
			if (i < 0) {
				break;
			}
			i++;
		}
		return m;
	}
}
