/*
 * Loads IsolateWebViewActivityImpl by name as this activity's proxy, built with the activity; on
 * any failure it logs, finishes the activity and returns null.
 */
package com.tencent.grobot.api;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.api.proxy.ActivityWithProxy;
import com.tencent.grobot.api.proxy.IActivityProxy;

public class IsolateWebViewActivity extends ActivityWithProxy {
    private static final String TAG = "IsolateWebViewActivity";

    @Override
    protected IActivityProxy createProxy() {
        try {
            // Called first so the saved SdkInitExParams are restored and patch setup has run
            // before loadClass consults the patched class loader.
            GRobot.setActivity(this);
            Class<?> clazz = GRobot.loadClass("com.tencent.grobot.IsolateWebViewActivityImpl");
            return (IActivityProxy) clazz.getConstructor(FragmentActivity.class).newInstance(this);
        } catch (Exception e) {
            Log.e(TAG, "load class exception:", e);
        }

        finish();
        return null;
    }
}
