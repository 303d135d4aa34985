/*
 * Base activity that forwards its callbacks to an IActivityProxy created in onCreate. Each
 * callback runs the activity's own handling first and then the proxy's, except back presses, which
 * the proxy sees first.
 */
package com.tencent.grobot.api.proxy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/** An activity that runs its own lifecycle and then hands each call to its proxy. */
public abstract class ActivityWithProxy extends FragmentActivity {
    private IActivityProxy proxy;

    /** May finish the activity and return null. */
    protected abstract IActivityProxy createProxy();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createProxy runs after super.onCreate, so the base setup is already done; a null result
        // turns every later forward into a no-op.
        proxy = createProxy();
        if (proxy != null) proxy.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (proxy != null) proxy.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (proxy != null) proxy.onPause();
    }

    @Override
    protected void onDestroy() {
        // The proxy's onDestroy runs after the activity's own teardown.
        super.onDestroy();
        if (proxy != null) proxy.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when there is no proxy or the proxy returns false.
        if (proxy == null || !proxy.onBackPressed()) super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (proxy != null) proxy.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (proxy != null) proxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (proxy != null) proxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Of View.OnSystemUiVisibilityChangeListener, for the subclasses that declare it: no change. */
    public void onSystemUiVisibilityChange(int visibility) {
    }
}
