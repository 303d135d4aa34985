package com.tencent.grobot;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.api.IsolateWebViewActivity;
import com.tencent.grobot.api.proxy.ActivityProxyBase;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.system.MultiProcessHelper;
import com.tencent.up.nb.core.utils.TLog;

/**
 * Runs a proxy activity that shows one URL in a WebViewComponent. getOpenIntent packs the URL,
 * orientation, navigation-bar choice and optional background colour into extras; onCreate reads
 * them back, publishes the activity in AppContexts slots 0 and 1, sets window flags and
 * orientation, then builds the component, makes it the content view and loads the URL. The
 * constructor obtains the MultiProcessHelper instance and onDestroy destroys it; the close button
 * finishes the activity.
 */
public class IsolateWebViewActivityImpl extends ActivityProxyBase implements WebViewComponent.OnWebViewListener {

    private static final String TAG = "IsolateWebViewActivity";
    private static final String ARGS_URL = "args_url";
    private static final String ARGS_IS_LANDSCAPE = "args_landscape";
    private static final String ARGS_HAS_NAVIGATION_BAR = "args_has_navigation_bar";
    private static final String ARGS_WEB_BACKGROUND_COLOR = "args_web_background_color";
    private final FragmentActivity activity;
    private WebViewComponent webViewComponent;

    public static Intent getOpenIntent(Context context, String url, boolean isLandscape, boolean hasNavigationBar) {
        return getOpenIntent(context, url, isLandscape, hasNavigationBar, null);
    }

    /**
     * The colour extra is written only when non-null, so its presence alone tells onCreate whether
     * a colour was given.
     */
    public static Intent getOpenIntent(Context context, String url, boolean isLandscape, boolean hasNavigationBar, Integer webBackgroundColor) {
        Intent intent = new Intent(context, IsolateWebViewActivity.class);
        intent.putExtra(ARGS_URL, url);
        intent.putExtra(ARGS_IS_LANDSCAPE, isLandscape);
        intent.putExtra(ARGS_HAS_NAVIGATION_BAR, hasNavigationBar);
        if (webBackgroundColor != null) {
            intent.putExtra(ARGS_WEB_BACKGROUND_COLOR, webBackgroundColor);
        }
        return intent;
    }

    public IsolateWebViewActivityImpl(FragmentActivity activity) {
        this.activity = activity;

        // Obtains the shared helper before onCreate; onDestroy pairs this with destroyInstance.
        MultiProcessHelper.getInstance();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.i(TAG, "create webview, classloader:" + activity.getClassLoader());
        Intent intent = activity.getIntent();
        String url = intent.getStringExtra(ARGS_URL);

        // A null or empty URL finishes the activity before any context is published or window set
        // up.
        if (TextUtils.isEmpty(url)) {
            TLog.d(TAG, "onCreate no url");
            activity.finish();
            return;
        }

        AppContexts.put(1, activity.getApplicationContext());
        AppContexts.put(0, activity);

        // 设置窗口属性
        setupWindowProperties();
        
        // 设置屏幕方向
        setupOrientation(intent);

        // 创建并显示 WebView
        boolean hasNavigationBar = intent.getBooleanExtra(ARGS_HAS_NAVIGATION_BAR, true);
        // The hasExtra check keeps a missing colour (null) apart from a given colour of 0, so the
        // default 0 is never used for an absent extra. The navigation bar defaults to shown.
        Integer webBackgroundColor = intent.hasExtra(ARGS_WEB_BACKGROUND_COLOR)
                ? Integer.valueOf(intent.getIntExtra(ARGS_WEB_BACKGROUND_COLOR, 0)) : null;
        webViewComponent = new WebViewComponent(activity,  hasNavigationBar, webBackgroundColor, false);
        // The listener is attached before loadUrl, so the close button and load callbacks report
        // to this object.
        webViewComponent.setOnWebViewListener(this);
        activity.setContentView(webViewComponent.getRootView());
        webViewComponent.loadUrl(url);
    }

    private void setupWindowProperties() {
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.activity.getWindow().setAttributes(lp);
        }
        FuncUtils.hideVirtualNavigation(this.activity);
    }
    
    private void setupOrientation(Intent intent) {
        // A missing extra counts as landscape. Example: for portrait, a current request of
        // SCREEN_ORIENTATION_PORTRAIT is left unchanged, and any other value becomes
        // SENSOR_PORTRAIT.
        if (intent.getBooleanExtra(ARGS_IS_LANDSCAPE, true)) {
            if (this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only the reference is dropped here; the component itself receives no teardown call.
        if (webViewComponent != null) {
            webViewComponent = null;
        }
        MultiProcessHelper.destroyInstance();
    }

    @Override
    public void onWebViewCreated(WebViewComponent component) {
    }

    @Override
    public void onWebViewLoaded() {
    }

    @Override
    public void onCloseClicked() {
        this.activity.finish();
    }
}
