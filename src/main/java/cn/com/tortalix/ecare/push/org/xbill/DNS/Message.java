package cn.com.tortalix.ecare.push.org.xbill.DNS;

/**
 * A DNS message, as sent and received by a Resolver.
 */
public class Message {
}
