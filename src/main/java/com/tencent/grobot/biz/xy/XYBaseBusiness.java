/*
 * Drives one session's package update and display: request() asks the second-generation pack
 * loader for package info, falls back to the first-generation loader on error, and arms a timeout
 * that opens the locally stored package if no answer arrives in time. Received info is compared
 * with the cached bundle to decide whether to download, and the chosen url and md5 are written to
 * the session and persisted in shared preferences. Successful downloads reach
 * onNBPackageDownloadSucc, which records the package and, for a SHOW business, calls jump(). A
 * loading dialog covers waits, is driven on the main thread, and shows download progress.
 */
package com.tencent.grobot.biz.xy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.Logger;
import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.HTTPS;
import com.tencent.grobot.api.system.Threads;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.pack.IPackLoader;
import com.tencent.grobot.pack.PackListener;
import com.tencent.grobot.pack.PackLoaderV1;
import com.tencent.grobot.pack.PackLoaderV2;
import com.tencent.grobot.pack.PackageInfo;
import com.tencent.grobot.system.FFI;
import com.tencent.grobot.ui.dialog.NBLoadingDialog;
import com.tencent.up.nb.core.resdownload.IResDealResultListener;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.FileUtil;
import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XYBaseBusiness<T extends XYBaseSession> extends SessionBusiness<T> implements PackListener, IResDealResultListener {
    private static final String TAG = "XYBaseBusiness";
    public static final String TAG_FG = "TAG_XY_FG";
    /**
     * Static, so a value read from remote config by any instance's constructor applies to every
     * later instance; 500 ms stays only while no positive value has been parsed.
     */
    private static int fetchTimeOutMs = 500;
    // 是否需要显示 loading 页
    protected boolean needShowLoadingPage = true;
    /**
     * PRELOAD fetches and caches without opening; SHOW also jumps once the package is ready, and
     * onReceivePackInfo acts in PRELOAD only when the update is forced.
     */
    protected static final int TYPE_BUSINESS_PRELOAD = 0;
    protected static final int TYPE_BUSINESS_SHOW = 1;
    protected int businessType = TYPE_BUSINESS_SHOW;
    protected PackLoaderV1 v1Loader;
    protected PackLoaderV2 v2Loader;
    protected NBLoadingDialog loadingDialog;
    /**
     * Set only after super.jump() succeeds, so later calls from the timeout, the info callback or
     * a download callback are ignored instead of opening the page twice.
     */
    protected final AtomicBoolean hasJump = new AtomicBoolean(false);

    /**
     * A missing or non-numeric remote value throws inside the try and is only logged; zero or
     * negative values are ignored so the timeout never becomes immediate.
     */
    public XYBaseBusiness(T session) {
        super(session);
        // 获取远程配置里面api的超时时长
        try {
            String timeoutStr = GRobot.getStringFromRemote("XYApiTimeout");
            int timeout = Integer.parseInt(timeoutStr);
            if (timeout > 0) {
                fetchTimeOutMs = timeout;
                TLog.i(TAG, "update time out to " + fetchTimeOutMs);
            }
        } catch (Throwable t) {
            TLog.e(TAG, "parse time out fail!");
        }
    }

    /**
     * Acts only when the session registered as "current_session" is an XYBaseSession, closing it
     * under this business's fragment tag.
     */
    public static void close() {
        Session session = Sessions.get("current_session");
        if (session instanceof XYBaseSession) {
            String moduleName = session.moduleName();
            boolean ret = closeSession(session, moduleName, TAG_FG);
            TLog.d(TAG, "close, module=" + moduleName + ", done=" + ret);
        }
    }

    @Override
    public String tag() {
        return TAG_FG;
    }

    /**
     * The flag is reset before the loader starts so a result from an earlier request cannot cancel
     * this request's timeout.
     */
    @Override
    public void request() {
        FFI.fetchLogConfig(session.debug() == 1, false);
        packageInfoFetched = false;
        v2Loader.request();
        // If neither loader reports by then, timeOutRunnable opens whatever package loadExistPack
        // placed on the session.
        Threads.bgThread().postDelayed(timeOutRunnable, fetchTimeOutMs);
    }

    /**
     * The listener is added before super.download() so progress and finish events for this package
     * are not missed; a true result is treated as an immediate success.
     */
    @Override
    public boolean download() {
        ResManager.getInstance().addListener(this);
        boolean result = super.download();
        if (result) {
            onNBPackageDownloadSucc();
        }
        return result;
    }

    /**
     * Safe to call from any thread: off the main looper it reposts itself and returns, so the
     * dialog is touched only on the main thread.
     */
    protected void showLoadingDialog() {
        if (!needShowLoadingPage) {
            TLog.i(TAG, "show loading dialog, needShowLoadingPage is false, skip");
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Threads.mainThread().post(this::showLoadingDialog);
            return;
        }
        TLog.i(TAG, "show loading dialog: " + loadingDialog);
        // Created once and reused; backing out of it dismisses it and cleans the session, which
        // makes any later jump() return false.
        if (null == loadingDialog) {
            loadingDialog = new NBLoadingDialog(AppContexts.host());
            loadingDialog.setOnBackClickListener((dialog, keyCode) -> {
                TLog.i(TAG, "loading dialog back pressed, close now");
                dismissLoadingDialog();
                cleanSession(session);
            });
        }
        loadingDialog.show();
    }

    /**
     * Must run on the main thread; clearing the field lets showLoadingDialog build a fresh dialog
     * next time.
     */
    protected void dismissLoadingDialogSync() {
        TLog.i(TAG, "dismissLoadingDialog, dialog is " + this.loadingDialog);
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void dismissLoadingDialog() {
        Threads.mainThread().post(this::dismissLoadingDialogSync);
    }

    /**
     * A failed super.jump() means no usable package yet, so the loading dialog stays up until a
     * download success calls jump() again.
     */
    @Override
    public boolean jump() {
        if (sessionCleaned) {
            TLog.w(TAG, "jump cancelled, the session has been cleaned");
            return false;
        }
        else if (hasJump.get()) {
            TLog.w(TAG, "jump at second time, ignore");
            return false;
        }
        boolean ret = super.jump();
        if (ret) {
            dismissLoadingDialog();
            hasJump.set(true);
        } else {
            // no pack, show loading dialog
            showLoadingDialog();
        }
        return ret;
    }

    /**
     * With no url or md5 on the session and Default open mode there is nothing to open, so the
     * dialog is shown and error 1003 is reported natively; other open modes proceed to jump() even
     * without a package.
     */
    private void jumpToLocalPackage() {
        if ((TextUtils.isEmpty(session.url()) || TextUtils.isEmpty(session.md5())) && session.openMode() == Logger.GalateaOpenMode.Default.ordinal()) {
            TLog.e(TAG, "No exist pack.");
            showLoadingDialog();
            JNIManager.globalCallback(1003, "No exist pack.");
            return;
        }
        jump();
    }

    /**
     * Runs for both loaders: on success it decides between opening the cached bundle now or
     * waiting for a forced download; on failure it chains v2 to v1 and, when v1 also fails, opens
     * the local package.
     */
    @Override
    public void onReceivePackInfo(IPackLoader packLoader, int result, PackageInfo packageInfo, boolean isForced) {
        if (result == 0) {
            packageInfoFetched = true;
            boolean needDownload;
            TLog.d(TAG, "onReceivePackInfo md5 " + packageInfo.fileMD5 + " version: " + packageInfo.versionNo + " fileName " + packageInfo.fileName + " forced " + isForced);
            // Example: in PRELOAD with isForced false, needJump is false and the whole info is
            // ignored, so nothing is downloaded or opened.
            boolean needJump = isForced || businessType == TYPE_BUSINESS_SHOW;
            if ((!TextUtils.isEmpty(packageInfo.downloadUrl)) && needJump) {
                boolean pkgChanged = packageChanged(packageInfo);
                needDownload = !ResManager.getInstance().isBundlePackagePreloaded(packageInfo.downloadUrl, packageInfo.fileMD5, session.pathId());
                // Only the case where the bundle changed, is not preloaded and the update is
                // forced waits behind the loading dialog; in every other case the old package
                // opens at once and the new one, if changed, downloads in the background.
                if (!pkgChanged || !needDownload || !isForced) {
                    TLog.i(TAG, String.format("pkgChanged: %b, needDownload: %b, isForced: %b, use local package", pkgChanged, needDownload, isForced));
                    jumpToLocalPackage();
                } else {
                    showLoadingDialog();
                }

                // Written after the jump decision, so jumpToLocalPackage above still sees the
                // package loaded by loadExistPack.
                session.url(packageInfo.downloadUrl);
                session.md5(packageInfo.fileMD5);
                // An unchanged package skips downloading and is recorded straight away; its jump()
                // is then ignored if the local jump already succeeded.
                if (pkgChanged) {
                    download();
                } else {
                    onNBPackageDownloadSucc();
                }
            }
        } else {
                // The v1 loader reports back through this same method, so its failure lands in the
                // branch below.
                if (packLoader == v2Loader) {
                    TLog.e(TAG, "v2 download error, try v1 loader, code=" + result);
                    v1Loader.request();
                }
                // Marking info as fetched stops the timeout from opening the package a second
                // time.
                if (packLoader == v1Loader) {
                    packageInfoFetched = true;
                    TLog.e(TAG, "v1 loader failed, use local package");
                    jumpToLocalPackage();
                    if (!hasJump.get()) {
                        dismissLoadingDialog();
                    }
                }
        }
    }

    @Override
    public void onResDownloadFinish(String url, int state, String path) {
        TLog.d(TAG, "onResDownloadFinish state = " + state);
        if (state >= 0) {
            TLog.i(TAG, "onResDownloadFinish url = " + url + " done!");
            if (url.equals(session.url())) {
                onNBPackageDownloadSucc();
            }
        } else {
            TLog.e(TAG, "onResDownloadFinish fail, url:" + url + ",path:" + path + ", state:" + state);
        }
        // Removed after this package's finish, success or failure, so each new download must call
        // download() to listen again. Another resource's finish on the shared manager leaves it.
        if (url.equals(session.url())) {
            ResManager.getInstance().removeListener(this);
        }
    }

    /**
     * Locale.US keeps a dot as the decimal separator; for example 1536 gives "1.50KB", 1023 gives
     * "1023B" and 1048576 gives "1.00MB".
     */
    private String formatFileSize(long byteSize) {
        if (byteSize < 1024) {
            return byteSize + "B";
        } else if (byteSize < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", byteSize / 1024.0);
        }
        return String.format(Locale.US, "%.2fMB", byteSize / 1024.0 / 1024.0);
    }

    /**
     * Callbacks may arrive off the main thread, so the dialog update is posted; progress with no
     * dialog showing is dropped.
     */
    @Override
    public void onResDownloadProgress(String url, long currentSize, long totalSize) {
        Runnable runnable = () -> {
            if (null != loadingDialog) {
                // Multiplying before dividing keeps integer precision: 512000 of 1024000 bytes
                // gives 50. An unknown or zero total gives 0.
                loadingDialog.setProgress(totalSize > 0 ? (int)(100 * currentSize / totalSize) : 0);
                loadingDialog.setMessage("组件更新中...[已下载 " + formatFileSize(currentSize) + " / " + formatFileSize(totalSize) + "]");
            }
        };
        Threads.mainThread().post(runnable);
    }

    /**
     * Returning false leaves the back press to the caller after the session is cleaned.
     */
    @Override
    public boolean onBackPressed(FragmentActivity activity) {
        TLog.d(TAG, "onBackPressed=" + session);
        cleanSession(session);
        return false;
    }

    /**
     * A missing or unreadable cached bundle always counts as changed; otherwise PackageInfo.equals
     * decides.
     */
    private boolean packageChanged(PackageInfo packageInfo) {
        PackageInfo localInfo = getLocalPackageInfo();
        if (checkCacheFileValid(localInfo)) {
            return !localInfo.equals(packageInfo);
        }
        return true;
    }

    /**
     * The bundle id comes from the stored "jsbundle" md5 for this session's pathId and also names
     * the cached file; its version is looked up under pathId/bundleId.
     */
    private PackageInfo getLocalPackageInfo() {
        Context context = AppContexts.host();
        if (null == context) {
            throw new IllegalStateException("context is null.");
        }
        String bundleId = ResManager.getInstance().getLocalResMD5("jsbundle", session.pathId());
        String pathId = session.pathId()
                + File.separator
                + bundleId;
        PackageInfo info = new PackageInfo();
        info.versionNo = ResManager.getInstance().getLocalResVersion("jsbundle", pathId);
        info.urlMD5 = ResManager.getInstance().getLocalResMD5("jsbundle", session.pathId());
        info.fileName = bundleId;
        TLog.d(TAG, "getLocalPackageInfo md5 " + info.urlMD5 + " version " + info.versionNo + " fileName " + info.fileName);
        return info;
    }

    /**
     * A file that exists is accepted without hashing when the info carries no fileMD5; an md5 read
     * error counts as invalid.
     */
    private boolean checkCacheFileValid(PackageInfo packageInfo) {
        TLog.d(TAG, "checkCacheFileValid");
        if (null == packageInfo) {
            return false;
        }
        String file = FileUtil.getLocalFilePath(session.pathId(), packageInfo.fileName);
        if (!new File(file).exists()) {
            TLog.d(TAG, "file no exist, file=" + file);
            return false;
        }
        if (TextUtils.isEmpty(packageInfo.fileMD5)) {
            return true;
        }
        try {
            String fileMD5 = MD5Util.getFileMD5(file);
            TLog.d(TAG, "checkCacheFileValid md5=" + fileMD5);
            if (!TextUtils.isEmpty(fileMD5) && fileMD5.equals(packageInfo.fileMD5)) {
                TLog.d(TAG, "checkCacheFileValid ok.");
                return true;
            }
        } catch (Exception e) {
            TLog.d(TAG, "checkCacheFileValid, ex=" + e);
        }
        return false;
    }

    /**
     * Persists the url and md5 under keys suffixed with pathId so loadExistPack and afterLoaded
     * can read them back; apply() writes asynchronously and does not block the caller.
     */
    private void onNBPackageDownloadSucc() {
        TLog.d(TAG, "onNBPackageDownloadSucc, url=" + session.url() + ", md5=" + session.md5());
        Context context = AppContexts.host();
        if (null == context) {
            throw new IllegalStateException("context is null.");
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE).edit();
        editor.putString("url_module_" + session.pathId(), session.url());
        editor.putString("md5_module_" + session.pathId(), session.md5());
        editor.apply();
        if (businessType == TYPE_BUSINESS_SHOW) {
            jump();
        }
    }

    /**
     * A new-activity session cannot host a web layer, so that mode is replaced by a web page
     * before it is stored on the session.
     */
    private void updateOpenModeFromFFICache() {
        Logger.GalateaOpenMode openMode = FFI.GetCurOpenMode();
        if (session.isNewActivity() && openMode == Logger.GalateaOpenMode.WebLayer) {
            openMode = Logger.GalateaOpenMode.WebPage;
            TLog.w(TAG, "activity mode is NewActivity, open mode is WebLayer, force to WebPage");
        }
        session.openMode(openMode.ordinal());
        session.fallbackUrl(FFI.GetCurFallbackH5Url());
        session.fallbackExtraParams(FFI.GetCurFallbackExtraParams());
    }

    /**
     * Fills the session with the last recorded package so jumpToLocalPackage has something to open
     * before or without fresh info.
     */
    @Override
    protected void loadExistPack() {
        Context context = AppContexts.host();
        if (null == context) {
            throw new IllegalStateException("context is null.");
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
        String existUrl = sharedPreferences.getString("url_module_" + session.pathId(), "");
        String existMD5 = sharedPreferences.getString("md5_module_" + session.pathId(), "");

        // Either value missing discards both; loadDefaultPack must return the url at index 0 and
        // the md5 at index 1.
        if (TextUtils.isEmpty(existUrl) || TextUtils.isEmpty(existMD5)) {
            String[] defaultPackage = loadDefaultPack();
            existUrl = defaultPackage[0];
            existMD5 = defaultPackage[1];
        }

        session.url(existUrl);
        session.md5(existMD5);
        FFI.fetchLogConfig(session.debug() == 1, true);
        updateOpenModeFromFFICache();
        TLog.i(TAG, "load exist pack url: " + existUrl + " || md5: " + existMD5 + " || openMode: " + session.openMode()+" || fallbackUrl: "+session.fallbackUrl());
    }

    /**
     * Reports a successful load only when a download url has been recorded and the session has
     * both an open id and a game id; failures send nothing.
     */
    @Override
    public void afterLoaded(boolean isSucc, String url) {
        if (isSucc) {
            Context context = AppContexts.host();
            if (null != context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
                String downloadUrl = sharedPreferences.getString("url_module_" + session.pathId(), "");
                String openId = session.openid();
                String gameId = session.gameId();
                if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(gameId)) {
                    JSONObject params = new JSONObject();
                    try {
                        if (!TextUtils.isEmpty(url)) {
                            params.put("bundleId", url);
                        }
                        params.put("downloadUrl", downloadUrl);
                        params.put("game_id", gameId);
                        params.put("open_id", openId);
                        params.put("report_type", 1005);
                        params.put("status", "success");
                        params.put("os", "Android");
                    } catch (JSONException e) {
                        // A JSON error drops the report entirely rather than sending a partial
                        // one.
                        return;
                    }
                    StringBuilder baseUrl = new StringBuilder();
                    // A debug value of 1 sends the report to the test host; any other value uses
                    // the production host.
                    if (session.debug() == 1) {
                        baseUrl.append("https://test.report.example");
                    } else {
                        baseUrl.append("https://report.example");
                    }
                    baseUrl.append("/native/sdk/log/report");
                    HTTPS.post(baseUrl.toString(), params, new HTTPS.BaseListener() {
                        @Override
                        public void onHttpResponse(int code, String response) {
                            TLog.d(TAG, "report updater, code:" + code);
                        }
                    });
                }
            }
        }
    }

    /**
     * Used when nothing was recorded for this pathId; must return at least two elements, url then
     * md5.
     */
    protected abstract String[] loadDefaultPack();

    /**
     * Shared between request(), onReceivePackInfo and timeOutRunnable; after a v2 failure it stays
     * false until v1 answers, so the timeout can still fire.
     */
    private boolean packageInfoFetched = false;

    /**
     * Held in a field so request() posts one instance each time; it opens the local package only
     * if no loader has answered.
     */
    private final Runnable timeOutRunnable = () -> {
        if (packageInfoFetched) {
            return;
        }
        TLog.i(TAG, "Fetch timed out, jump now");
        jumpToLocalPackage();
    };
}
