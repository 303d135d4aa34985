/*
 * Drives one session of the embedded native-bundle UI from setup to teardown. initNBCore prepares
 * the SDK, then jump checks or preloads the bundle and either starts a separate activity or posts
 * show onto the main thread. showInternal mounts a fragment, a full-screen container or a fallback
 * web view, and it installs a keyboard watcher that reports IME changes to NativeManager. Back
 * presses and closeSession remove what was mounted and end in cleanSession, which the static
 * sessionCleaned flag keeps to one run per init. It also refreshes a host whitelist file at most
 * once a day, and checkSecurityValid matches URL hosts against that file.
 */
package com.tencent.grobot.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.grobot.CoreActivityImpl;
import com.tencent.grobot.IsolateWebViewActivityImpl;
import com.tencent.grobot.Logger;
import com.tencent.grobot.WebViewComponent;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.api.system.Fonts;
import com.tencent.grobot.api.system.HTTPS;
import com.tencent.grobot.api.system.LifeCycle;
import com.tencent.grobot.api.system.Threads;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.log.LogImpl;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.grobot.system.FFI;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.NBBaseFragment;
import com.tencent.up.nb.core.NBCoreInit;
import com.tencent.up.nb.core.NBCoreListener;
import com.tencent.up.nb.core.NBStartupInfo;
import com.tencent.up.nb.core.manager.ConfigBean;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.TLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class SessionBusiness<T extends Session> implements LifeCycle.Listener, NBCoreListener {
    private static final String TAG = "SessionBusiness";

    /**
     * Name of the whitelist file that checkSecurityValid reads. A download is first written to the
     * temp file below and then renamed onto this name.
     */
    private final static String FILE_SECURITY = "security.txt";

    private final static String FILE_SECURITY_TEMP = "security.temp";

    private final static String DIR_INNER = "settings";

    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000. This is the least time between
     * two remote whitelist downloads.
     */
    private final static long CHECK_TIME_INTERVAL = 24 * 60 * 60 * 1000L;

    protected final T session;

    /**
     * Held while a downloaded whitelist replaces the old file, so two callbacks on this instance
     * cannot delete and rename at the same time.
     */
    protected final Object lock = new Object();

    /**
     * Registered listeners. addListener skips duplicates, so each listener appears at most once.
     */
    private final List<BusinessListener<T>> listeners = new ArrayList<BusinessListener<T>>();

    /**
     * Shared by every instance. It is set by cleanSession and cleared by initNBCore, so teardown
     * runs only once between two inits, however many close paths call it.
     */
    protected static boolean sessionCleaned = false;

    /** The keyboard listener of the last show; the next show on the same window replaces it. */
    private static ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Tears down the global state of the session in a fixed order: it reports the close, runs the
     * XY-specific close when the session is of that type, stops voice, hides the keyboard,
     * releases the keyboard callback, then destroys the manager and releases FFI. Later calls
     * return at once until initNBCore clears the flag.
     */
    public static void cleanSession(Session session){
        if (sessionCleaned) return;
        JNIManager.reportClose();
        if(session instanceof XYBaseSession){
            JNIManager.onGRobotClose();
        }
        VoiceService.onDestroy();
        FuncUtils.hideSoftkeyboard();
        // 关掉键盘回调监听
        NativeManager.getInstance().releaseKeyBoardListener();

        GRobotManager.onDestroy();
        FFI.release();
        sessionCleaned = true;
    }

    /**
     * Must run before a session is shown. It clears sessionCleaned so that the next cleanSession
     * really runs, and it stores the application context under key 1. It sets the partition before
     * the NB path is read and registers XYExtendPackages as the only Hippy package.
     */
    protected static void initNBCore(Context context, Session session, String partitionId, boolean needOfflineCheck, String preloadDir) {
        sessionCleaned = false;

        AppContexts.put(1, context.getApplicationContext());

		ArrayList<HippyAPIProvider> packages = new ArrayList<>();
		packages.add(new XYExtendPackages());

		Files.setPartitionId(partitionId);
        Fonts.LoadExtraFonts(context);

        // Offline checking selects SDK type 2, otherwise type 1. The module id followed by "-" is
        // passed as a prefix.
        int rsdkType = needOfflineCheck ? 2 : 1;
        NBCoreInit.initSDK(context, Files.getNBPath(), session.moduleId(), session.debugNB(), rsdkType,
				preloadDir , packages, session.moduleId() + "-", new LogImpl());
    }


    /**
     * Returns true when a close was dispatched, not when it finished. In new-activity mode it only
     * broadcasts the close intent to the host activity. In embedded mode the view removal is
     * posted to the main thread, so it happens after this method returns.
     */
    protected static boolean closeSession(Session session, String url, final String tag){
        if(session != null && session.isNewActivity()){
            final Context context = AppContexts.host();
            if(context == null){
                TLog.d(TAG, "close no context");
                return false;
            }
            context.sendBroadcast(CoreActivityImpl.getCloseIntent(context, url));
            return true;
        }
        final Context context = AppContexts.hostActivity();
        if(!(context instanceof Activity)){
            TLog.d(TAG, "close no act");
            return false;
        }
        final Activity act = (Activity) context;
        // The decor view is changed on the main thread. Both branches below may call cleanSession;
        // the sessionCleaned flag makes the second call do nothing.
        Threads.mainThread().post(new Runnable() {
            @Override
            public void run() {
                ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
                if (null == decorView) {
                    return;
                }
                final View v = decorView.findViewWithTag(tag);
                // Looks up the fixed fallback tag, not webviewTag(), so a subclass that overrides
                // webviewTag will not have its web view removed here.
                final View web = decorView.findViewWithTag("TAG_FALLBACK_WEBVIEW");
                if (web != null) {
                    decorView.removeView(web);
                    cleanSession(session);
                }
                if(v instanceof NBBaseContainer){
                    decorView.removeView(v);
                    NBBaseContainer container = (NBBaseContainer) v;
                    // showInternal stored the business in userData and registered it with
                    // LifeCycle. Both are undone here so the removed container no longer forwards
                    // lifecycle events.
                    if(container.userData instanceof SessionBusiness){
                        LifeCycle.remove((SessionBusiness) container.userData);
                        container.userData = null;
                    }
                    cleanSession(session);
                }
            }
        });
        return true;
    }

    public SessionBusiness(T session) {
        this.session = session;
    }

    protected String webviewTag() {
        return "TAG_FALLBACK_WEBVIEW";
    }

    protected abstract String tag();

    /**
     * Forwards to XYExtendPackages only when the flag differs from isNewActivity(). For example,
     * an embedded session (false) forwards when isHippyWillShow is true. onPause applies the same
     * rule.
     */
    @Override
    public void onResume(boolean isHippyWillShow) {
        if (isHippyWillShow != session.isNewActivity()) {
            for (HippyAPIProvider item : GlobalUtil.getInstance().getHippyPackages()) {
                if (item instanceof XYExtendPackages) {
                    ((XYExtendPackages) item).onResume();
                }
            }
        }
    }

    @Override
    public void onPause(boolean isHippyWillHide) {
        if (isHippyWillHide != session.isNewActivity()) {
            for (HippyAPIProvider item : GlobalUtil.getInstance().getHippyPackages()) {
                if (item instanceof XYExtendPackages) {
                    ((XYExtendPackages) item).onPause();
                }
            }
        }
    }

    public abstract void request();

    /**
     * Asks ResManager to check the package by URL, md5 and path id. It returns true only when a
     * config came back and reports that no further download is needed. A null config counts as
     * failure.
     */
    public boolean download(){
        TLog.d(TAG, "downloadNBPackage");
        ConfigBean bean = ResManager.getInstance().checkAndDownloadRes(session.url(), session.md5(), session.pathId(),
                !session.isForce());
        TLog.d(TAG, "downloadNBPackage " +  bean);
        return bean != null && !bean.requireDownload;
    }

    public boolean show(Context context) {
        return showInternal(context, session.url(), session.md5());
    }

    /**
     * Returns false when there is no host activity or when the bundle is missing and no preload
     * bundle can be used. A true result only means the open was dispatched; the result of the
     * posted show is discarded.
     */
    public boolean jump(){
        final Context ctx = AppContexts.hostActivity();
        if(ctx == null){
            TLog.e(TAG, "jump no context");
            return false;
        }
        TLog.i(TAG, "jump, context=" + ctx + ", url:" + session.url() + ", md5:" + session.md5() + ", newActivity:" + session.isNewActivity());

        // The resource check applies only to Default open mode outside NB debug. Fallback modes
        // and debug sessions skip it.
        if (!session.debugNB() && session.openMode() == Logger.GalateaOpenMode.Default.ordinal()) {
            if (!ResManager.getInstance().checkResExists(session.url(), session.md5(), session.pathId())) {
                if (ResManager.getInstance().usePreloadBundleIfPossible(session.url(), session.md5(), session.pathId())) {
                    TLog.i(TAG, "use preload bundle success");
                } else {
                    TLog.e(TAG, "jump fail, file not exist");
                    return false;
                }
            }
        }
        if(this.session.isNewActivity()){
            ctx.startActivity(CoreActivityImpl.getOpenIntent(ctx, this.session));
            TLog.i(TAG, "jump start new activity");
        }else{
            TLog.i(TAG, "jump, post task to show");
            Threads.mainThread().post(new Runnable() {
                @Override
                public void run() {
                    show(ctx);
                }
            });
        }
        return true;
    }

    /**
     * Returns true when the open UI handled the back press. In new-activity mode the fragment
     * decides; in embedded mode an open fallback web view is closed. Otherwise the session is
     * cleaned and false lets the activity handle back normally.
     */
    public boolean onBackPressed(FragmentActivity act){
        TLog.d(TAG, "onBackPressed=" + session);
        boolean viewConsumed = false;
        if(this.session.isNewActivity()){
            Fragment fragment = act.getSupportFragmentManager().findFragmentByTag(tag());
            if(fragment instanceof NBBaseFragment){
                viewConsumed = ((NBBaseFragment) fragment).onBackPressed();
            }
        }else{
            View view = act.getWindow().getDecorView().findViewWithTag(webviewTag());
            if (view != null) {
                viewConsumed = true;
                closeWebview(act);
            }
        }
        if(!viewConsumed) {
            cleanSession(this.session);
        }
        return viewConsumed;
    }

    /**
     * Reads "bgColor" from the fallback JSON and parses it with Color.parseColor. It returns null
     * when the params or the color are empty, and it logs and returns null when the JSON or the
     * color cannot be parsed.
     */
    private Integer getSessionFallbackWebBgColor() {
        String fallbackParams = session.fallbackExtraParams();
        if (fallbackParams.isEmpty()) return null;
        try {
            String bgColor = new JSONObject(fallbackParams).getString("bgColor");
            if (bgColor.isEmpty()) return null;
            return Color.parseColor(bgColor);
        } catch (Exception e) {
            TLog.e(TAG, "parse fallback params error, content:" + fallbackParams, e);
        }
        return null;
    }

    /**
     * Picks one of three ways to display the session. A non-Default open mode with a fallback URL
     * shows the web fallback. Otherwise a new-activity session gets an NBBaseFragment and an
     * embedded one gets a full-screen NBBaseContainer on the decor view. When the view is already
     * present it only logs and still returns true.
     */
    public boolean showInternal(Context context, String url, String md5){
        TLog.i(TAG, "showInternal session=" + session);
        int debug = 0;
        if (session instanceof XYBaseSession) {
            debug = ((XYBaseSession) session).debug();
        }

        // An empty fallback URL sends even non-Default modes down the native path below.
        if(session.openMode() != Logger.GalateaOpenMode.Default.ordinal() && !session.fallbackUrl().isEmpty()) {
            if (session.openMode() == Logger.GalateaOpenMode.WebLayer.ordinal()) {
                return addWebview(context, session.fallbackUrl(), false);
            }
            // Modes other than WebLayer open the isolated web activity with request code 10001 and
            // return true. The context is cast to Activity here without the checks used by the
            // other branches.
            Intent webIntent = IsolateWebViewActivityImpl.getOpenIntent(context, session.fallbackUrl(), session.isLandscape(), false, getSessionFallbackWebBgColor());
            Activity activity = (Activity) context;
            activity.startActivityForResult(webIntent, 10001);
        }else {
            if (session.isNewActivity()) {
                if (!(context instanceof FragmentActivity)) {
                    TLog.d(TAG, "showInternal no ctx");
                    return false;
                }
                FragmentActivity act = (FragmentActivity) context;
                FragmentManager fm = act.getSupportFragmentManager();
                Fragment f = fm.findFragmentByTag(tag());
                // The fragment is looked up by tag(), so repeated calls add it only once. The
                // keyboard watcher is installed only when a fragment is actually added.
                if (f == null) {
                    TLog.d(TAG, "showInternal create fragment.");
                    NBStartupInfo nbStartupInfo = new NBStartupInfo(url, md5, "", session.debugNB() ? "1" : "0", debug, session.pathId(),
                            session.params(), session.enableShakeReport());
                    NBBaseFragment nbBaseFragment = NBBaseFragment.newInstance(nbStartupInfo);
                    nbBaseFragment.coreListener = this;

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(android.R.id.content, nbBaseFragment, tag());
                    ft.commit();

                    monitorKeyboard(act);
                } else {
                    TLog.d(TAG, "showInternal already add.");
                }
            } else {
                if (!(context instanceof Activity)) {
                    TLog.d(TAG, "showInternal no ctx");
                    return false;
                }
                TLog.d(TAG, "showInternal add view.");
                final Activity act = (Activity) context;
                ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
                if (null == decorView) {
                    TLog.e(TAG, "showInternal no decor view.");
                    return false;
                }
                View v = decorView.findViewWithTag(tag());
                if (v instanceof NBBaseContainer) {
                    TLog.e(TAG, "showInternal already add.");
                } else {
                    TLog.d(TAG, "showInternal create NBBaseContainer.");
                    NBStartupInfo nbStartupInfo = new NBStartupInfo(url, md5, "", session.debugNB() ? "1" : "0", debug, session.pathId(),
                            session.params(), session.enableShakeReport());
                    NBBaseContainer nbBaseContainer = NBBaseContainer.newInstance(act, nbStartupInfo);
                    nbBaseContainer.setMonitorListener(new NBBaseContainer.HippyMonitorListener() {
                        @Override
                        public void onMonitor(int eventType, String msg) {
                            handleMonitorEvent(eventType, msg);
                        }
                    });

                    nbBaseContainer.setBackgroundDrawable(null);

                    nbBaseContainer.setTag(tag());
                    // userData lets closeSession find this business from the view alone, so it can
                    // unregister it from LifeCycle.
                    nbBaseContainer.userData = this;
                    nbBaseContainer.coreListener = this;

                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    decorView.addView(nbBaseContainer, lp);

                    JNIManager.onGRobotShow();
                    // Registers this instance for onResume and onPause. closeSession removes it
                    // again through userData.
                    LifeCycle.put(this);

                    monitorKeyboard(act);
                }
            }
        }
        return true;
    }

    /**
     * Adds at most one web view per decor view, found by webviewTag(). It fills the window, loads
     * the URL and is registered like the native container. Its close button leads to closeWebview.
     */
    private boolean addWebview(final Context ctx, String url, boolean hasNavigationBar) {
        if(!(ctx instanceof Activity)){
            TLog.d(TAG, "showInternal no ctx");
            return false;
        }
        final Activity act = (Activity) ctx;
        ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
        if(null == decorView){
            TLog.d(TAG, "showInternal no decor view.");
            return false;
        }
        View v = decorView.findViewWithTag(this.webviewTag());
        if(v == null){
            WebViewComponent webComponent = getWebViewComponent(ctx, hasNavigationBar, getSessionFallbackWebBgColor(), true);
            View fallbackWebView = webComponent.getRootView();
            webComponent.loadUrl(url);

            fallbackWebView.setTag(this.webviewTag());
            // Swallow clicks so they don't reach the views underneath
            fallbackWebView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            decorView.addView(fallbackWebView, lp);

            JNIManager.onGRobotShow();
            LifeCycle.put(this);
        }else{
            TLog.d(TAG, "showInternal already add.");
        }
        return true;
    }

    /**
     * The only listener callback with an effect is onCloseClicked, which removes the web view
     * through closeWebview. The create and load callbacks do nothing.
     */
    private WebViewComponent getWebViewComponent (final Context ctx, boolean hasNavigationBar, Integer rootBackgroundColor,
            boolean adjustSoftInputMode) {
        WebViewComponent webComponent = new WebViewComponent(ctx, hasNavigationBar, rootBackgroundColor, adjustSoftInputMode);
        webComponent.setOnWebViewListener(new WebViewComponent.OnWebViewListener(){

            @Override
            public void onWebViewCreated(WebViewComponent webViewComponent) {
            }

            @Override
            public void onCloseClicked() {
                closeWebview(ctx);
            }

            @Override
            public void onWebViewLoaded() {
            }
        });
        return webComponent;
    }

    /**
     * Removes the fallback web view and cleans the session. It does nothing when no such view
     * exists, so repeated calls are harmless.
     */
    private void closeWebview(final Context context) {
        // View changes must happen on the UI thread, so a call from another thread re-posts itself
        // there and returns.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Threads.mainThread().post(() -> closeWebview(context));
            return;
        }
        if (!(context instanceof Activity)) {
            TLog.d(TAG, "showInternal no ctx");
            return;
        }
        Activity act = (Activity) context;
        ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
        if (decorView != null) {
            View view = decorView.findViewWithTag(webviewTag());
            if (view != null) {
                decorView.removeView(view);
                cleanSession(session);
            }
        }
    }

    /**
     * Works only for windows whose soft input mode includes ADJUST_RESIZE; other modes return
     * without a listener. It reports keyboard show and hide to NativeManager once per change, not
     * on every layout pass.
     */
    private void monitorKeyboard(Activity act) {
        if (null == act) {
            return;
        }
        Window window = act.getWindow();
        if (null == window) {
            return;
        }

        if((window.getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE){
            return;
        }
        final View decorView = window.getDecorView();
        if (null == decorView) {
            return;
        }

        // The listener is static, so the listener from the previous show is detached before a new
        // one replaces it. That keeps only one watcher sending keyboard events.
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean hasChangeBottom = false;
            boolean keyboardToggle = false;
            final Rect r = new Rect();

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(r);
                int screenHeight = decorView.getRootView().getHeight();
                boolean openKeyboard;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                    openKeyboard = rootWindowInsets.isVisible(WindowInsets.Type.ime());
                } else {
                    // Below API 30 the keyboard counts as open when the visible frame ends more
                    // than 100 px above the root view. For example, height 2400 with r.bottom 1500
                    // gives a gap of 900, so it is open.
                    openKeyboard = (screenHeight - r.bottom) > 100;
                }

                if (openKeyboard) {
                    boolean getInset = false;
                    int insetDp = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                        Insets insets = rootWindowInsets.getInsets(WindowInsets.Type.ime());
                        // On API 30 and later, the show is reported only once the visible frame
                        // plus the IME inset fills the root height, for example 1500 + 900 ==
                        // 2400. Until then the window has not finished resizing.
                        getInset = screenHeight == (r.bottom + insets.bottom);
                        insetDp = ViewUtils.px2dip(act, insets.bottom);
                    } else {
                        // Below API 30 the status bar height in dp is reported in place of an IME
                        // inset.
                        insetDp = ViewUtils.px2dip(act, ViewUtils.getStatusBarHeight(act));
                        getInset = true;
                    }

                    if (getInset) {
                        if (!keyboardToggle) {
                            NativeManager.getInstance().onKeyBoardShow(true, 0, insetDp);
                            keyboardToggle = true;
                            hasChangeBottom = true;
                        }
                    } else {
                        // The IME is visible but the frame no longer matches the inset after a
                        // show was reported. This sends the variant-1 hide and resets both flags,
                        // so a later matching layout reports the show again.
                        if (hasChangeBottom) {
                            NativeManager.getInstance().onKeyBoardShow(false, 1, 0);
                            keyboardToggle = false;
                            hasChangeBottom = false;
                        }
                    }
                } else {
                    // A hide is sent only when a show was reported, so layout passes with no
                    // keyboard send nothing.
                    if (keyboardToggle) {
                        NativeManager.getInstance().onKeyBoardShow(false, 0, 0);
                        keyboardToggle = false;
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Forwards only event types from 1000 to 1999 to the native callback. For example, 1500 is
     * forwarded and 2000 is dropped. A null message is sent as an empty string.
     */
    private void handleMonitorEvent(int type, String msg) {
        if (type < 2000 && type >= 1000) {
            JNIManager.globalCallback(type, null == msg ? "" : msg);
        }
    }

    protected void loadExistPack() {
    }

    /**
     * Downloads the whitelist at most once every CHECK_TIME_INTERVAL. The stored time starts at 0,
     * so the first call always downloads. The file is written to the temp path and replaces the
     * live file only after a successful response.
     */
    protected void checkSecurityAgreementFromRemote() {
        Context context = AppContexts.host();
        if (null == context) {
            TLog.d(TAG, "checkSecurityAgreementFromRemote, context is null.");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
        long time = prefs.getLong("check_security", 0);
        if (time + CHECK_TIME_INTERVAL > System.currentTimeMillis()) {
            TLog.d(TAG, "checkSecurityAgreementFromRemote, no expire.");
            return;
        }
        String innerDirPath = Files.getInnerFilesDir("grobot" + File.separator + DIR_INNER);
        File tmpFile = new File(innerDirPath, FILE_SECURITY_TEMP);
        String tmpPath = tmpFile.getAbsolutePath();

        String url = "https://settings.example/v3/xiaoyue/sdk/setting/whitelist_v2";
        // The callback returns without changes on a non-zero code or when the downloaded path is
        // not a regular file. The stored time stays old, so the next call tries again.
        HTTPS.download(url, tmpPath,
                new HTTPS.BaseListener() {
                    @Override
                    public void onHttpResponse(int code, String path) {
                        TLog.d(TAG, "checkSecurityAgreementFromRemote, code=" + code);
                        if (code != 0) return;

                        File file = new File(path);
                        if (!file.exists() || !file.isFile()) return;

                        synchronized (lock) {
                            File oldFile = new File(innerDirPath, FILE_SECURITY);
                            // A directory at the target name is deleted first, so the rename can
                            // put the downloaded file in its place.
                            if (oldFile.exists() && !oldFile.isFile()) {
                                Files.deleteRecursive(oldFile);
                            }

                            boolean done = file.renameTo(oldFile.getAbsoluteFile());

                            // The check time is stored whatever the rename returned. The result is
                            // only logged.
                            prefs.edit().putLong("check_security", System.currentTimeMillis()).apply();
                            TLog.d(TAG, "checkSecurityAgreementFromRemote, done=" + done);
                        }
                    }
                });
    }

    protected boolean checkSecurityValid(String urlStr) {
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            TLog.d(TAG, "checkSecurityValid failed, urlStr=" + urlStr + ", ex=" + e);
            return true;
        }

        String innerDirPath = Files.getInnerFilesDir("grobot" + File.separator + DIR_INNER);

        File file = new File(innerDirPath, FILE_SECURITY);
        if (!file.exists() || !file.isFile()) {
            TLog.d(TAG, "checkSecurityValid failed, file error");
            return true;
        }


        boolean result = false;

        String expectValue = Encrypt.md5(url.getHost() + "_nbValidHost");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String content = reader.readLine();
            // Reads one line at a time and stops at the first exact match. Reaching the end of the
            // file without a match leaves the result false.
            while (content != null) {
                if (expectValue.equals(content)) {
                    result = true;
                    break;
                }

                content = reader.readLine();
            }


        } catch (FileNotFoundException e) {
            result = true;
        } catch (IOException e) {
            result = true;
            TLog.d(TAG, "checkSecurityValid read failed, ex=" + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    TLog.d(TAG, "checkSecurityValid failed, ex=" + e);
                }
            }
        }

        return result;
    }

    public T session() {
        return session;
    }

    /**
     * Adding the same listener twice has no effect. Removing one that is absent does nothing.
     */
    public void addListener(BusinessListener<T> l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(BusinessListener<T> l) {
        listeners.remove(l);
    }

    /**
     * Does nothing on purpose: the result of the SDK load is ignored at this level.
     */
    @Override
    public void afterLoaded(boolean success, String message) {

    }
}
