/*
 * Drives a proxy activity that shows one Session. onCreate unparcels the Session from the launch
 * intent, builds its SessionBusiness, sets window flags and orientation, asks the business to
 * show, and registers a receiver for close broadcasts. While the page lives, the business is held
 * in LifeCycle and the activity in AppContexts slot 2. A page closes when a close broadcast names
 * its session's module or when onDestroy runs, and closePage makes sure the finish and session
 * cleanup happen once.
 */
package com.tencent.grobot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.api.CoreActivity;
import com.tencent.grobot.api.proxy.ActivityProxyBase;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.LifeCycle;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.PatchUtils;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.up.nb.core.utils.TLog;

import java.lang.ref.WeakReference;

public class CoreActivityImpl extends ActivityProxyBase {

    private static final String TAG = "CoreActivityImpl";
    private static final String ARGS_TYPE = "args_type";
    private static final String ARGS_MODULE = "args_module";
    private static final String ACTION_CLOSE = "com.tencent.grobot.internal.action_close";
    /**
     * Host activity whose callbacks are forwarded here; every window, intent and receiver call
     * goes through it.
     */
    private final FragmentActivity activity;
    /**
     * Stays null when the launch intent carries no Session, and onBackPressed and onDestroy check
     * it before use.
     */
    private SessionBusiness<?> business = null;
    /**
     * Set by closePage once it has finished the page, so a later broadcast or onDestroy does no
     * second cleanup.
     */
    private boolean isDestroyed = false;

    private TerminalBroadcastReceiver terminalBroadcastReceiver ;

    private static final class TerminalBroadcastReceiver extends BroadcastReceiver {

        /**
         * Weak reference, so the registered receiver does not keep this object reachable; once it
         * is cleared, broadcasts are ignored.
         */
        final WeakReference<CoreActivityImpl> implPtr;

        public TerminalBroadcastReceiver(CoreActivityImpl impl) {
            this.implPtr = new WeakReference<>(impl);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CoreActivityImpl impl = this.implPtr.get();
            String action = intent.getAction();
            String module = intent.getStringExtra(ARGS_MODULE);
            // A broadcast without a module extra passes null, which never equals a business module
            // name, so it closes nothing.
            if (impl != null && ACTION_CLOSE.equals(action)) {
                TLog.d(TAG, "receive terminal broadcast, module=" + module);
                impl.closePage(module);
            }
        }

    }

    /**
     * The Session travels as a Parcelable extra under ARGS_TYPE and is read back by onCreate; the
     * no-animation flag suppresses the launch transition.
     */
    public static Intent getOpenIntent(Context context, Session session) {
        Intent intent = new Intent(context, CoreActivity.class);
        intent.putExtra(ARGS_TYPE, session);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * Builds a broadcast addressed by action only; every live page receives it, and each closes
     * only if the module equals its own session's module name.
     */
    public static Intent getCloseIntent(Context context, String module) {
        Intent intent = new Intent(ACTION_CLOSE);
        intent.putExtra(ARGS_MODULE, module);
        return intent;
    }
    
    public  CoreActivityImpl(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = this.activity.getIntent();
        // Must come before getParcelableExtra, because unparcelling the Session resolves its class
        // through the extras class loader, here the one PatchUtils returns.
        intent.setExtrasClassLoader(PatchUtils.getSafePatchedClassLoader(this.activity.getBaseContext()));

        Session session = intent.getParcelableExtra(ARGS_TYPE);
        // Without a Session the page finishes at once and business stays null, so onDestroy skips
        // all cleanup.
        if (session == null) {
            TLog.d(TAG, "onCreate no session.");
            this.activity.finish();
            return;
        }
        this.business = Sessions.newBusiness(session);
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // On Android 9 and later the window may draw into the short-edge display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.activity.getWindow().setAttributes(lp);
        }
        FuncUtils.hideVirtualNavigation(this.activity);
        // Example: a landscape session whose activity already requests
        // SCREEN_ORIENTATION_LANDSCAPE keeps it; any other requested value, such as unspecified,
        // becomes SENSOR_LANDSCAPE, which lets the sensor pick either landscape side.
        if (session.isLandscape()) {
            if (this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // A false result finishes the activity but does not return, so the registrations below
        // still happen and onDestroy, seeing a non-null business, undoes them.
        if (!this.business.show(this.activity)) {
            this.activity.finish();
        }
        this.viewInitOnCreated();

        // 注册终止广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLOSE);
        this.terminalBroadcastReceiver = new TerminalBroadcastReceiver(this);
        // Android 13 and later take an explicit export flag for runtime receivers; exported lets
        // close broadcasts sent from other processes reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.activity.registerReceiver(this.terminalBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            this.activity.registerReceiver(this.terminalBroadcastReceiver, intentFilter);
        }

        // Slot 2 and the LifeCycle entry are removed again in onDestroy.
        AppContexts.put(2, this.activity);
        LifeCycle.put(this.business);
    }

    @Override
    public void onResume() {
        // Each resume reapplies the hidden keyboard and navigation bar before LifeCycle is told to
        // resume.
        FuncUtils.hideSoftkeyboard();
        FuncUtils.hideVirtualNavigation(this.activity);
        LifeCycle.resume(false);
    }

    @Override
    public void onPause() {
        LifeCycle.pause(false);
    }

    @Override
    public void onDestroy() {
        // Cleanup runs only when onCreate got as far as building a business, which is also the
        // only case in which the receiver was registered.
        if (this.business != null) {
            if (this.terminalBroadcastReceiver != null) {
                this.activity.unregisterReceiver(this.terminalBroadcastReceiver);
            }
            AppContexts.delete(2);
            LifeCycle.remove(this.business);
            // Passes the session's own module name so closePage's match succeeds; if a broadcast
            // already closed the page, isDestroyed turns this into a no-op.
            this.closePage(this.business.session().moduleName());
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        if (this.business != null) {
            // True only when a business exists and consumes the press; false leaves the back press
            // to the caller.
            handled = this.business.onBackPressed(this.activity);
        } else {
            handled = false;
        }
        if (handled) {
            TLog.d(TAG, "onBackPressed no finish");
        }
        return handled;
    }

    /**
     * Re-requests the session's sensor orientation after every configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 刷新屏幕方向
        this.setOrientation(this.business.session().isLandscape()
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10001 finishes the page; results for other codes are ignored.
        if (requestCode == 10001) {
            this.activity.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Runs at most once. A module that does not match leaves the page open, so a later matching
     * broadcast or the onDestroy call still closes it.
     */
    private void closePage(String module) {
        if (this.isDestroyed) {
            return;
        }
        // Without a business the page finishes and also releases the keyboard listener and
        // GRobotManager.
        if (this.business == null) {
            // 没有SessionBusiness对象时，结束掉自己并隐藏键盘
            this.activity.finish();
            FuncUtils.hideSoftkeyboard();
            NativeManager.getInstance().releaseKeyBoardListener();
            GRobotManager.onDestroy();
        } else {
            // 需要检查广播中的module跟SessionBusiness的Module是不是一致
            if (this.business.session().moduleName().equals(module)) {
                Session session = this.business.session();
                this.activity.finish();
                // Zero animations remove the exit transition, matching the no-animation launch.
                this.activity.overridePendingTransition(0, 0);
                SessionBusiness.cleanSession(session);
            } else {
                return;
            }
        }
        this.isDestroyed = true;
    }

    /**
     * Runs after business.show, so the focus settings apply to the view tree as it stands at that
     * point.
     */
    private void viewInitOnCreated() {
        FuncUtils.noFocus(this.activity);
        FuncUtils.hideVirtualNavigation(this.activity);
        this.setActivityFocusHighlight();
        JNIManager.onGRobotShow();
    }

    private void setOrientation(int orientation) {
        this.activity.setRequestedOrientation(orientation);
    }

    private void setActivityFocusHighlight() {
        setFocusHighlight(this.activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first and disables the default focus highlight on every view on
     * Android 8 and later; earlier versions still walk the tree but change nothing. Views added
     * after this call are not covered.
     */
    private void setFocusHighlight(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                group.setDefaultFocusHighlightEnabled(false);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View childAt = group.getChildAt(i);
                if (childAt instanceof ViewGroup) {
                    setFocusHighlight(childAt);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        childAt.setDefaultFocusHighlightEnabled(false);
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

}
