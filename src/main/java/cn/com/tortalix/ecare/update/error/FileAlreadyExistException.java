/*
 * Download error subclass that carries only a message, so callers can catch this case on its own.
 */
package cn.com.tortalix.ecare.update.error;

public class FileAlreadyExistException extends DownloadException {
  private static final long serialVersionUID = 1L;

  public FileAlreadyExistException(String detailMessage) {
    super(detailMessage);
  }
}
