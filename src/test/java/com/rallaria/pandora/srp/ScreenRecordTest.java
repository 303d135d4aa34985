/*
 * Drives the screen recorder under Robolectric from the game activity through both capture paths.
 * The system path asks for consent, binds the recording service and records from a projection the
 * test supplies. The surface path is fed by render calls. Every outcome reaches one listener as a
 * "phase,code,msg" string, and awaitAnswers collects these across threads. Other tests pin the
 * facade that forwards activity events to the live recorder, the quality table, consent reuse and
 * the native wrappers' defaults. tearDown clears written settings, the live recorder and the fake
 * disk stats.
 */
package com.rallaria.pandora.srp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Looper;
import android.view.Display;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.info.MediaInfo;
import com.rallaria.pandora.srp.media.info.VideoQuality;
import com.rallaria.pandora.srp.media.record.ScreenRecordManager;
import com.rallaria.pandora.srp.media.record.ScreenRecordService;
import com.rallaria.pandora.srp.sdk.PXAuthSdk;
import com.rallaria.pandora.srp.sdk.VulkanRTSdk;
import com.tencent.tmgp.wuxia.ApolloWuxia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    /**
     * The consent activity the recorder is expected to start for result. It is registered with the
     * package manager only in tests that want the request to resolve; an unresolvable request is
     * answered with -17 instead.
     */
    private static final ComponentName CONSENT = new ComponentName("com.android.systemui",
            "com.android.systemui.mediaprojection.permission.MediaProjectionPermissionActivity");
    /**
     * Prefix of the extras the recorder adds to the consent result; tests append names such as
     * VIDEO_BIT_RATE to read them back.
     */
    private static final String EXTRA = "com.rallaria.pandora.nsr.RecordService.EXTRA_";
    /**
     * Every settings key a test writes. tearDown sets each back to null so no value leaks into the
     * next test.
     */
    private static final int[] KEYS = {100001, 100022, 100026, 102202};

    private ApolloWuxia activity;
    /**
     * Listener answers, shared with recording threads. Its own monitor guards it and also carries
     * the wake-up for awaitAnswers.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.tencent.tmgp.wuxia", ApolloWuxia.class.getName());
        // setup() takes the game activity through create, start and resume, so later focus and
        // result calls land on a live activity.
        activity = Robolectric.buildActivity(ApolloWuxia.class, launcher).setup().get();
        // Gives the cache directory free space. Without registered stats a prepare is answered
        // with -19, as the result-code test expects.
        ShadowStatFs.registerStats(activity.getCacheDir(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        // Clears the recorder the facade routes to, so this test's recorder cannot receive the
        // next test's activity events.
        ScreenRecordAssistant.setRecorder(null);
        for (int key : KEYS) {
            UserSettings.put(key, null);
        }
        ShadowStatFs.reset();
    }

    private ScreenRecordManager recorder() {
        ScreenRecordManager recorder = new ScreenRecordManager(activity);
        // The listener may run on a recording thread. Each answer is therefore appended under the
        // list's lock, and notifyAll wakes any waiter.
        recorder.setScreenRecordListener((phase, code, msg) -> {
            synchronized (answers) {
                answers.add(phase + "," + code + "," + msg);
                answers.notifyAll();
            }
        });
        return recorder;
    }

    private List<String> awaitAnswers(int count) throws InterruptedException {
        // Ten-second deadline. If fewer answers arrive, the shorter list is returned and the
        // caller's assertEquals fails on it instead of hanging.
        long end = System.currentTimeMillis() + 10_000;
        synchronized (answers) {
            while (answers.size() < count && System.currentTimeMillis() < end) {
                // Waits at most 100 ms per round and releases the lock meanwhile so the listener
                // can add. Spurious wake-ups are harmless because the loop rechecks the count.
                answers.wait(100);
            }
            // Returns a copy, so answers arriving later cannot change a list already under
            // assertion.
            return new ArrayList<>(answers);
        }
    }

    /** The system's side of a granted capture: the projection its consent result carries. */
    private static class Projection extends IMediaProjection.Stub {
        /**
         * The last callback handed to start. Tests call its onStop to act as the system ending the
         * projection.
         */
        IMediaProjectionCallback callback;
        /**
         * Counts starts, so reuse tests can tell that the kept projection was started again
         * without a new consent.
         */
        int starts;

        @Override public void start(IMediaProjectionCallback callback) { this.callback = callback; starts++; }
        @Override public void stop() { }
        @Override public boolean canProjectAudio() { return false; }
        @Override public boolean canProjectVideo() { return true; }
        @Override public boolean canProjectSecureVideo() { return false; }
        @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
        @Override public void registerCallback(IMediaProjectionCallback callback) { }
        @Override public void unregisterCallback(IMediaProjectionCallback callback) { }
        @Override public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        @Override public int getTaskId() { return -1; }
        @Override public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) { }
        @Override public void setTaskId(int taskId) { }
        @Override public boolean isValid() { return true; }
        @Override public void notifyVirtualDisplayCreated(int displayId) { }

        /**
         * Builds the data Intent a granted consent returns: this stub's binder under the
         * platform's projection extra, for the recorder to wrap.
         */
        Intent consentResult() {
            return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", asBinder());
        }
    }

    /** What the system does when the recorder binds its service. */
    private ScreenRecordService bindableScreenService() {
        // A created service whose binder is mapped below, so the recorder's bindService connects
        // to this exact instance.
        ScreenRecordService service = Robolectric.buildService(ScreenRecordService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, ScreenRecordService.class), service.onBind(null));
        return service;
    }

    /** Prepares a system capture and returns the consent request it makes. */
    private ShadowActivity.IntentForResult askConsent(ScreenRecordManager recorder) {
        recorder.prepareRecordEnv(0);
        // Runs work the recorder posted to the main thread, so any consent request has been
        // started before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was started for result, as when a kept projection is reused.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Binds the service, grants the capture and returns the consent result the recorder was handed. */
    private Intent startSystemCapture(ScreenRecordManager recorder, Projection projection) {
        ScreenRecordService service = bindableScreenService();
        // Makes the consent intent resolvable; without it askConsent gets the -17 failure.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(CONSENT);
        ShadowActivity.IntentForResult consent = askConsent(recorder);
        assertEquals(111, consent.requestCode);
        assertEquals(CONSENT, consent.intent.getComponent());
        Intent data = projection.consentResult();
        // Hands this very Intent to the recorder. That is why the caller can later read the
        // bit-rate and path extras the recorder put into it.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, data);
        // By the time the result has been handled, the service must be in the foreground with the
        // media-projection type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.getForegroundServiceType());
        return data;
    }

    /** Size of the capture's virtual display, or null without one. */
    private Point captureSize() {
        // Display 0 is the default screen. A second display exists only while the capture's
        // virtual display is alive.
        Display[] displays = activity.getSystemService(DisplayManager.class).getDisplays();
        if (displays.length < 2) {
            return null;
        }
        Point size = new Point();
        // getRealSize gives the virtual display's full size, for example 1280 by 720 with default
        // settings.
        displays[1].getRealSize(size);
        return size;
    }

    @Test
    public void facadeHandsActivityEventsToTheLiveRecorder() {
        List<String> events = new ArrayList<>();
        // Building a protocol with the activity makes it the recorder that the activity's
        // callbacks reach; only the four overridden hooks record anything.
        new IRecorderProtocol(activity) {
            @Override public void handleActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode + " " + resultCode);
            }
            @Override public void resumeRecord() { events.add("resume"); }
            @Override public void pauseRecord() { events.add("pause"); }
            @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
                events.add("permissions " + requestCode);
            }
        };
        // Activity.RESULT_OK is -1, hence "result 111 -1" below.
        activity.onActivityResult(111, Activity.RESULT_OK, new Intent());
        // Losing focus pauses and regaining it resumes, in that order.
        activity.onWindowFocusChanged(false);
        activity.onWindowFocusChanged(true);
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        assertEquals(Arrays.asList("result 111 -1", "pause", "resume", "permissions 7"), events);

        // A newer protocol replaces the first. Its pauseRecord throws, and the focus change below
        // must absorb that or the test fails.
        new IRecorderProtocol(activity) {
            @Override public void pauseRecord() { throw new IllegalStateException("codec gone"); }
        };
        activity.onWindowFocusChanged(false);
        // With no recorder set, a focus change must do nothing rather than crash.
        ScreenRecordAssistant.setRecorder(null);
        activity.onWindowFocusChanged(false);
    }

    @Test
    public void systemCaptureRecordsAnMp4ThroughConsentAndProjection() throws Exception {
        ScreenRecordManager recorder = recorder();
        Projection projection = new Projection();
        // With default settings the capture is 1280 by 720 at 4,000,000 bit/s, started once, with
        // its file directly inside the cache directory.
        Intent data = startSystemCapture(recorder, projection);
        assertEquals(1, projection.starts);
        assertEquals(new Point(1280, 720), captureSize());
        assertEquals(4_000_000, data.getIntExtra(EXTRA + "VIDEO_BIT_RATE", 0));
        String path = data.getStringExtra(EXTRA + "VIDEO_FILE_PATH");
        // Rebuilding the path from the cache directory and the bare file name checks that the file
        // is not in a subfolder.
        assertEquals(new File(activity.getCacheDir(), new File(path).getName()).getPath(), path);

        // Gives the encoder time to write frames, so the file is not empty when stopped.
        Thread.sleep(600);
        // Plays the system ending the projection. The recorder is expected to answer 2,1006 once,
        // and the idle runs its main-thread handling.
        projection.callback.onStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("2,1006,interrupted by other recorder"), awaitAnswers(1));

        // Focus changes after the interruption must add no answers; only the stop below adds
        // "2,0,path".
        activity.onWindowFocusChanged(false);
        activity.onWindowFocusChanged(true);
        recorder.stopRecord();
        assertEquals(Arrays.asList("2,1006,interrupted by other recorder", "2,0," + path), awaitAnswers(2));
        assertTrue(new File(path).length() > 0);
        // Stop releases the virtual display, leaving only the default one.
        assertNull(captureSize());
        assertEquals(0, UserSettings.getInt(102202, -1));
        // Stop also unbinds from the recording service.
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().size() > 0);
    }

    @Test
    public void surfaceCaptureRecordsFromTheRenderThread() throws Exception {
        ScreenRecordManager recorder = recorder();
        // Type 2 is the surface path. It creates its output file in the cache directory at once,
        // with the "screen_record_2_" prefix checked just below.
        recorder.prepareRecordEnv(2);
        File[] files = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("screen_record_2_"));
        assertEquals(1, files.length);
        // Lets recording start before onPostRender pushes a frame, as the render thread would
        // after each frame.
        Thread.sleep(300);
        recorder.onPostRender();
        // Pause and resume must not end the recording; stop still yields a single success carrying
        // the file path.
        recorder.pauseRecord();
        recorder.resumeRecord();
        recorder.stopRecord();
        assertEquals(Arrays.asList("2,0," + files[0].getPath()), awaitAnswers(1));
        assertTrue(files[0].length() > 0);
    }

    @Test
    public void resultCodesAreAnsweredOnceAndNeverThrown() throws Exception {
        bindableScreenService();
        // An unlistened recorder prepares first. The assistant result below is expected to reach
        // the listened recorder created after it, which has prepared no type, hence "type is -1".
        new ScreenRecordManager(activity).prepareRecordEnv(0);
        ScreenRecordManager recorder = recorder();
        ScreenRecordAssistant.onActivityResult(111, Activity.RESULT_OK, new Intent());

        // Without disk stats the prepare is answered with -19. The stats are restored right after
        // for the later steps.
        ShadowStatFs.reset();
        recorder.prepareRecordEnv(0);
        ShadowStatFs.registerStats(activity.getCacheDir(), 100_000, 100_000, 100_000);
        // The consent activity is not registered yet, so this request cannot resolve and is
        // answered with -17.
        askConsent(recorder);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(CONSENT);
        ShadowActivity.IntentForResult consent = askConsent(recorder);
        // A cancel, then OK with no data (-7), then OK with an Intent holding no projection
        // (1003). Each result yields exactly one answer, six in all, and none throws.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());

        assertEquals(Arrays.asList("1,1003,type is -1", "1,-19,", "1,-17,",
                "1,-15,permission request cancel by user", "1,-7,", "1,1003,"), awaitAnswers(6));
    }

    @Test
    public void sizeAndBitRateFollowQualityAndOrientation() throws Exception {
        // Each row holds a quality type, width, height and bit rate. The unlisted type 9 is
        // expected to come out like type 2.
        int[][] table = {{1, 540, 960, 2_000_000}, {2, 720, 1280, 4_000_000}, {3, 1080, 1920, 8_000_000},
                {9, 720, 1280, 4_000_000}};
        for (int[] row : table) {
            VideoQuality quality = new VideoQuality(row[0]);
            // copyOfRange(row, 1, 4) keeps the row's width, height and bit rate.
            assertArrayEquals(Arrays.copyOfRange(row, 1, 4),
                    new int[] {quality.mVideoWidth, quality.mVideoHeight, MediaInfo.getBitRate(quality.mType)});
        }

        // These two settings are expected to give a 1080-wide, 1920-high capture at 8,000,000
        // bit/s, instead of the default 1280 by 720.
        UserSettings.put(100001, 3);
        UserSettings.put(100022, 1);
        ScreenRecordManager recorder = recorder();
        Intent data = startSystemCapture(recorder, new Projection());
        assertEquals(new Point(1080, 1920), captureSize());
        assertEquals(8_000_000, data.getIntExtra(EXTRA + "VIDEO_BIT_RATE", 0));
        recorder.stopRecord();
        assertEquals(1, awaitAnswers(1).size());
    }

    @Test
    public void consentIsAskedOnceWhileReuseIsOn() throws Exception {
        // With key 100026 true, the projection from the first consent is kept after stop.
        UserSettings.put(100026, true);
        ScreenRecordManager recorder = recorder();
        Projection projection = new Projection();
        startSystemCapture(recorder, projection);
        recorder.stopRecord();
        awaitAnswers(1);

        // The second prepare starts no consent activity. Instead it starts the kept projection
        // again, so starts reaches 2.
        assertNull(askConsent(recorder));
        assertEquals(2, projection.starts);
        recorder.stopRecord();
        assertEquals(2, awaitAnswers(2).size());
    }

    @Test
    public void laterSystemCaptureAsksConsentAgainAndReportsAFailedStart() throws Exception {
        UserSettings.put(100026, true);
        ScreenRecordManager recorder = recorder();
        // A surface capture comes first, so the test can check that a later system capture still
        // asks for consent with reuse on.
        recorder.prepareRecordEnv(2);
        recorder.stopRecord();
        awaitAnswers(1);
        startSystemCapture(recorder, new Projection());
        recorder.stopRecord();
        awaitAnswers(2);

        // Turning reuse off forces a new consent. An OK result whose Intent holds no projection is
        // reported as "1,1003," as the last answer.
        UserSettings.put(100026, false);
        ShadowActivity.IntentForResult consent = askConsent(recorder);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        List<String> answers = awaitAnswers(3);
        assertEquals("1,1003,", answers.get(answers.size() - 1));
    }

    @Test
    public void nativeBindingsAnswerEmptyWithoutTheirLibraries() {
        PXAuthSdk auth = PXAuthSdk.getInstance();
        // Without their native libraries the wrappers are expected to return defaults: "" for the
        // version, 0 for the key call and false for the checks. verifyDestroy and the library load
        // must not throw.
        assertEquals("", auth.getSDKVersion());
        assertEquals(0, auth.setSecretKey("key"));
        assertFalse(auth.verifyAuth());
        auth.verifyDestroy();
        VulkanRTSdk vulkan = VulkanRTSdk.getInstance();
        vulkan.systemLoadLibrary();
        assertFalse(vulkan.isSystemLoadSuccess());
    }
}
