/*
 * Supplies the proxy that ActivityWithProxy delegates to: CoreActivityImpl is loaded by name
 * through GRobot.loadClass, which tries the patched class loader first, and is built with this
 * activity as its FragmentActivity argument.
 */
package com.tencent.grobot.api;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.api.proxy.ActivityWithProxy;
import com.tencent.grobot.api.proxy.IActivityProxy;

public class CoreActivity extends ActivityWithProxy implements View.OnSystemUiVisibilityChangeListener {

    private static final String TAG = "CoreActivity";

    @Override
    protected IActivityProxy createProxy() {
        try {
            Class<?> clazz = GRobot.loadClass("com.tencent.grobot.CoreActivityImpl");
            return (IActivityProxy) clazz.getConstructor(FragmentActivity.class).newInstance(this);
        } catch (Exception e) {
            GRobot.printLog(Log.ERROR, TAG, "Failed to create CoreActivityImpl! " + Log.getStackTraceString(e));
            // Any failure is logged and the activity finishes, and null is then returned as the
            // proxy.
            finish();
        }

        return null;
    }
}
