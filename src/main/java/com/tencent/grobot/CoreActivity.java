/*
 * Hosts a session's UI in a full-screen activity whose orientation is locked to the session.
 * getOpenIntent packs a Session parcelable, and onCreate reads it back to build a SessionBusiness.
 * That business draws itself into the activity and is registered with LifeCycle, which then
 * receives resume and pause. A broadcast built by getCloseIntent carries the close action and a
 * module name, and finishes the activity when the name matches its session's module. onDestroy
 * releases the receiver, the AppContexts slot and the LifeCycle entry only when a business exists,
 * because onCreate returns early without one.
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

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.LifeCycle;
import com.tencent.up.nb.core.utils.TLog;

import java.lang.ref.WeakReference;

public class CoreActivity extends FragmentActivity implements View.OnSystemUiVisibilityChangeListener {
    private static final String TAG = "CoreActivity";
    private final static String ARGS_TYPE = "args_type";
    private final static String ARGS_MODULE = "args_module";
    // Note: Keep the reference of business object to drive its life cycle.
    private SessionBusiness business = null;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; it holds the activity only
     * weakly.
     */
    private TerminalBroadcastReceiver terminalBroadcastReceiver;

    /**
     * The session travels as a Parcelable extra under ARGS_TYPE, and the no-animation flag
     * suppresses the opening transition.
     */
    public static Intent getOpenIntent(Context context, Session session) {
        Intent intent = new Intent(context, CoreActivity.class);
        intent.putExtra(ARGS_TYPE, session);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * The intent has an action but no target component, so every receiver registered for the close
     * action gets it. Each open CoreActivity compares the module name against its own session.
     */
    public static Intent getCloseIntent(Context context, String moduleName) {
        Intent intent = new Intent("com.tencent.grobot.internal.action_close");
        intent.putExtra(ARGS_MODULE, moduleName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Session session = intent.getParcelableExtra(ARGS_TYPE);
        // Without a session no business can be built, so the activity finishes at once. business
        // stays null, which makes onDestroy skip its cleanup.
        if (session == null) {
            TLog.d(TAG, "onCreate no session.");
            finish();
            return;
        }
        business = Sessions.newBusiness(session);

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
        // Orientation follows the session. A landscape session gets sensor landscape, which allows
        // either landscape direction, unless fixed landscape is already requested; portrait works
        // the same way.
        if (session.isLandscape()) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setOritation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setOritation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // A failed show only requests finish. The rest of onCreate still runs and registers the
        // receiver and contexts, and onDestroy releases them because business is non-null.
        if (!business.show(this)) {
            finish();
        }
        viewInitOnCreated();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.grobot.internal.action_close");
        terminalBroadcastReceiver = new TerminalBroadcastReceiver(this);
        // The registerReceiver overload that takes flags exists only from API 33, so older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.terminalBroadcastReceiver, filter, 2);
        } else {
            registerReceiver(this.terminalBroadcastReceiver, filter);
        }
        // Publishes this activity under slot 2 of AppContexts; onDestroy deletes the same slot.
        AppContexts.put(2, this);
        LifeCycle.put(business);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FuncUtils.hideSoftkeyboard();
        FuncUtils.hideVirtualNavigation(this);
        // Resume and pause are reported to LifeCycle, where onCreate put the business.
        LifeCycle.resume(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifeCycle.pause(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded by business because the receiver is registered only after a business exists.
        // Unregistering a receiver that was never registered throws IllegalArgumentException.
        if (business != null) {
            unregisterReceiver(this.terminalBroadcastReceiver);
            AppContexts.delete(2);
            LifeCycle.remove(business);
        }
    }

    @Override
    public void onBackPressed() {
        // The business gets the first chance to handle back. When it returns true, the activity
        // stays open and the default finish is skipped.
        if (business != null && business.onBackPressed(this)) {
            TLog.d(TAG, "onBackPressed no finish");
            return;
        }

        super.onBackPressed();
        TLog.d(TAG, "onBackPressed finish");
    }

    @Override
    public void onSystemUiVisibilityChange(int v) {
        TLog.d(TAG, "onSystemUiVisibilityChange, v=" + v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the session's sensor orientation after every configuration change.
        setOritation(business.session().isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    private void setOritation(int oritation) {
        setRequestedOrientation(oritation);
    }

    private void viewInitOnCreated() {
        FuncUtils.noFocus(this);
        FuncUtils.hideVirtualNavigation(this);
        setActivityFocusHighlight();
        JNIManager.onGRobotShow();
    }

    private void setActivityFocusHighlight() {
        ViewGroup viewGroup = (ViewGroup) (getWindow().getDecorView());
        setFocusHighlight(viewGroup);
    }

    /**
     * Walks the view tree depth first and turns off the default focus highlight on each group and
     * each leaf. The setter exists only from API 26, so on older devices the walk changes nothing.
     */
    private void setFocusHighlight(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                viewGroup.setDefaultFocusHighlightEnabled(false);
            }
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setFocusHighlight(child);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        child.setDefaultFocusHighlightEnabled(false);
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

    /**
     * Holding the activity through a WeakReference means the registered receiver alone does not
     * keep a finished activity reachable.
     */
    private static final class TerminalBroadcastReceiver extends BroadcastReceiver {

        final WeakReference<CoreActivity> actPtr;

        public TerminalBroadcastReceiver(CoreActivity act) {
            actPtr = new WeakReference<>(act);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CoreActivity act = actPtr.get();
            String action = intent.getAction();
            String module = intent.getStringExtra(ARGS_MODULE);
            if (act != null && "com.tencent.grobot.internal.action_close".equals(action)) {
                TLog.d(TAG, "receive terminal broadcast, module=" + module);
                // With no business, any close broadcast finishes the activity and also releases
                // the keyboard listener and GRobotManager. With a business, only a matching module
                // name closes it.
                if (act.business == null) {
                    act.finish();
                    FuncUtils.hideSoftkeyboard();
                    NativeManager.getInstance().releaseKeyBoardListener();
                    GRobotManager.onDestroy();
                } else {
                    Session session = act.business.session();
                    // moduleName() is the object equals is called on, so a broadcast without a
                    // module extra passes null and simply does not match.
                    if (session.moduleName().equals(module)) {
                        act.finish();
                        // Called right after finish, overridePendingTransition(0, 0) drops the
                        // exit animation, matching the no-animation open.
                        act.overridePendingTransition(0, 0);
                        SessionBusiness.cleanSession(session);
                    }
                }
            }
        }
    }
}
