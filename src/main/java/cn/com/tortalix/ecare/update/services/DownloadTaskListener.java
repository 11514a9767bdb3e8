/*
 * Callbacks a download task reports through: before start, on progress, on failure and on
 * completion.
 */
package cn.com.tortalix.ecare.update.services;

public interface DownloadTaskListener {
    public void preDownload(DownloadTask task);

    public void updateProcess(DownloadTask task);

    public void errorDownload(DownloadTask task, Throwable error);

    public void finishDownload(DownloadTask task);
}
