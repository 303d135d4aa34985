/*
 * Checks launch resolution and a cold start with a deep link. The launcher intent is first
 * resolved to ApolloWuxia. The same intent is then turned into an explicit VIEW intent with the
 * custom-scheme link and used to start the activity. The test confirms the activity reaches
 * RESUMED and stores the link's path, query and fragment. It then tears the activity down.
 */
package com.tencent.tmgp.wuxia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherIntentReachesResumeWithDeepLink() {
        // The launcher intent is limited to the app's package, so only its own manifest entry can
        // match.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.tencent.tmgp.wuxia");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ApolloWuxia.class.getName(), info.activityInfo.name);

        // The same intent becomes an explicit VIEW intent, so the link is delivered at creation
        // rather than through onNewIntent.
        intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("wuxialink://game/event/open?id=7#top"))
                .setClassName(info.activityInfo.packageName, info.activityInfo.name);
        ActivityController<ApolloWuxia> controller = Robolectric.buildActivity(ApolloWuxia.class, intent).setup();

        // The stage comes from the lifecycle monitor, so the test sees the stage the activity
        // actually reached.
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get()));
        // The host "game" is dropped and the rest, "/event/open?id=7#top", is stored.
        assertEquals("/event/open?id=7#top", ApolloWuxia.GetDeepLinkParam());
        // Driving the activity through to destroy exercises the teardown path after a deep-link
        // launch.
        controller.pause().stop().destroy();
    }
}
