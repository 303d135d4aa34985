/*
 * Shows a single URL in a full-screen X5 web view with a close button, locked to landscape or
 * portrait. getOpenIntent carries the URL and a landscape flag. onCreate rejects an empty URL,
 * registers the contexts and configures the window. It then initialises the X5 core if needed,
 * inflates the layout and loads the page. When insets are first applied, a one-shot listener moves
 * the close button clear of a notch.
 */
package com.tencent.grobot;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.nb.component.NBWebView;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Screens;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tencent.up.nb.core.utils.TLog;

/**
 * <pre>
 *     desc       : 游戏中独立的webview
 * </pre>
 */
public class IsolateWebViewActivity extends FragmentActivity implements View.OnSystemUiVisibilityChangeListener {
    private static final String TAG = "IsolateWebViewActivity";
    private final static String ARGS_URL = "args_url";
    private final static String ARGS_IS_LANDSCAPE = "args_landscape";
    private NBWebView webView;
    private View ivClose;


    public static Intent getOpenIntent(Context context, String url,boolean isLandScape) {
        Intent intent = new Intent(context, IsolateWebViewActivity.class);
        intent.putExtra(ARGS_URL, url);
        intent.putExtra(ARGS_IS_LANDSCAPE,isLandScape);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(ARGS_URL);
        if (TextUtils.isEmpty(url)) {
            TLog.d(TAG, "onCreate no url");
            finish();
            return;
        }

        // Puts the application context in slot 1 and this activity in slot 0 of AppContexts,
        // replacing what GRobot.setActivity stored there.
        AppContexts.put(1, getApplicationContext());
        AppContexts.put(0, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Let the content extend into the display cutout area
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        FuncUtils.hideVirtualNavigation(this);
        // A missing landscape extra defaults to true, so the page opens in landscape unless the
        // caller passes false.
        if (intent.getBooleanExtra(ARGS_IS_LANDSCAPE, true)) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setOritation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setOritation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        // Gives the web view's data directory a suffix taken from the current process name, so web
        // views in different processes do not share one directory.
        WebView.setDataDirectorySuffix(QbSdk.getCurrentProcessName(this));
        // Starts the X5 core only when it is not yet initialised; the null callback means no
        // completion notice is received.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.initX5Environment(this, null);
        }
        setContentView(R.layout.act_isolate_webview);

        webView = findViewById(R.id.wb);
        ivClose = findViewById(R.id.iv_close);

        final View decorView = getWindow().getDecorView();
        // Inset listening is used only from API 23. The listener clears itself after its first
        // call, so the close button is repositioned once, and it then hands the insets to the
        // view's default handling.
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    relayoutCloseView();

                    decorView.setOnApplyWindowInsetsListener(null);
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if(!url.startsWith("http")){
            url = "http://"+url;
        }
        webView.loadUrl(url);
    }

    private void setOritation(int orientation) {
        setRequestedOrientation(orientation);
    }

    /**
     * Does nothing on devices without a notch. The close button's left margin becomes the first
     * non-zero of sizes[0] and sizes[2] plus 10 dp; for example 0 and 30 gives dip2px(40). The
     * cast requires the button's layout params to be MarginLayoutParams.
     */
    private void relayoutCloseView() {
        if (!Screens.isNotch()) {
            return;
        }
        int[] sizes = Screens.notchSizeCompat();
        if (ivClose != null) {
            if (sizes[0] != 0 || sizes[2] != 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivClose.getLayoutParams();
                if (sizes[0] != 0) {
                    layoutParams.leftMargin = ViewUtils.dip2px(this, sizes[0] + 10);
                } else {
                    layoutParams.leftMargin = ViewUtils.dip2px(this, sizes[2] + 10);
                }
                ivClose.setLayoutParams(layoutParams);
                ivClose.requestLayout();
            }
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int v) {
    }
}
