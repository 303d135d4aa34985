/*
 * Drives the launcher activity through Robolectric and checks what it reports to the game engine
 * and to the lifecycle observers. The EngineMessages rule captures the engine messages printed
 * during each test. The Before method resets the static init flag and the Recorder's calls, so
 * lifecycle forwarding starts from the uninitialised state. Each test builds a fresh activity with
 * setup() before it calls the static entry points, such as InitGCloud, RequestPermission or
 * GetDeepLinkParam.
 */
package com.tencent.tmgp.wuxia;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;

import com.peldavio.core.GLPlatform;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;
import com.zalneria.qsvideolib.QSVideoInterface;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Launch, lifecycle, deep links, SDK start, permissions and the Weibo result of the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class ApolloWuxiaTest {
    /**
     * Captures the engine messages of each test separately; the rule restores standard output when
     * the test ends.
     */
    @Rule public EngineMessages engine = new EngineMessages();

    /** Records what the lifecycle dispatcher hands to the observers it loaded by name. */
    public static class Recorder implements GCloudAppLifecycleObserver {
        /**
         * The list is static because the dispatcher is given only the class name and creates its
         * own instance, so the test can see what it recorded only through static fields.
         */
        static final List<String> calls = new ArrayList<>();
        static Activity created;
        /**
         * Keeps the observer from being registered again by name in later tests in this class.
         */
        static boolean added;

        public void onCreate(Activity activity, Bundle savedInstanceState) { created = activity; calls.add("onCreate"); }
        public void onStart() { calls.add("onStart"); }
        public void onResume() { calls.add("onResume"); }
        public void onPause() { calls.add("onPause"); }
        public void onStop() { calls.add("onStop"); }
        public void onDestroy() { calls.add("onDestroy"); }
        public void onRestart() { calls.add("onRestart"); }
        public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult"); }
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { calls.add("onRequestPermissionsResult"); }
    }

    @Before
    public void notInitialised() {
        // Registration happens once, before the flag is set, so the first test registers and every
        // later one skips it.
        if (!Recorder.added) GCloudAppLifecycle.Instance.addObserverByName(Recorder.class.getName());
        Recorder.added = true;
        // The field is reset by reflection so that each test begins with forwarding off, whatever
        // an earlier test did with InitGCloud.
        ReflectionHelpers.setStaticField(ApolloWuxia.class, "isGCloundInit", false);
        // The calls are cleared after registration, so each test sees only its own forwarded
        // calls.
        Recorder.calls.clear();
    }

    @Test
    public void launchRegistersScreenshotCallbackAndForwardsLifecycleOnlyAfterInitGCloud() {
        ActivityController<ApolloWuxia> controller = Robolectric.buildActivity(ApolloWuxia.class).setup();
        // Pausing and resuming before InitGCloud must forward nothing, hence the empty list below.
        controller.pause().resume();
        assertEquals(List.of(), Recorder.calls);

        // After init the expected order is the replayed onCreate and onStart, then the live
        // onPause and onStop, so earlier stages are replayed before live ones are forwarded.
        ApolloWuxia.InitGCloud();
        controller.pause().stop();
        assertEquals(List.of("onCreate", "onStart", "onPause", "onStop"), Recorder.calls);

        // the platform reports a screenshot to the callbacks registered on the activity
        Object handler = ReflectionHelpers.getField(controller.get(), "mScreenCaptureCallbackHandler");
        // The screenshot is simulated by invoking onScreenCaptured on the mObserver of the
        // activity's mScreenCaptureCallbackHandler; idling the looper lets any posted callback run
        // before the message is checked.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(handler, "mObserver"), "onScreenCaptured");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Android14_Detected"), engine.of("GamePortal.OnAndroidScreenshotDetected"));
    }

    @Test
    public void sdkStartReplaysCreateAndStartAndHandsTheActivityOn() {
        ApolloWuxia activity = Robolectric.buildActivity(ApolloWuxia.class).setup().get();

        // InitGCloud runs first, then InitPeldaVio, on an activity that is already resumed.
        ApolloWuxia.InitGCloud();
        ApolloWuxia.InitPeldaVio();

        // Only create and start are expected to be replayed, not resume, and the onCreate call
        // must carry this very activity.
        assertEquals(List.of("onCreate", "onStart"), Recorder.calls);
        assertSame(activity, Recorder.created);
        assertSame(activity, GLPlatform.getActivityCur());
    }

    @Test
    public void deepLinkArrivingWhileRunningReachesTheGame() {
        // Both the custom scheme and the https host must resolve to ApolloWuxia through the
        // manifest's filters for the app's package.
        for (String link : new String[] {"wuxialink://game/x", "https://wuxia.example.com/x"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage("com.tencent.tmgp.wuxia");
            assertEquals(ApolloWuxia.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(view, 0).activityInfo.name);
        }
        ActivityController<ApolloWuxia> controller = Robolectric.buildActivity(ApolloWuxia.class).setup();

        // The link arrives through onNewIntent on a running activity, not at launch.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wuxia.example.com/event/open?id=7&n=a%20b#top")));

        // Scheme and host are dropped and the rest stays encoded: the link in this test gives
        // "/event/open?id=7&n=a%20b#top", sent to the engine and also stored.
        assertEquals(List.of("/event/open?id=7&n=a%20b#top"), engine.of("GamePortal.PassDeepLinkParamToUnity"));
        assertEquals("/event/open?id=7&n=a%20b#top", ApolloWuxia.GetDeepLinkParam());
    }

    @Test
    public void deepLinkParsingKeepsPathQueryAndFragmentOfOwnSchemesOnly() {
        ActivityController<ApolloWuxia> controller = Robolectric.buildActivity(ApolloWuxia.class).setup();
        String[][] cases = {
                {"wuxialink://game/a/b", "/a/b"},
                {"wuxialink://game?x=1", "?x=1"},
                {"wuxialink://game/p#frag", "/p#frag"},
                {"http://wuxia.example.com/a?x=1", ""},
                {"relative/path", ""},
        };
        for (String[] c : cases) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
            // The link is passed as the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], ApolloWuxia.GetDeepLinkParam());
        }
        // A non-VIEW intent resets the stored parameter to "", so the last link from the loop does
        // not survive.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("", ApolloWuxia.GetDeepLinkParam());
    }

    @Test
    public void requestPermissionAsksOnlyWhatIsMissingAndReportsEachResult() {
        ApolloWuxia activity = Robolectric.buildActivity(ApolloWuxia.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // RECORD_AUDIO is granted up front, so the first request below must not reach the system
        // and no request is recorded.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        ApolloWuxia.RequestPermission(Manifest.permission.RECORD_AUDIO);
        assertNull(shadow.getLastRequestedPermission());
        ApolloWuxia.RequestPermission(Manifest.permission.READ_PHONE_STATE);
        // Only the missing permission is requested, with request code 0x378.
        assertEquals(0x378, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, shadow.getLastRequestedPermission().requestedPermissions);

        // One result under 0x378 carries a granted and a denied entry; the later result under code
        // 5 adds nothing to either list below.
        activity.onRequestPermissionsResult(0x378, new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA},
                new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        activity.onRequestPermissionsResult(5, new String[] {Manifest.permission.CAMERA}, new int[] {PERMISSION_GRANTED});

        // Each permission is reported with a suffix: _1 for granted and _2 for denied, in the
        // order of the result arrays.
        assertEquals(List.of("android.permission.READ_PHONE_STATE_1", "android.permission.CAMERA_2"), engine.of("PermissionManager.JniCallback"));
        // This target receives only the granted READ_PHONE_STATE entry from the same result.
        assertEquals(List.of("android.permission.READ_PHONE_STATE_1"), engine.of("PolicyConfirmPanel.ReqPermissionDone"));
    }

    @Test
    public void permissionStatusIsGrantedRationaleOrDenied() {
        ApolloWuxia activity = Robolectric.buildActivity(ApolloWuxia.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        // The status codes are 1 for granted, 2 for not granted with a rationale to show, and 0
        // for not granted with no rationale.
        assertEquals(1, activity.GetPermissionStatus(Manifest.permission.RECORD_AUDIO));
        assertEquals(2, activity.GetPermissionStatus(Manifest.permission.CAMERA));
        assertEquals(0, activity.GetPermissionStatus(Manifest.permission.READ_PHONE_STATE));
    }

    /** The system's answer to a process memory query, which Robolectric does not give. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 3;
            info.nativePss = 5;
            info.otherPss = 7;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Test
    @Config(shadows = ProcessMemory.class)
    public void qsAuthorityRequestsAndMemoryFiguresAnswerTheGame() {
        ApolloWuxia activity = Robolectric.buildActivity(ApolloWuxia.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // Sound uses result code 1001 and picture uses 1002; the 1001 result comes with an empty
        // grant array even though RECORD_AUDIO is granted.
        QSVideoInterface.QSStartSoundAuthority_Phone();
        activity.onRequestPermissionsResult(1001, new String[] {Manifest.permission.RECORD_AUDIO}, new int[0]);
        // A granted 1002 result arrives before any picture request was made.
        activity.onRequestPermissionsResult(1002, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PERMISSION_GRANTED});
        QSVideoInterface.QSStartPicAuthority_Phone();
        // The picture request asks only for WRITE_EXTERNAL_STORAGE.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // refused with "don't ask again": the settings dialog, declined here
        activity.onRequestPermissionsResult(1002, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both lists are checked in order; the picture list matches the granted 1002 result and
        // then the declined settings dialog.
        assertEquals(List.of("1", "0"), engine.of("GamePortal.Global_QSStartSoundAuthority_Phone_CallBack"));
        assertEquals(List.of("1", "0"), engine.of("GamePortal.Global_QSStartPicAuthority_Phone_CallBack"));
        // The total is the sum of the three parts: 3 + 5 + 7 = 15.
        assertArrayEquals(new int[] {3, 5, 7, 15}, new int[] {QSVideoInterface.QSGetDalvikPss(),
                QSVideoInterface.QSGetNativePss(), QSVideoInterface.QSGetOtherPss(), QSVideoInterface.QSGetTotalPss()});
    }

    @Test
    public void qsAuthorityAsksTheSystemFirstAndOffersTheSettingsOnceRefusedForGood() {
        ApolloWuxia activity = Robolectric.buildActivity(ApolloWuxia.class).setup().get();
        String[] sound = {Manifest.permission.RECORD_AUDIO};

        // The first call asks the system and shows no dialog of its own.
        QSVideoInterface.QSStartSoundAuthority_Phone();
        assertArrayEquals(sound, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        // While a rationale can still be shown, a denial brings no settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        activity.onRequestPermissionsResult(1001, sound, new int[] {PERMISSION_DENIED});
        assertNull(ShadowDialog.getLatestDialog());
        // With no rationale left, the denial counts as final and the settings dialog appears;
        // pressing positive opens the app's details screen.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        activity.onRequestPermissionsResult(1001, sound, new int[] {PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Across the two denials and the dialog, exactly one "0" is reported.
        assertEquals(List.of("0"), engine.of("GamePortal.Global_QSStartSoundAuthority_Phone_CallBack"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this package through a "package:" URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void weiboResultCodesBecomeShareOutcomes() {
        ApolloWuxia activity = Robolectric.buildActivity(ApolloWuxia.class).setup().get();
        // Codes 0, 1 and 2 map to success, cancel and failed; code 9 and the null intent below add
        // nothing, so the list has just three entries.
        for (int code : new int[] {0, 1, 2, 9}) {
            activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", code));
        }
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(List.of("success", "cancel", "failed"), engine.of("GamePortal.OnWbShareCallback"));
    }
}
