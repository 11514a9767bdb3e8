package cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.auth.callback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Supplies the credentials a SASL client asks for: it fills each callback
 * (NameCallback for the user name, javax PasswordCallback for the password).
 */
public interface CallbackHandlerYxt {

	void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException;
}
