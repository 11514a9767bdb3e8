package cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl;

/**
 * The client side of one SASL mechanism.
 */
public interface SaslClientYxt {
}
