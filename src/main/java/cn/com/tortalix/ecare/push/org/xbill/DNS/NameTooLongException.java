package cn.com.tortalix.ecare.push.org.xbill.DNS;

/**
 * Indicates an attempt to use a too-long name.
 */

public class NameTooLongException extends WireParseException {

/**
 * Creates a NameTooLongException with no detail message.
 */
public
NameTooLongException() {
	// As a WireParseException, this is caught by handlers of that type and of IOException.
	super();
}

/**
 * Creates a NameTooLongException with a detail message
 * @param s The detail message
 */
public
NameTooLongException(String s) {
	super(s);
}

}
