/*
 * Forwards game activity events to the assistant. Creation hands over the activity, and resume and
 * pause go through LifeCycle. Permission results go to every page package that is an
 * XYExtendPackages. Nothing is stored here; each event goes straight to its target as it arrives.
 */
package com.tencent.grobot.gcloud;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;
import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.system.LifeCycle;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nb.core.utils.GlobalUtil;

/**
 * The assistant's observer of the game activity, registered by name with the plugin layer: hands
 * the activity to GRobot, and its resume, pause and permission results to the open pages.
 */
public class GRobotLifecycleListener implements GCloudAppLifecycleObserver {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        GRobot.setActivity(activity);
    }

    @Override
    public void onResume() {
        LifeCycle.resume(true);
    }

    @Override
    public void onPause() {
        LifeCycle.pause(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every registered page package is visited, so a result reaches all XYExtendPackages
        // instances and not just the one that made the request.
        for (HippyAPIProvider item : GlobalUtil.getInstance().getHippyPackages()) {
            if (item instanceof XYExtendPackages) {
                ((XYExtendPackages) item).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
