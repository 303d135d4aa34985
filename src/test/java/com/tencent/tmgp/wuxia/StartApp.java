/*
 * Drives one launch and prints the outcome instead of asserting, so the run fails only if
 * resolving, loading or starting the activity throws.
 */
package com.tencent.tmgp.wuxia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Starts the app the way Android does: the manifest's MAIN/LAUNCHER activity is resolved and run
 * through create, start and resume, with -Dapp.uri=... as the intent's data when given. The
 * game-engine messages and the log are printed.
 * Run: mvn -q -B test -Dtest=StartApp -Dapp.uri=wuxialink://game/open?x=1
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Routes android.util.Log output to stdout so the activity's log lines show in the run
        // output.
        ShadowLog.stream = System.out;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Only the first match is used; with no launcher activity in the manifest, get(0) throws
        // IndexOutOfBoundsException.
        String name = found.get(0).activityInfo.name;
        String uri = System.getProperty("app.uri", "");
        // Without the property the intent stays MAIN with the LAUNCHER category; with it, the
        // action becomes VIEW while the category and package stay set.
        if (!uri.isEmpty()) {
            launcher.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);
        // The name came from the manifest, so Class.forName loads it from the test classpath;
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launcher).create().start().resume().get();
        // isFinishing() is true when the activity called finish() during create, start or resume.
        System.out.println("started " + name + ", resumed: " + !activity.isFinishing());
    }
}
