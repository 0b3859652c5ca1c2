/*
 * Stand-in for the UpdateAppUtils library (listener package), which no registry here serves.
 * Written from the app's calls alone: the progress of the apk download.
 */
package listener;

public interface UpdateDownloadListener {
    void onStart();

    void onDownload(int progress);

    void onFinish();

    void onError(Throwable e);
}
