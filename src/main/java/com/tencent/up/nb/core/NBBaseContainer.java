/*
 * Hosts one Hippy page inside a FrameLayout. On its first attach to a window it either starts from
 * local debug resources or asks ResManager for the bundle; if the bundle is not ready, it waits
 * for onResDownloadFinish. Once a path and ConfigBean are known, initNBRes creates and initialises
 * a HippyEngine with this container as the listener. onInitialized then loads the module named by
 * the config and inserts its root view beneath the other children. Failures at each stage go
 * through goBackUrl, while detaching pauses and destroys the engine and unregisters from
 * ResManager.
 */
package com.tencent.up.nb.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.grobot.utils.FeedbackUtil;
import com.tencent.grobot.utils.ShakeDetector;
import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngine;
import com.tencent.grobot_hippy.mtt.hippy.common.Callback;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyJsException;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.up.nb.core.hippyext.ExtendPackages;
import com.tencent.up.nb.core.hippyext.NBExceptionHandler;
import com.tencent.up.nb.core.manager.ConfigBean;
import com.tencent.up.nb.core.manager.NBConstant;
import com.tencent.up.nb.core.manager.ResFileManager;
import com.tencent.up.nb.core.resdownload.IResDealResultListener;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NBBaseContainer extends FrameLayout implements HippyEngine.BackPressHandler,
        HippyEngine.EngineListener, NBExceptionHandler.NBExceptionListener, IResDealResultListener {



    private static final String TAG = "NBBaseContainer";
    public ViewGroup hippyRootView;
    public HippyEngine mHippyEngine;
    public Object userData = null;//用于保存页面自己的数据
    /**
     * Set by newInstance right after construction; it must be present before the view is attached,
     * because initialisation reads it directly.
     */
    private NBStartupInfo startupInfo;
    /**
     * Starts as an empty ConfigBean. It is replaced by the bundle's config once resources are
     * found, and goBackUrl and initNBRes read whichever instance is current.
     */
    private ConfigBean configBean = new ConfigBean();
    /**
     * Copied from configBean.webUrl in initNBRes and passed to coreListener.afterLoaded when the
     * module finishes loading.
     */
    public String backUrl ;

    /**
     * Last error code and last non-empty path seen by onResDownloadFinish, used to drop repeated
     * results.
     */
    private int oldState;
    public NBCoreListener coreListener = null;
    /**
     * Ensures the page is started only once; attaching again after a detach restarts shake
     * detection but does not start the page again.
     */
    private boolean firstAttach = true;
    private String oldPath = "";
    private ShakeDetector shakeDetector;

    /**
     * Private, so containers are only built through newInstance, which checks the context type.
     */
    private NBBaseContainer(Context context) {
        super(context);

        // Set click listener to prevent click-through
        setOnClickListener(v -> {
            // Consume click events to prevent them from passing through
        });

    }



    public static NBBaseContainer newInstance(Context context, NBStartupInfo startupInfo) {
        // The context is later cast to Activity for the feedback dialog, the Application and back
        // presses, so any other Context is rejected up front.
        if (!(context instanceof Activity)){
            throw new IllegalArgumentException("Context must be activity.");
        }
        NBBaseContainer container = new NBBaseContainer(context);
        container.startupInfo = startupInfo;
        return container;
    }


    /**
     * Called by ShakeDetector while the view is attached. The flag is checked again before the
     * feedback dialog is shown.
     */
    private void handleShakeEvent() {
        if (startupInfo != null && startupInfo.enableShakeReport) {
            FeedbackUtil.ShowFeedbackDialog((Activity) getContext());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (startupInfo != null && startupInfo.enableShakeReport) {
            // The detector is created on the first attach and reused; later attaches only start it
            // again.
            if (shakeDetector == null){
                shakeDetector = new ShakeDetector(getContext());
                shakeDetector.setOnShakeListener(this::handleShakeEvent);
            }
            shakeDetector.start();
        }
        if (firstAttach) {
            // With no download URL but a backUrl already set, the fallback is reported first, and
            // initialisation still continues below.
            if (TextUtils.isEmpty(startupInfo.downloadUrl) && !TextUtils.isEmpty(backUrl)) {
                goBackUrl(NBConstant.ERROR_CODE_BUNDLE_PARAM_INVALID);
            }
            initViews();
            initData();

            firstAttach = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shakeDetector != null) shakeDetector.stop();
        // The engine is paused before its module is destroyed. The engine itself is destroyed, and
        // both fields cleared, only in the destroyModule callback.
        if (mHippyEngine != null){
            mHippyEngine.onEnginePause();
            mHippyEngine.destroyModule(hippyRootView, new Callback<Boolean>() {
                @Override
                public void callback(Boolean result, Throwable e) {
                    mHippyEngine.destroyEngine();
                    mHippyEngine = null;
                    hippyRootView = null;
                }
            });
        }
        // Runs on every detach, even when getPageData never registered this container.
        ResManager.getInstance().removeListener(this);
    }

    private boolean isDebugNB() {
        // Only the exact string "1" turns on local debug mode.
        return startupInfo.debugNB.equals("1");
    }

    /**
     * 降级处理：必要时重新下载资源并上报错误码
     *
     * @param monitorCode 上报的错误码
     */
    private void goBackUrl(int monitorCode) {
        // In debug mode nothing is logged, reported or downloaded again. Otherwise the download is
        // requested again only while the current config still requires one, and the code goes to
        // the monitor along with the bundle md5.
        if (!isDebugNB())
        {
            // 下载失败走降级逻辑。
            if(configBean.requireDownload){
                ResManager.getInstance().downloadJsBundle(startupInfo.downloadUrl, startupInfo.md5,
                        startupInfo.pathId, false);
            }
            TLog.e(TAG, "goBackUrl: errorCode =  " + monitorCode);

            if (hippyMonitorListener != null) {
                hippyMonitorListener.onMonitor(monitorCode, startupInfo.md5);
            }
        }
    }

    public interface HippyMonitorListener {
        void onMonitor(int event, String extraInfo);
    }
    /**
     * Set through setMonitorListener; every report site checks it for null first.
     */
    private HippyMonitorListener hippyMonitorListener;

    /**
     * 页面UI，子类实现
     */
    protected void initViews() {
        // A non-zero debugEnv adds the DebugLabel. These margins are raw pixels, and the label
        // moves itself by setX/setY once it is released.
        if(startupInfo.debugEnv != 0){
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.START | Gravity.BOTTOM;
            params.topMargin = 20;
            params.rightMargin = 20;
            params.leftMargin = 20;
            params.bottomMargin = 20;
            DebugLabel testLabel = new DebugLabel(getContext(), startupInfo);
            addView(testLabel, params);
        }
    }

    /**
     * 页面逻辑，子类实现
     */
    protected void initData() {

        if (isDebugNB()) {// 本地调试模式
            // Debug mode uses a fresh config whose module id comes from GlobalUtil.
            configBean = new ConfigBean();
            configBean.moduleId = GlobalUtil.getInstance().defaultModuleID();
            // With a null path, initNBRes builds a file name starting with "null", so unless such
            // a file exists the core bundle comes from assets.
            initNBRes(null);
        } else {
            getPageData();
        }
    }

    /**
     *
     * @return 是否继续处理返回事件
     */
    public boolean onBackPressed(){
        // Returns false when no engine exists, leaving the back press to the host; otherwise the
        // engine's answer is returned.
        return mHippyEngine != null && mHippyEngine.onBackPressed(this);
    }

    private void getPageData() {
        showLoading();
        // The last argument is true only in non-debug builds. A config with a path means the
        // bundle is already available and the page starts at once. Otherwise this container
        // registers for download callbacks, and that registration is removed on detach.
        ConfigBean resInfo = ResManager.getInstance().checkAndDownloadRes(startupInfo.downloadUrl,
                startupInfo.md5, startupInfo.pathId, !GlobalUtil.getInstance().isDebug());
        if (resInfo != null && !TextUtils.isEmpty(resInfo.path)) {
            configBean = resInfo;
            initNBRes(configBean.path);
        } else {
            ResManager.getInstance().addListener(this);
        }

    }

    private void initNBRes(String path) {
        if (!isDebugNB())
        {
            // backUrl is refreshed from each config that reaches this point, even if the version
            // check below rejects the bundle.
            backUrl = configBean.webUrl;


            // A bundle whose minimum SDK version is above NBConstant.VERSION is not run: the
            // fallback is reported and no engine is created.
            if (configBean.miniSdkVersion > NBConstant.VERSION)
            {
                TLog.e(TAG, "initNBRes: miniSdkVersion > NBConstant.VERSION, miniSdkVersion = " + configBean.miniSdkVersion + ", NBConstant.VERSION = 1");

                goBackUrl(NBConstant.ERROR_CODE_BUNDLE_NOT_SUPPORT);
                return;
            }
        }

        try {
            TLog.d(TAG, "initNBRes: path = " + path);
            HippyEngine.EngineInitParams engineInitParams = new HippyEngine.EngineInitParams();
            engineInitParams.context = ((Activity) getContext()).getApplication();
            engineInitParams.logAdapter = TLog.sHippyLogAdapter;
            engineInitParams.fontScaleAdapter = new NBFontAdapter();
            // Debug mode and engine logging are both tied to local debug mode.
            engineInitParams.debugMode = isDebugNB();

            engineInitParams.enableLog = isDebugNB();

            // If the path plus the base entry names an existing file, it is loaded from disk;
            // otherwise baseEntry is used as an assets path.
            File jsBundle = new File(path + configBean.baseEntry);
            if (!jsBundle.exists()) {
                engineInitParams.coreJSAssetsPath = configBean.baseEntry;
                TLog.d(TAG, "coreJSAssetsPath");
            } else {
                engineInitParams.coreJSFilePath = jsBundle.getPath();
                TLog.d(TAG, "coreJSFilePath");
            }

            engineInitParams.exceptionHandler = new NBExceptionHandler(this);

            List<HippyAPIProvider> providers = new ArrayList<>();
            providers.add(new ExtendPackages());
            // ExtendPackages comes first, followed by the packages registered with GlobalUtil.
            providers.addAll(GlobalUtil.getInstance().getHippyPackages());

            engineInitParams.providers = providers;
            mHippyEngine = HippyEngine.create(engineInitParams);
            // initEngine reports back through onInitialized on this container.
            mHippyEngine.initEngine(this);
        } catch (Exception e) {
            goBackUrl(NBConstant.ERROR_CODE_BUNDLE_RENDERING_ERROR);
            TLog.e(TAG, "initNBRes fail: " + e);
            if (hippyMonitorListener != null) {
                hippyMonitorListener.onMonitor(NBConstant.ERROR_CODE_BUNDLE_RENDERING_ERROR, e.toString());
            }
        }

    }

    @Override
    public void onInitialized(HippyEngine.EngineInitStatus statusCode, String msg) {
        try {
            HippyEngine.ModuleLoadParams loadParams = new HippyEngine.ModuleLoadParams();
            String moduleId = configBean.moduleId;
            if (statusCode == HippyEngine.EngineInitStatus.STATUS_OK) {
                TLog.i(TAG, "onInitialized：" + " statusCode = " + statusCode + " msg = " + msg + "   configBean.moduleId = " + moduleId);

                // An empty module id stops here, before any module load, and reports a fallback
                // instead.
                if (TextUtils.isEmpty(moduleId)) {
                    goBackUrl(NBConstant.ERROR_CODE_BUNDLE_MODULE_NAME_EMPTY);
                    return;
                }

                loadParams.context = getContext();
                loadParams.componentName = moduleId.trim();
                // The business entry is appended to the bundle path from the config, the same way
                // baseEntry is for the core bundle.
                loadParams.jsFilePath = configBean.path + configBean.businessEntry;


                if (loadParams.jsParams == null) {
                    loadParams.jsParams = new HippyMap();
                }
                if (!TextUtils.isEmpty(startupInfo.params)){
                    // Startup params reach the JS side under the key "params", and only when they
                    // are non-empty.
                    loadParams.jsParams.pushString("params" , startupInfo.params);
                }

                hippyRootView = mHippyEngine.loadModule(loadParams, moduleListener);
                if (hippyRootView != null) {
                    // The root view is added in a posted task at index 0, so it sits beneath the
                    // DebugLabel and any other children.
                    post(() -> {
                        LayoutParams params = new LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        hippyRootView.setBackgroundColor(0x01000000);
                        addView(hippyRootView, 0, params);
                        TLog.i(TAG, "onInitialized: addView success");
                    });
                
                } else {
                    TLog.e(TAG, "onInitialized: hippyRootView is null");
                }

                // Called as soon as loadModule returns, before onLoadCompleted fires.
                hideLoading();
                TLog.d(TAG, "onModuleInitialized: hippy engine loadModule statusCode code:" + statusCode + ", msg=" + msg + " ");
                if (hippyMonitorListener != null) {
                    hippyMonitorListener.onMonitor(NBConstant.CODE_MODULE_INITIALIZED, msg);
                }
            } else {
                TLog.e(TAG, "onInitialized: statusCode = " + statusCode + " msg = " + msg);
                goBackUrl(NBConstant.ERROR_CODE_BUNDLE_RENDERING_ERROR);
            }
        } catch (Exception e) {
            // Any exception thrown while loading the module is treated as a rendering error.
            goBackUrl(NBConstant.ERROR_CODE_BUNDLE_RENDERING_ERROR);
            hideLoading();
            TLog.e(TAG, startupInfo.pathId + " onInitialized fail: " + e.toString());
        }
    }

    @Override
    public void onResDownloadFinish(String url, int errorcode, String path) {
        TLog.d(TAG, "onResDownloadFinish: " + url + " " + errorcode + " " + this.getClass().getSimpleName() + "，downloadUrl=" + startupInfo.downloadUrl);
        // Repeated results for this page's URL with the same code and path are ignored. oldState
        // starts at 0 and oldPath at "", so a first callback with code 0 and an empty path is also
        // dropped.
        if (TextUtils.equals(url, startupInfo.downloadUrl) && (oldState != errorcode || !TextUtils.equals(oldPath, path))) {
            oldState = errorcode;
            if (!TextUtils.isEmpty(path)) {
                oldPath = path;
            }

            // After the outer URL match, this check additionally rejects an empty or null URL.
            if (!TextUtils.isEmpty(url) && url.equals(startupInfo.downloadUrl)) {
                if (errorcode >= 0) {// 正常逻辑
                    // ResFileManager reads the config from the downloaded path. A non-zero
                    // errorCode in that config is reported instead of starting the page.
                    configBean = ResFileManager.getConfig(path);
                    if (configBean.errorCode != 0){
                        goBackUrl(configBean.errorCode);
                        return;
                    }
                    configBean.path = path;
                    // requireDownload is cleared for these freshly arrived files, so
                    // onLoadCompleted and goBackUrl do not request them again.
                    configBean.requireDownload = false;
                    initNBRes(path);
                } else { // 异常逻辑
                    TLog.e(TAG, "onResDownloadFinish: " + url + " " + errorcode + " ，downloadUrl=" + startupInfo.downloadUrl);
                    // An error code of -1 maps to a download error; any other negative code maps
                    // to a check error.
                    goBackUrl(errorcode == -1 ? NBConstant.ERROR_CODE_BUNDLE_DOWNLOAD_ERROR
                            : NBConstant.ERROR_CODE_BUNDLE_CHECK_ERROR);
                }
            }
        }
    }

    @Override
    public void onResDownloadProgress(String url, long progress, long total) {

    }

    /**
     * Forwards the engine's back request to the hosting Activity.
     */
    @Override
    public void handleBackPress() {
        ((Activity) getContext()).onBackPressed();
    }

    public HippyEngine.ModuleListener moduleListener = new HippyEngine.ModuleListener() {
        @Override
        public void onLoadCompleted(HippyEngine.ModuleLoadStatus statusCode, String msg) {
            TLog.d(TAG, "onHippyRootViewLoadComplete");
            // 主动下载
            if (configBean.requireDownload) {
                // Once a page from a bundle that still requires download has loaded, the download
                // is requested in the background.
                ResManager.getInstance().downloadJsBundle(startupInfo.downloadUrl, startupInfo.md5,
                        startupInfo.pathId, false);
            }

            if (hippyMonitorListener != null) {
                hippyMonitorListener.onMonitor(NBConstant.CODE_MODULE_LOAD_COMPLETE, "");
            }

            if (coreListener != null) {
                // Always reports success with the current backUrl, whatever statusCode says.
                coreListener.afterLoaded(true, backUrl);
            }
        }

        @Override
        public boolean onJsException(HippyJsException exception) {
            if (hippyMonitorListener != null) {
                hippyMonitorListener.onMonitor(NBConstant.ERROR_CODE_JS_EXCEPTION, exception != null ? exception.toString() : "");
            }
            return false;
        }

        @Override
        public void onFirstViewAdded() {

        }

        @Override
        public void onFirstContentfulPaint() {

        }
    };

    /**
     * Called by the NBExceptionHandler that initNBRes gave this container. Every such exception is
     * treated as a rendering error and goes through goBackUrl.
     */
    @Override
    public void exception(String type, String e) {
        TLog.e(TAG, "type =  " + type + "\nexception = " + e + "\nmoudleId = " + configBean.moduleId + "\ndownloadUrl = " + startupInfo.downloadUrl + "\ndata = " + startupInfo.params);
        goBackUrl(NBConstant.ERROR_CODE_BUNDLE_RENDERING_ERROR);
    }

    private void showLoading() {
    }

    private void hideLoading() {
    }

    public void setMonitorListener(HippyMonitorListener monitorListener) {
        this.hippyMonitorListener = monitorListener;
    }
}
