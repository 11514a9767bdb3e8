/*
 * Unchecked exception whose message names the rejected DNS class number.
 */
package cn.com.tortalix.ecare.push.org.xbill.DNS;

public class InvalidDClassException extends IllegalArgumentException
{
  public InvalidDClassException(int dclass)
  {
    super("Invalid DNS class: " + dclass);
  }
}
