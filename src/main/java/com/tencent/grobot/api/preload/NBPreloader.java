/*
 * Downloads preload packages into app-private storage and records which url and md5 each module
 * last committed. preload builds a PreLoadInfo from remote strings and starts an instance, and
 * download moves the work to a background thread. downloadBiz either starts an HTTPS download with
 * this object as listener or calls onHttpResponse directly when the zip is already valid or the
 * entry is unusable. onHttpResponse then commits verified packages to the "settings_grobot"
 * preferences. The static sIsRunning flag is shared by all instances so that a second preload call
 * is ignored while a run is active.
 */
package com.tencent.grobot.api.preload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.common.ApiLog;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.api.system.Fonts;
import com.tencent.grobot.api.system.HTTPS;
import com.tencent.grobot.api.system.Threads;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads each Biz package one at a time. Each result arrives in onHttpResponse, which advances
 * progressIndex and starts the next Biz. The static running flag is cleared once the list is used
 * up.
 */
public class NBPreloader implements HTTPS.Listener {
    private static final String TAG = "NBPreloader";
    private static final String SUFFIX_ZIP = ".zip";
    private static final String SUFFIX_TEMP = ".temp";
    private static final String SUFFIX_VERIFIED = ".verified";
    /**
     * Set to true by download when there is work and set to false when the list is exhausted or
     * empty.
     */
    private static final AtomicBoolean sIsRunning = new AtomicBoolean(false);
    protected final PreLoadInfo preloadInfo;
    /**
     * Index of the Biz whose response is expected next; onHttpResponse uses it to decide which
     * entry a result belongs to.
     */
    private final AtomicInteger progressIndex = new AtomicInteger(0);

    public NBPreloader(PreLoadInfo preLoadInfo) {
        this.preloadInfo = preLoadInfo;
    }

    /**
     * A non-empty "XYPackageConfig" JSON array takes priority over the single-package keys.
     * PreLoadInfo.parse throws IllegalArgumentException on bad JSON, which is caught here.
     * PreLoadInfo.from returns null when gameId, url or md5 is missing, and then nothing is
     * started.
     */
    public static void preload() {
        if (AppContexts.host() == null) {
            ApiLog.d(TAG, "open no context");
            return;
        }
        if (sIsRunning.get()) {
            ApiLog.d(TAG, "preload is still running.");
            return;
        }
        try {
            String packageConfig = GRobot.getStringFromRemote("XYPackageConfig");
            ApiLog.i(TAG, "get remote string packageConfig:%s", packageConfig);
            PreLoadInfo preloadInfo;
            if (!TextUtils.isEmpty(packageConfig)) {
                preloadInfo = PreLoadInfo.parse(packageConfig);
            } else {
                String gameId = GRobot.getStringFromRemote("XYGameID");
                String url = GRobot.getStringFromRemote("XYPackageURL");
                String md5 = GRobot.getStringFromRemote("XYPackageMD5");
                String fontName = GRobot.getStringFromRemote("XYFontName");
                String fontUrl = GRobot.getStringFromRemote("XYFont");
                ApiLog.i(TAG, "get remote string gameId:%s, url:%s, md5:%s, fontName:%s, fontUrl:%s", gameId, url, md5, fontName, fontUrl);
                preloadInfo = PreLoadInfo.from(gameId, url, md5, fontName, fontUrl);
            }

            if (preloadInfo != null) {
                NBPreloader preloader = new NBPreloader(preloadInfo);
                preloader.download();
            }
        } catch (IllegalArgumentException e) {
            ApiLog.e(TAG, "preload fail!", e);
        }
    }

    /** The marker carries the expected md5 as well, so a new md5 checks the zip again. */
    private static File verifiedFile(String dir, String md5Url, PreLoadInfo.Biz biz) {
        // For a url hash "U" and an md5 hash "M" the marker is "U_M.verified", so a package served
        // from the same url with a new md5 gets a different marker and is hashed again.
        return new File(dir, md5Url + "_" + Encrypt.md5(biz.md5) + SUFFIX_VERIFIED);
    }

    @Override
    public void onHttpResponse(int code, String downloadedPath) {
        ApiLog.d(TAG, "download finish, code=" + code);
        if (code == 0) {
            int index = progressIndex.get();
            if (index < preloadInfo.bizList.size()) {
                PreLoadInfo.Biz biz = preloadInfo.bizList.get(index);
                Context context = AppContexts.host();
                if (context == null) throw new IllegalStateException("context is null.");
                // Built exactly as in downloadBiz so the paths compared below match the ones
                // passed to the download; both places must change together.
                String dir = Files.getInnerFilesDir("grobot" + File.separator + "preload" + File.separator + biz.getDirSuffix());

                String md5Url = Encrypt.md5(biz.url);
                File zipFile = new File(dir, md5Url + SUFFIX_ZIP);
                File tempFile = new File(dir, md5Url + SUFFIX_TEMP);
                if (zipFile.getAbsolutePath().equals(downloadedPath)) {
                    commitDownloaded(context, biz);
                } else if (tempFile.getAbsolutePath().equals(downloadedPath)) {
                    // If the rename fails or the zip does not match biz.md5, the url and md5 are not
                    // recorded, but the loop still moves on to the next Biz.
                    if (tempFile.renameTo(zipFile) && isDownloadedFileValid(zipFile, verifiedFile(dir, md5Url, biz), biz)) {
                        commitDownloaded(context, biz);
                    }
                }
            }
        }

        // Runs for every response, failures included, so one bad package does not stop the chain.
        // When downloadBiz reports synchronously, the next Biz starts inside this same call.
        int i = progressIndex.incrementAndGet();
        if (i < preloadInfo.bizList.size()) {
            downloadBiz(preloadInfo.bizList.get(i));
        } else {
            sIsRunning.set(false);
        }
    }

    @Override
    public void onDownloadProgress(long current, long total) {

    }

    public boolean download() {
        boolean hasPresetBiz = !preloadInfo.bizList.isEmpty();
        if (hasPresetBiz) {
            sIsRunning.set(true);
            Threads.bgThread().post(new Runnable() {
                @Override
                public void run() {
                    // Reset before the first download because onHttpResponse indexes bizList with
                    // this value.
                    progressIndex.set(0);
                    downloadBiz(preloadInfo.bizList.get(progressIndex.get()));
                }
            });
        } else {
            sIsRunning.set(false);
        }
        return false;
    }


    /**
     * The keys use getDirSuffix, so gameId "g1" with pageId "p2" writes "default_url_module_g1_p2"
     * and "default_md5_module_g1_p2". apply writes to disk asynchronously.
     */
    private void commitDownloaded(Context context, PreLoadInfo.Biz biz) {
        SharedPreferences pref = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
        String urlKey = "default_url_module_" + biz.getDirSuffix();
        String md5Key = "default_md5_module_" + biz.getDirSuffix();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(urlKey, biz.url);
        editor.putString(md5Key, biz.md5);
        editor.apply();
    }

    /**
     * An existing marker skips hashing. Otherwise the file's md5 is compared case-insensitively
     * with biz.md5, and true is returned only when the marker is newly created. A mismatch, an
     * IOException or a missing file gives false.
     */
    private boolean isDownloadedFileValid(File file, File verifiedFile, PreLoadInfo.Biz biz) {
        if (file.exists() && file.isFile()) {
            if (verifiedFile.exists()) {
                ApiLog.i(TAG, "file:%s is already verified, no need to download again.", file.getAbsolutePath());
                return true;
            }
            try {
                String realMd5 = Encrypt.md5(new FileInputStream(file));
                if (realMd5 != null && realMd5.equalsIgnoreCase(biz.md5)) {
                    if (verifiedFile.createNewFile()) {
                        ApiLog.i(TAG, "file:%s md5:%s verified.", file.getAbsolutePath(), biz.md5);
                        return true;
                    }
                } else {
                    ApiLog.e(TAG, "file:%s md5:%s not match expected md5:%s", file.getAbsolutePath(), realMd5, biz.md5);
                }
            } catch (IOException e) {
                /* no op */
            }
        }
        return false;
    }

    private void downloadBiz(PreLoadInfo.Biz biz) {
        // An entry missing gameId, url or md5 is reported with code -1 so onHttpResponse advances
        // to the next one. Entries from PreLoadInfo.parse may have an empty url or md5, since only
        // gameId is checked there.
        if (TextUtils.isEmpty(biz.gameId) || TextUtils.isEmpty(biz.url) || TextUtils.isEmpty(biz.md5)) {
            // pass invalid params to listener
            onHttpResponse(-1, "");
            ApiLog.e(TAG, "biz is invalid, gameId:%s, pageId:%s, url:%s, md5:%s", biz.gameId, biz.pageId, biz.url, biz.md5);
            return;
        }
        ApiLog.i(TAG, "downloadBiz, gameId:%s, pageId:%s, url:%s, md5:%s", biz.gameId, biz.pageId, biz.url, biz.md5);

        String dir = Files.getInnerFilesDir("grobot" + File.separator + "preload" + File.separator + biz.getDirSuffix());
        String md5Url = Encrypt.md5(biz.url);
        File zipFile = new File(dir, md5Url + SUFFIX_ZIP);
        File tempFile = new File(dir, md5Url + SUFFIX_TEMP);
        File verifiedFile = verifiedFile(dir, md5Url, biz);

        // An invalid existing zip is not deleted here; the new download goes to the temp file and
        // replaces the zip through the rename in onHttpResponse.
        if (zipFile.exists()) {
            boolean valid = isDownloadedFileValid(zipFile, verifiedFile, biz);
            if (valid) {
                ApiLog.i(TAG, "already downloaded");
                onHttpResponse(0, zipFile.getAbsolutePath());
            } else {
                ApiLog.i(TAG, "invalid, download again");
                Files.deleteRecursive(tempFile);
                HTTPS.download(biz.url, tempFile.getAbsolutePath(), this);
            }
        } else {
            // A stale temp file from an earlier attempt is removed before downloading into the
            // same path.
            if (tempFile.exists()) Files.deleteRecursive(tempFile);
            ApiLog.i(TAG, "downloadBiz, gameId:%s, pageId:%s, url:%s, md5:%s, start download", biz.gameId, biz.pageId, biz.url, biz.md5);
            HTTPS.download(biz.url, tempFile.getAbsolutePath(), this);
        }

        // The font is requested regardless of how the package download turns out, and only when
        // both font name and font url are set.
        if (!TextUtils.isEmpty(biz.fontName) && !TextUtils.isEmpty(biz.fontUrl)) {
            Context context = AppContexts.host();
            if (context == null) throw new IllegalStateException("context is null.");
            ApiLog.i(TAG, "downloadBiz, gameId:%s, pageId:%s, url:%s, md5:%s, start download font",
                    biz.gameId, biz.pageId, biz.url, biz.md5);
            Fonts.findAndDownloadFont(context, biz.fontName, biz.fontUrl);
        }
    }
}
