package cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl;

import java.io.IOException;

/**
 * A SASL authentication failure.
 */
public class SaslExceptionYxt extends IOException {
}
