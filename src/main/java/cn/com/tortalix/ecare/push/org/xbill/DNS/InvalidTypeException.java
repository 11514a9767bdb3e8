/*
 * Unchecked exception whose message names the rejected DNS type number.
 */
package cn.com.tortalix.ecare.push.org.xbill.DNS;

public class InvalidTypeException extends IllegalArgumentException
{
  public InvalidTypeException(int type)
  {
    super("Invalid DNS type: " + type);
  }
}
