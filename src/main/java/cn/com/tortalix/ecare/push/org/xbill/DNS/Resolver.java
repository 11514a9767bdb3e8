package cn.com.tortalix.ecare.push.org.xbill.DNS;

import java.io.IOException;
import java.util.List;

/**
 * The interface to a DNS Resolver.  A resolver sends DNS messages of a
 * particular type and returns the response.  DNS TSIG signatures can be
 * transparently generated and verified by a resolver.
 */

public interface Resolver {

/**
 * Sets the port to communicate with on the server
 * @param port The port to send messages to
 */
public void setPort(int port);

/**
 * Sets whether TCP connections will be sent by default
 * @param flag Indicates whether TCP connections should be made
 */
public void setTCP(boolean flag);

/**
 * Controls whether EDNS will be used on outgoing messages.
 * @param level The EDNS level to use.  0 indicates use EDNS, -1 indicates
 * do not use EDNS.
 * @throws IllegalArgumentException An invalid level was indicated.
 */
public void setEDNS(int level);

/**
 * Controls whether EDNS will be used on outgoing messages.
 * @param level The EDNS level to use.
 * @param payloadSize The maximum DNS message size this host is capable of
 * receiving.  If 0 is specified, a default value is used.
 * @param flags EDNS extended flags to be set in the OPT record.
 * @throws IllegalArgumentException An invalid parameter was present
 */
public void setEDNS(int level, int payloadSize, int flags, List options);

/**
 * Specify whether telling a resolver about message truncation is an error.
 * @param flag Indicates whether truncation should be ignored.
 */
public void setIgnoreTruncation(boolean flag);

/**
 * Sets the TSIG key that messages to this resolver will be signed with.
 * @param key The key.
 */
public void setTSIGKey(TSIG key);

/**
 * Sets the amount of time to wait for a response before giving up.
 * @param secs The number of seconds to wait.
 * @param msecs The number of milliseconds to wait.
 */
public void setTimeout(int secs, int msecs);

/**
 * Sets the amount of time to wait for a response before giving up.
 * @param secs The number of seconds to wait.
 */
public void setTimeout(int secs);

/**
 * Sends a message and waits for a response.
 * @param query The query to send.
 * @return The response.
 * @throws IOException An error occurred while sending or receiving.
 */
public Message send(Message query) throws IOException;

/**
 * Sends a message asynchronously.
 * @param query The query to send
 * @param listener The object containing the callbacks.
 * @return An identifier, which is also a parameter in the callback
 */
public Object sendAsync(final Message query, final ResolverListener listener);

}
