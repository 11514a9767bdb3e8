/*
 * Keeps only the authorization id and the credentials handler. Unlike DigestMD5SaslClient it has a
 * public constructor and takes no protocol or server name, since PLAIN uses no digest-uri.
 */
package cn.com.tortalix.ecare.push.org.apache.qpid.management.common.sasl;

import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.auth.callback.CallbackHandlerYxt;
import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl.SaslClientYxt;

/**
 * SASL PLAIN client for an authorization id, taking its credentials from the handler.
 */
public class PlainSaslClient implements SaslClientYxt {

	final String authorizationId;
	final CallbackHandlerYxt cbh;

	public PlainSaslClient(String authorizationId, CallbackHandlerYxt cbh) {
		this.authorizationId = authorizationId;
		this.cbh = cbh;
	}
}
