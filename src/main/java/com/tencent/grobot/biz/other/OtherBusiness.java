/*
 * Opens and closes a third-party module for native callers. Open parses a JSON string into an
 * OtherSession, prepares the download core and fills the session's cached package URL and MD5 from
 * shared preferences. It jumps at once if a cached package exists, then fetches a package:
 * directly from the URL in the data for type 0, or through a PackLoaderNB whose onReceivePackInfo
 * callback stores URL and MD5 and starts the download. Download results arrive in
 * onResDownloadFinish, which saves URL and MD5 under the session's pathId and jumps only when
 * nothing was cached. Outcomes are reported to native code through JNIManager callbacks with
 * numeric codes.
 */
package com.tencent.grobot.biz.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.pack.IPackLoader;
import com.tencent.grobot.pack.PackListener;
import com.tencent.grobot.pack.PackLoaderNB;
import com.tencent.grobot.pack.PackageInfo;
import com.tencent.up.nb.core.resdownload.IResDealResultListener;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 其他第三方入口管理类，处理其他第三方入口的逻辑
 *
 */
public final class OtherBusiness extends SessionBusiness<OtherSession> implements PackListener, IResDealResultListener {
    private static final String TAG = "OtherEnterManager";
    private static final String TAG_FG = "TAG_OTHER_FG";
    private static final AtomicBoolean sOtherSDKInited = new AtomicBoolean(false);

    /**
     * Empty data reports 1102 before the host context is needed, a missing context reports 1105,
     * and any parse failure also reports 1102, so every early exit answers the native caller.
     */
    public static void open(String dataStr) {
        TLog.d(TAG, "open called");
        if (TextUtils.isEmpty(dataStr)) {
            JNIManager.nbOpenCallback(1102, "moduleId/moduleName is empty");
            return;
        }
        Context context = AppContexts.host();
        if (null == context) {
            TLog.d(TAG, "open no context");
            JNIManager.nbOpenCallback(1105, "sdk init failed");
            return;
        }
        try {
            OtherSession session = OtherSession.parse(dataStr);
            // The preload directory sits under the inner files dir at grobot/preload.
            initNBCore(context, session, session.moduleName(), true,
                Files.getInnerFilesDir("grobot" + File.separator + "preload"));
            OtherBusiness business = new OtherBusiness(session);
            business.initOtherSDK();
            TLog.d(TAG, dataStr);
            // Checking the security agreement and loading the stored package come before any jump,
            // because jump relies on checkSecurityValid and on the cache fields that loadExistPack
            // fills.
            business.checkSecurityAgreementFromRemote();
            business.loadExistPack();
            // When an earlier package is known, it is shown while the newer one is fetched;
            // needJump is then false, so the finished download only updates the stored values and
            // does not jump a second time.
            if (!TextUtils.isEmpty(session.cacheUrl()) && !TextUtils.isEmpty(session.cacheMd5())) {
                business.jump();
            }
            // Only type 0 carries url and md5 in the data itself; any other type that got past
            // parse needs a request to learn them.
            if (session.type() == OtherSession.TYPE_NO_REQUEST) {
                business.download();
            } else {
                business.request();
            }
        } catch (SessionsException e) {
            TLog.d(TAG, "open failed, ex=" + e);
            JNIManager.nbOpenCallback(1102, "moduleId/moduleName is empty");
        }
    }

    public static void close(String dataStr) {
        // Sessions are matched by TAG_FG, the same tag returned by tag(); success reports 0,
        // otherwise 1201.
        if (closeSession(null, dataStr, TAG_FG)) {
            JNIManager.nbCloseCallback(0, "");
        } else {
            JNIManager.nbCloseCallback(1201, "NBView not exist");
        }
    }

    public OtherBusiness(OtherSession session) {
        super(session);
    }

    @Override
    public void request() {
        // The loader's answer comes back asynchronously in onReceivePackInfo, because this object
        // is set as its listener.
        PackLoaderNB loader = new PackLoaderNB(session.requestUrl());
        loader.listener(this);
        loader.request();
    }

    /**
     * Registers for ResManager results before starting, so onResDownloadFinish is delivered. That
     * handler removes the listener again once this session's package has finished.
     */
    @Override
    public boolean download() {
        ResManager.getInstance().addListener(this);
        boolean downloaded = super.download();
        // When the base download reports true, the jump happens here rather than waiting for
        // onResDownloadFinish.
        if (downloaded) {
            jump();
        }
        return downloaded;
    }

    @Override
    public String tag() {
        return TAG_FG;
    }

    @Override
    public boolean jump() {
        // The check uses session.url(), which for type 1 stays empty until onReceivePackInfo sets
        // it.
        if(!checkSecurityValid(session.url())){
            TLog.d(TAG, "invalid url to jump.");
            return false;
        }

        boolean success = super.jump();
        // A failed base jump reports 1105; a rejected URL returns false without any callback.
        if (!success) {
            JNIManager.nbOpenCallback(1105, "sdk init failed");
        }
        return success;
    }

    @Override
    public boolean show(Context context) {
        // Shows the cached package, not session.url(), so the cache fields must be set before show
        // is reached; the result is reported as 0 or 1105.
        boolean success = showInternal(context, session.cacheUrl(), session.cacheMd5());
        if (success) {
            JNIManager.nbOpenCallback(0, "");
        } else {
            JNIManager.nbOpenCallback(1105, "sdk init failed");
        }
        return success;
    }

    @Override
    public void onResDownloadFinish(String url, int ret, String filePath) {
        TLog.d(TAG, "onResDownloadFinish state = " + ret);
        // The manager is shared: another resource's result is not this package's.
        if (!url.equals(session.url())) {
            return;
        }
        // A negative ret counts as failure and reports 1104; zero and above count as success.
        if (ret >= 0) {
            if (url.equals(session.url())) {
                Context context = AppContexts.host();
                if (context == null) {
                    throw new IllegalStateException("context is null.");
                }
                // These keys are the ones loadExistPack reads first, so the next open starts from
                // this package.
                SharedPreferences sp = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("url_module_" + session.pathId(), session.url());
                editor.putString("md5_module_" + session.pathId(), session.md5());
                editor.apply();
                if (needJump()) { // 非更新下载，监听下载成功并跳
                    // Copying the downloaded URL and MD5 into the cache fields lets show, which
                    // reads only the cache, display the new package.
                    session.cacheUrl(session.url());
                    session.cacheMd5(session.md5());
                    jump();
                }
            }
        } else {
            JNIManager.nbOpenCallback(1104, "fetch url parse respone");
        }

        // The listener is removed on both success and failure, but only for this session's URL, so
        // a result for another URL keeps it registered.
        ResManager.getInstance().removeListener(this);
    }

    @Override
    public void onResDownloadProgress(String url, long sofar, long total) {

    }

    @Override
    public void onReceivePackInfo(IPackLoader loader, int state, PackageInfo info, boolean isForced) {
        // State 0 means success; the forced flag is kept on the session before the download
        // starts.
        if (state == 0) {
            session.url(info.downloadUrl);
            session.md5(info.fileMD5);
            session.isForce(isForced);
            download();
        } else {
            JNIManager.nbOpenCallback(1103, "fetch url parse respone");
        }
    }

    @Override
    protected void loadExistPack() {
        Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }
        String pathId = session().pathId();
        // With no pathId there is nothing to look up, so both cache fields are cleared, needJump
        // becomes true, and no early jump happens.
        if (TextUtils.isEmpty(session.pathId())) {
            session.cacheUrl("");
            session.cacheMd5("");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
        String localUrl = sp.getString("url_module_" + pathId, "");
        String localMd5 = sp.getString("md5_module_" + pathId, "");
        // If either stored value is empty, both come from the default keys instead, so a URL is
        // never paired with an MD5 from the other source; for example, a stored URL with an empty
        // MD5 falls back to the default pair.
        if (TextUtils.isEmpty(localUrl) || TextUtils.isEmpty(localMd5)) {
            localUrl = sp.getString("default_url_module_" + pathId, "");
            localMd5 = sp.getString("default_md5_module_" + pathId, "");
            session.cacheUrl(localUrl);
            session.cacheMd5(localMd5);
        } else {
            session.cacheUrl(localUrl);
            session.cacheMd5(localMd5);
        }
    }


    /**
     * Throws when there is no host context; otherwise it sets the shared flag the first time and
     * does nothing on later calls.
     */
    private void initOtherSDK() {
        Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }

        if (!sOtherSDKInited.get()) {
            sOtherSDKInited.set(true);
        }
    }

    /**
     * True when no complete cached package is known, which means the user has seen nothing yet and
     * the finished download must trigger the jump.
     */
    private boolean needJump() {
        return TextUtils.isEmpty(session.cacheUrl()) || TextUtils.isEmpty(session.cacheMd5());
    }
}
