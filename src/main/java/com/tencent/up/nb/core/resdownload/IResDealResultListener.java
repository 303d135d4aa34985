/*
 * Callbacks from ResManager, made on download worker threads, or on the caller's thread when a
 * cached bundle is reported at once.
 */
package com.tencent.up.nb.core.resdownload;

/**
 * Told by ResManager how a bundle download goes.
 */
public interface IResDealResultListener {
    /**
     * @param errorCode 0 when the bundle is unpacked at path; -1 download failed, -2 md5 mismatch,
     *                  -3 the zip could not be unpacked
     */
    void onResDownloadFinish(String url, int errorCode, String path);

    /**
     * The counts come straight from the download, and the url tells which bundle they belong to.
     */
    void onResDownloadProgress(String url, long current, long total);
}
