/*
 * Checks the sign-in entry activity, reached through the manifest alias WXEntryActivity. Given a
 * response Intent, it must log the caller's certificate digest, wake the game activity with the
 * open ID and platform, and cache the returned code as plugin data. It must also start nothing
 * else and finish. The alias is resolved through the package manager, so the test builds whatever
 * class it targets.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.tencent.tmgp.wuxia.ApolloWuxia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeChatAgentActivityTest {
    @Test
    public void signInResponseWakesTheGameAndCachesTheCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An installed package with one signature gives the activity a certificate to hash; only
        // the log line's prefix is checked, not the digest.
        PackageInfo stick = new PackageInfo();
        stick.packageName = "com.syrotro.gamestick";
        stick.signatures = new Signature[]{new Signature("0a1b2c3d")};
        shadowOf(app.getPackageManager()).installPackage(stick);
        // With no listener, the response is expected to go to the game activity and the cache.
        WeChatAgentActivity.setListener(null);

        // Transaction, command type 1, code and open ID are the response fields this entry reads.
        Intent intent = new Intent().setClassName(app, "com.tencent.tmgp.wuxia.wxapi.WXEntryActivity")
                .putExtra("_wxapi_baseresp_transaction", "gamestick_launch_1")
                .putExtra("_wxapi_command_type", 1).putExtra("_wxapi_code", "c0de").putExtra("_wxapi_openid", "o1");
        // targetActivity names the real class behind the alias, which is what gets built.
        String target = app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity;
        Activity activity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).create().get();

        assertTrue(ShadowLog.getLogsForTag("WeChatAgentActivity").stream().anyMatch(l -> l.msg.startsWith("certMd5 : ")));
        Intent wakeUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApolloWuxia.class.getName(), wakeUp.getComponent().getClassName());
        assertEquals("o1", wakeUp.getStringExtra("openid"));
        assertEquals("WeChat", wakeUp.getStringExtra("platform"));
        // The code is cached as a one-field JSON object.
        assertEquals("{\"code\":\"c0de\"}", WeChatAgentActivity.pluginDataCache);
        // Exactly one activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
