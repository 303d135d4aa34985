/*
 * Builds a view tree with a webview and a close button, and reports its events to one
 * OnWebViewListener. The constructor prepares webview support, inflates the root layout and then
 * the webview from a ViewStub, and binds a GalateaJsInterface to this object as its
 * IWebViewController. Close taps and closeWebView both end in onCloseClicked, and loadUrl
 * normalises the address before reporting onWebViewLoaded. From Android M on, the close button is
 * moved once, on the first window insets, to clear a notch.
 */
package com.tencent.grobot;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.widget.ImageView;

import com.tencent.grobot.common.GalateaJsInterface;
import com.tencent.grobot.common.IWebViewController;
import com.tencent.grobot.common.PatchUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.system.Screens;
import com.tencent.grobot.ui.AutoSetInputMethodView;
import com.tencent.grobot.webview.NBWebViewBase;
import com.tencent.grobot.webview.WebViews;
import com.tencent.up.nb.core.utils.TLog;

public class WebViewComponent implements View.OnSystemUiVisibilityChangeListener, IWebViewController {
    private static final String TAG = "IsolateWebViewComponent";
    private Context context;
    private OnWebViewListener listener;
    private final boolean adjustSoftInputMode;
    private final boolean hasNavigationBar;
    private NBWebViewBase webView;
    private View rootView;
    private ImageView ivClose;

    public WebViewComponent(Context context, boolean hasNavigationBar, Integer bgColor, boolean adjustSoftInputMode) {
        this.context = context;
        this.hasNavigationBar = hasNavigationBar;
        this.adjustSoftInputMode = adjustSoftInputMode;

        // Runs before initView so webview support is ready when the stub inflates the webview;
        // bgColor is applied only afterwards because webView is assigned inside initView.
        WebViews.initFromOtherProcess(context);
        initView();

        if (bgColor != null) {
            webView.bgColor(bgColor);
        }
    }

    private void initView() {
        int layoutRes = hasNavigationBar ? R.layout.act_isolate_webview : R.layout.act_isolate_webview_no_navigation;
        rootView = LayoutInflater.from(context).inflate(layoutRes, null);
        if (adjustSoftInputMode) {
            // A zero-sized AutoSetInputMethodView is inserted at index 0 of the root, so it takes
            // no space and sits below the other children; the cast assumes both root layouts are
            // ViewGroups.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
            ((ViewGroup) rootView).addView(new AutoSetInputMethodView(context), 0, params);
        }

        ViewStub viewStub = rootView.findViewById(R.id.wb);
        // The inflater must be set before inflate() so the webview layout is inflated by
        // PatchUtils' inflater rather than the stub's default; the cast on the result requires
        // that layout's root to be an NBWebViewBase.
        viewStub.setLayoutInflater(PatchUtils.getPatchClassLayoutInflater(context));
        viewStub.setLayoutResource(WebViews.supportTbs() ? R.layout.tbs_webview : R.layout.embed_webview);
        webView = (NBWebViewBase) viewStub.inflate();

        ivClose = rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });
        webView.addJavascriptInterface(new GalateaJsInterface(this), GalateaJsInterface.getName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    relayoutCloseView();
                    // The listener removes itself after the first dispatch, so the close button is
                    // repositioned only once; the insets then go to the view's default handling.
                    rootView.setOnApplyWindowInsetsListener(null);
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }

    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            TLog.d(TAG, "loadUrl: url is empty");
            return;
        }

        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        webView.loadUrl(url);

        if (listener != null) {
            listener.onWebViewLoaded();
        }
    }

    public View getRootView() {
        return rootView;
    }

    public NBWebViewBase getWebView() {
        return webView;
    }

    public void setOnWebViewListener(OnWebViewListener listener) {
        this.listener = listener;
        // The new listener at once receives onWebViewCreated with this component; passing null
        // clears it with no callback.
        if (listener != null) {
            listener.onWebViewCreated(this);
        }
    }

    @Override
    public void showCloseIcon(boolean show) {
        if (ivClose != null) {
            ivClose.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void relayoutCloseView() {
        // 适配刘海屏，动态调整关闭按钮的位置。
        if (Screens.isNotch()) {
            int[] notchSize = Screens.notchSizeCompat();
            // Only the first and third notch size entries are used, the first when nonzero and
            // else the third, plus 10 before dip conversion; a first entry of 24 gives leftMargin
            // dip2px(34). The cast needs the button's parent to supply MarginLayoutParams.
            if (ivClose != null && (notchSize[0] != 0 || notchSize[2] != 0)) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivClose.getLayoutParams();
                if (notchSize[0] != 0) {
                    params.leftMargin = ViewUtils.dip2px(context, notchSize[0] + 10);
                } else {
                    params.leftMargin = ViewUtils.dip2px(context, notchSize[2] + 10);
                }
                ivClose.setLayoutParams(params);
                ivClose.requestLayout();
            }
        }
    }

    @Override
    public void closeWebView() {
        if (listener != null) {
            listener.onCloseClicked();
        }
    }

    @Override
    public void callJs(String js) {
        if (webView != null) {
            webView.callJs(js);
        }
    }

    /**
     * onWebViewCreated comes from setOnWebViewListener, onWebViewLoaded from loadUrl, and
     * onCloseClicked from the close button or closeWebView.
     */
    public interface OnWebViewListener {
        void onWebViewCreated(WebViewComponent component);
        void onWebViewLoaded();
        void onCloseClicked();
    }
}
