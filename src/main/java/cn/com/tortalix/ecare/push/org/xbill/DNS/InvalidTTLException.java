/*
 * Unchecked exception whose message names the rejected DNS TTL value.
 */
package cn.com.tortalix.ecare.push.org.xbill.DNS;

public class InvalidTTLException extends IllegalArgumentException
{
  public InvalidTTLException(long ttl)
  {
    super("Invalid DNS TTL: " + ttl);
  }
}
