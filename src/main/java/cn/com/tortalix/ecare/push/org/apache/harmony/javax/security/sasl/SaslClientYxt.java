package cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.sasl;

/**
 * The client side of one SASL mechanism: answers the server's challenges until complete.
 */
public interface SaslClientYxt {

	String getMechanismName();

	boolean hasInitialResponse();

	// The response to the server's challenge (an empty array for the initial response)
	byte[] evaluateChallenge(byte[] challenge) throws SaslExceptionYxt;

	boolean isComplete();
}
