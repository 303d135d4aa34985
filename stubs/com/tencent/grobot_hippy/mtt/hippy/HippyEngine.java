package com.tencent.grobot_hippy.mtt.hippy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.grobot_hippy.mtt.hippy.adapter.HippyLogAdapter;
import com.tencent.grobot_hippy.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.grobot_hippy.mtt.hippy.adapter.font.HippyFontScaleAdapter;
import com.tencent.grobot_hippy.mtt.hippy.common.Callback;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyJsException;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for the page engine, a script renderer whose native core is not in the tree. It checks
 * that the core and page bundles can be read, builds the native modules from the providers it is
 * given when the page first calls them, hands a plain root view for a module and reports init and
 * load on the main thread. The bundles' script itself does not run.
 */
public class HippyEngine {
    private static final String TAG = "HippyEngine";

    public interface BackPressHandler {
        void handleBackPress();
    }

    public interface EngineListener {
        void onInitialized(EngineInitStatus statusCode, String msg);
    }

    public interface ModuleListener {
        void onLoadCompleted(ModuleLoadStatus statusCode, String msg);

        boolean onJsException(HippyJsException exception);

        void onFirstViewAdded();

        void onFirstContentfulPaint();
    }

    public enum EngineInitStatus {
        STATUS_OK, STATUS_INIT_EXCEPTION
    }

    public enum ModuleLoadStatus {
        STATUS_OK, STATUS_ERR_RUN_BUNDLE
    }

    public static class EngineInitParams {
        public Context context;
        public HippyLogAdapter logAdapter;
        public HippyFontScaleAdapter fontScaleAdapter;
        public boolean debugMode;
        public boolean enableLog;
        public String coreJSAssetsPath;
        public String coreJSFilePath;
        public HippyExceptionHandlerAdapter exceptionHandler;
        public List<HippyAPIProvider> providers;
    }

    public static class ModuleLoadParams {
        public Context context;
        public String componentName;
        public String jsFilePath;
        public HippyMap jsParams;
    }

    private final EngineInitParams params;
    private final HippyEngineContext engineContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HippyEngine(EngineInitParams params) {
        this.params = params;
        this.engineContext = new HippyEngineContext(params.providers, params.exceptionHandler);
    }

    public static HippyEngine create(EngineInitParams params) {
        return new HippyEngine(params);
    }

    public void initEngine(final EngineListener listener) {
        String error = null;
        try {
            InputStream in = params.coreJSFilePath != null
                    ? new java.io.FileInputStream(params.coreJSFilePath)
                    : params.context.getAssets().open(params.coreJSAssetsPath);
            in.close();
        } catch (Exception e) {
            error = "core bundle unreadable: " + e;
        }
        final String msg = error;
        log("initEngine " + (msg == null ? "ok" : msg));
        mainHandler.post(() -> listener.onInitialized(
                msg == null ? EngineInitStatus.STATUS_OK : EngineInitStatus.STATUS_INIT_EXCEPTION, msg == null ? "" : msg));
    }

    public ViewGroup loadModule(ModuleLoadParams loadParams, final ModuleListener listener) {
        final boolean found = loadParams.jsFilePath != null && new File(loadParams.jsFilePath).isFile();
        log("loadModule " + loadParams.componentName + " " + loadParams.jsFilePath + " found=" + found);
        mainHandler.post(() -> listener.onLoadCompleted(found ? ModuleLoadStatus.STATUS_OK
                : ModuleLoadStatus.STATUS_ERR_RUN_BUNDLE, found ? "" : "page bundle not found"));
        return new FrameLayout(loadParams.context);
    }

    public void destroyModule(ViewGroup rootView, Callback<Boolean> callback) {
        engineContext.getModuleManager().destroy();
        callback.callback(true, null);
    }

    public void destroyEngine() {
        engineContext.getModuleManager().destroy();
    }

    /** No script timers run here, so there is nothing to pause. */
    public void onEnginePause() {
    }

    /** The page's script would handle back; none runs here, so back is not consumed. */
    public boolean onBackPressed(BackPressHandler handler) {
        return false;
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }

    private void log(String msg) {
        if (params.enableLog && params.logAdapter != null) {
            params.logAdapter.onReceiveLogMessage(Log.INFO, TAG, msg);
        }
    }
}
