/*
 * Creates DIGEST-MD5 clients only through the static getClient, because the constructor is
 * private. getClient joins protocol and serverName into digestUri and stores that value together
 * with the authorization id and the handler.
 */
package cn.com.tortalix.ecare.push.com.novell.sasl.client;

import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.auth.callback.CallbackHandlerYxt;
import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl.SaslClientYxt;

import java.util.Map;

/**
 * SASL DIGEST-MD5 client for an authorization id and the digest-uri protocol/serverName,
 * taking its credentials from the handler.
 */
public class DigestMD5SaslClient implements SaslClientYxt {

	final String authorizationId;
	final String digestUri;
	final CallbackHandlerYxt cbh;

	private DigestMD5SaslClient(String authorizationId, String digestUri, CallbackHandlerYxt cbh) {
		this.authorizationId = authorizationId;
		this.digestUri = digestUri;
		this.cbh = cbh;
	}

	public static SaslClientYxt getClient(String authorizationId, String protocol,
			String serverName, Map<String, ?> props, CallbackHandlerYxt cbh) {
		// For example, protocol "xmpp" and serverName "example.org" give the digestUri
		// "xmpp/example.org". props is never read.
		return new DigestMD5SaslClient(authorizationId, protocol + "/" + serverName, cbh);
	}
}
