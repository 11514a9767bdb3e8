package cn.com.tortalix.ecare.push.org.xbill.DNS;

import java.io.IOException;

/**
 * Indicates a text input is invalid.
 *
 */

public class TextParseException extends IOException {

/**
 * Creates a TextParseException with no detail message.
 */
public
TextParseException() {
	// Checked IOException, so text-parsing callers must declare or catch it.
	super();
}

/**
 * Creates a TextParseException with a detail message
 * @param s The detail message
 */
public
TextParseException(String s) {
	super(s);
}

}
