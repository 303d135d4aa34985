/*
 * Mirrors the activity callbacks that ActivityWithProxy forwards, with the same arguments, so an
 * implementation carries an activity's behavior without subclassing it.
 */
package com.tencent.grobot.api.proxy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** The logic of an api activity, loaded by name so that a patch can replace it. */
public interface IActivityProxy {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    /** True when the back press was consumed. */
    boolean onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
