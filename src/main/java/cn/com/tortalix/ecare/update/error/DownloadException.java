/*
 * Checked exception whose message the download notification shows as the failure text.
 */
package cn.com.tortalix.ecare.update.error;

public class DownloadException extends Exception {
  private static final long serialVersionUID = 1L;

  public DownloadException(String detailMessage) {
    super(detailMessage);
  }
}
