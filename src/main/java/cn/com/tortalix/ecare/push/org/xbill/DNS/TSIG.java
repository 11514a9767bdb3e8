package cn.com.tortalix.ecare.push.org.xbill.DNS;

/**
 * A TSIG key that a Resolver signs its messages with.
 */
public class TSIG {
}
