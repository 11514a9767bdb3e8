package cn.com.tortalix.ecare.push.org.xbill.DNS;

import java.util.EventListener;

/**
 * An interface that is used to asynchronously send messages to servers,
 * registering a listener for receiving messages.
 *
 * @see Resolver
 * @see Message
 */
public interface ResolverListener extends EventListener {

/**
 * The callback used by resolvers that is used to indicate a response has
 * been received.
 * @param id An identifier specifying which query this is a response to.
 * @param m The response
 */
public void receiveMessage(Object id, Message m);

/**
 * The callback used by resolvers to inform an object that an exception
 * occurred during the processing of a request.
 * @param id An identifier specifying which query this is a response to.
 * @param e The exception that occurred.
 */
public void handleException(Object id, Exception e);

}
