package cn.com.tortalix.ecare.push.org.xbill.DNS;

import java.io.IOException;

/**
 * I/O routines use this exception internally when they receive
 * invalid data.
 *
 */

public class WireParseException extends IOException {

/**
 * Creates a WireParseException with no detail message.
 */
public
WireParseException() {
	// Checked IOException; NameTooLongException extends this, so catching this also catches
	// too-long names.
	super();
}

/**
 * Creates a WireParseException with a detail message
 * @param s The detail message
 */
public
WireParseException(String s) {
	super(s);
}

}
