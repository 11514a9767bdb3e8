/*
 * Declares a factory that reports which mechanism names it offers for the given properties. It
 * builds a client from a list of requested mechanisms and signals failure through
 * SaslExceptionYxt.
 */
package cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl;

import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.auth.callback.CallbackHandlerYxt;

import java.util.Map;

/**
 * Creates SASL clients for the mechanisms it supports.
 */
public interface SaslClientFactoryYxt {

	SaslClientYxt createSaslClient(String[] mechanisms, String authorizationId, String protocol,
			String serverName, Map<String, ?> props, CallbackHandlerYxt cbh) throws SaslExceptionYxt;

	String[] getMechanismNames(Map<String, ?> props);
}
