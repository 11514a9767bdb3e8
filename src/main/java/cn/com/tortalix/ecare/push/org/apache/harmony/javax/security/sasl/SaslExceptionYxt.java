package cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl;

import java.io.IOException;

/**
 * A SASL authentication failure.
 */
public class SaslExceptionYxt extends IOException {

	private static final long serialVersionUID = 1L;

	public SaslExceptionYxt(String detail) {
		super(detail);
	}

	public SaslExceptionYxt(String detail, Throwable cause) {
		super(detail, cause);
	}
}
