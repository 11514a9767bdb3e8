package cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.auth.callback;

/**
 * Supplies the credentials a SASL client asks for.
 */
public interface CallbackHandlerYxt {
}
