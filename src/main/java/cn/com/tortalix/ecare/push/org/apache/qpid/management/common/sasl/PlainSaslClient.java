package cn.com.tortalix.ecare.push.org.apache.qpid.management.common.sasl;

import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.auth.callback.CallbackHandlerYxt;
import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.auth.callback.NameCallback;
import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl.SaslClientYxt;
import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl.SaslExceptionYxt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;

/**
 * SASL PLAIN (RFC 4616): one initial response authzid NUL user NUL password, in UTF-8.
 */
public class PlainSaslClient implements SaslClientYxt {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String authorizationId;
	private final CallbackHandlerYxt cbh;
	private boolean complete;

	public PlainSaslClient(String authorizationId, CallbackHandlerYxt cbh) {
		this.authorizationId = authorizationId;
		this.cbh = cbh;
	}

	public String getMechanismName() {
		return "PLAIN";
	}

	public boolean hasInitialResponse() {
		return true;
	}

	public byte[] evaluateChallenge(byte[] challenge) throws SaslExceptionYxt {
		if (complete) {
			throw new SaslExceptionYxt("PLAIN authentication already complete");
		}
		NameCallback name = new NameCallback("PLAIN authentication id: ");
		PasswordCallback password = new PasswordCallback("PLAIN password: ", false);
		try {
			cbh.handle(new Callback[] { name, password });
		} catch (Exception e) {
			throw new SaslExceptionYxt("cannot get credentials", e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] authzid = authorizationId == null ? new byte[0] : authorizationId.getBytes(UTF8);
		out.write(authzid, 0, authzid.length);
		out.write(0);
		byte[] user = name.getName().getBytes(UTF8);
		out.write(user, 0, user.length);
		out.write(0);
		byte[] pass = new String(password.getPassword()).getBytes(UTF8);
		out.write(pass, 0, pass.length);
		password.clearPassword();
		complete = true;
		return out.toByteArray();
	}

	public boolean isComplete() {
		return complete;
	}
}
