package cn.com.tortalix.ecare.push.org.xbill.DNS;

/**
 * Describes an error during a zone transfer.
 *
 */

public class ZoneTransferException extends Exception {

/**
 * Creates a ZoneTransferException with no detail message.
 */
public
ZoneTransferException() {
	// Checked, but not an IOException, so IOException handlers do not catch it.
	super();
}

/**
 * Creates a ZoneTransferException with a detail message
 * @param s The detail message
 */
public
ZoneTransferException(String s) {
	super(s);
}

}
