/*
 * Supplies SASL clients for the PLAIN and DIGEST-MD5 mechanisms: createSaslClient picks a
 * mechanism from the caller's list and builds the matching client, and getMechanismNames reports
 * the two names it can serve.
 */
package cn.com.tortalix.ecare.push.de.measite.smack;

import cn.com.tortalix.ecare.push.com.novell.sasl.client.DigestMD5SaslClient;
import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.auth.callback.CallbackHandlerYxt;
import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl.SaslClientYxt;
import cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl.SaslExceptionYxt;
import cn.com.tortalix.ecare.push.org.apache.qpid.management.common.sasl.PlainSaslClient;

import java.util.Map;

public class SaslClientFactoryYxt
        implements cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl.SaslClientFactoryYxt {

    @Override
    public SaslClientYxt createSaslClient(String[] mechanisms, String authorizationId, String protocol,
            String serverName, Map<String, ?> props, CallbackHandlerYxt cbh) throws SaslExceptionYxt {

        SaslClientYxt result = null;

        // The caller's order decides which client is built: the first entry naming either
        // supported mechanism wins, so {"DIGEST-MD5","PLAIN"} yields a DIGEST-MD5 client. If no
        // entry matches, or the array is empty, null is returned.
        for (final String mech : mechanisms) {
            if ("PLAIN".equals(mech)) {
                result = new PlainSaslClient(authorizationId, cbh);
                break;
            }

            if ("DIGEST-MD5".equals(mech)) {
                result = DigestMD5SaslClient.getClient(authorizationId, protocol, serverName, props, cbh);
                break;
            }
        }

        return result;
    }

    @Override
    public String[] getMechanismNames(final Map<String, ?> props) {
        // Props are not consulted, so the same two names are reported whatever is passed.
        return new String[] { "PLAIN", "DIGEST-MD5" };
    }

}
