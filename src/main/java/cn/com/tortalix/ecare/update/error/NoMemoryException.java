/*
 * DownloadException subclass that carries only a message, for this case.
 */
package cn.com.tortalix.ecare.update.error;

public class NoMemoryException extends DownloadException {
  private static final long serialVersionUID = 1L;

  public NoMemoryException(String detailMessage) {
    super(detailMessage);
  }
}
