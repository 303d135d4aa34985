/*
 * Covers the activity's device and app helpers through Robolectric: device info, photo picking,
 * face detection, audio route reports, app control, the progress notification and the
 * power-control calls. Most tests set up system state on the shadows first, then call the helper,
 * then read the result or the engine messages captured by the EngineMessages rule. Some helpers
 * are static, yet each test launches an activity first. A static progress notification keeps its
 * state between calls, so the start, update, clear and stop steps are checked in order.
 */
package com.tencent.tmgp.wuxia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.qualcomm.powersdk.PowerControl;
import com.tencent.tmgp.wuxia.android.AssetLoad;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Device info, photo pick, face detection, audio routes, app control and the progress notification. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndAppTest {
    /**
     * Captures the engine messages of each test separately.
     */
    @Rule public EngineMessages engine = new EngineMessages();

    /**
     * Each call builds a new activity through create, start and resume.
     */
    private static ApolloWuxia launch() {
        return Robolectric.buildActivity(ApolloWuxia.class).setup().get();
    }

    @Test
    public void deviceInfoComesFromTheSystem() throws Exception {
        ApolloWuxia activity = launch();
        // A sticky broadcast stays available to later lookups; the FULL status must count as
        // charging.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        // The stats are 100 blocks in total, 10 free and 8 available; the expected free space is
        // the available count times the 4096-byte block size, 8 × 4096 = 32768, not the free
        // count.
        ShadowStatFs.registerStats("/data/game", 100, 10, 8);
        // The id is stored in mixed case, and getAndroidId is expected to return it in lower case.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ABCdef12");
        PackageInfo noteApp = new PackageInfo();
        noteApp.packageName = "com.xingin.xhs";
        shadowOf(activity.getPackageManager()).installPackage(noteApp);
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);

        assertEquals(57, ApolloWuxia.GetBatteryLevel(activity));
        assertTrue(ApolloWuxia.GetBatteryChargingState(activity));
        assertEquals(8L * 4096, activity.GetFreeDiskSpace("/data/game"));
        // No subscriber or device id is available here, and both come back as "" rather than null.
        assertEquals("", ApolloWuxia.GetIMSI(activity));
        assertEquals("", ApolloWuxia.GetIMEI(activity));
        assertEquals("abcdef12", ApolloWuxia.getAndroidId(activity));
        assertNull(activity.GetSafeArea());
        assertTrue(activity.IsAppInstalled("com.xingin.xhs"));
        assertFalse(activity.IsAppInstalled("com.example.absent"));
        assertFalse(NotchScreenAdapter.isNotchScreen());
        // The property is read through the proxy, and the expected value is the SDK level the
        // tests run on.
        assertEquals("35", SystemPropertiesProxy.get(activity, "ro.build.version.sdk"));
        assertFalse(com.tencent.tmgp.wuxia.Notification.AreNotificationsEnabled(activity));

        // The asset is read from a path relative to the module, so the test must run with the
        // module root as its working directory.
        byte[] config = Files.readAllBytes(new File("src/main/assets/msdkconfig.ini").toPath());
        assertArrayEquals(config, AssetLoad.loadFile("msdkconfig.ini"));
        // The copy goes to the cache directory and must match the asset byte for byte.
        File copy = new File(activity.getCacheDir(), "msdkconfig.ini");
        AssetLoad.copyFile("msdkconfig.ini", copy.getPath());
        assertArrayEquals(config, Files.readAllBytes(copy.toPath()));
        assertTrue(AssetLoad.isFileExists("msdkconfig.ini"));
        assertFalse(AssetLoad.isFileExists("absent.txt"));
    }

    @Test
    public void takePhotoCopiesThePickToTheCacheAndCancelSendsNothing() throws Exception {
        ApolloWuxia activity = launch();
        // TakePhoto starts PhotoView rather than the picker itself.
        activity.TakePhoto();
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoView.class.getName(), start.getComponent().getClassName());

        Uri picked = Uri.parse("content://media/external/images/media/3");
        byte[] bytes = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        boolean[] closed = {false};
        // The picked image is served from memory, and its close() sets a flag so the test can
        // check that the stream is closed after copying.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes) {
            @Override public void close() { closed[0] = true; }
        });
        // PhotoView is built from the intent TakePhoto started, so it gets the same extras.
        PhotoView photo = Robolectric.buildActivity(PhotoView.class, start).setup().get();
        Intent picker = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // A successful pick returns the content URI as the result data.
        shadowOf(photo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        String path = engine.last("GamePortal.GetPhoto");
        // The copy's name starts with "qsphv" in PhotoView's cache directory; the path is the
        // message, so a failure shows it.
        assertTrue(path, path.startsWith(photo.getCacheDir().getPath() + "/qsphv"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
        assertTrue("the picked image is closed after the copy", closed[0]);
        assertTrue(photo.isFinishing());

        // A second launch from the same intent must remove older copies; its cancel must finish
        // without sending a second GetPhoto message.
        PhotoView cancelled = Robolectric.buildActivity(PhotoView.class, start).setup().get();
        shadowOf(cancelled).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(1, engine.of("GamePortal.GetPhoto").size());
        assertFalse("old copies are removed on launch", new File(path).exists());
    }

    /** The platform's face detector (native) reporting one face: eyes 25 px apart around (50, 40). */
    @Implements(FaceDetector.class)
    public static class OneFace {
        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            // One face is reported whatever the bitmap holds.
            return 1;
        }

        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int i) {
            // Face has no public setters, so its fields are written by reflection.
            ReflectionHelpers.setField(face, "mMidPointX", 50f);
            ReflectionHelpers.setField(face, "mMidPointY", 40f);
            ReflectionHelpers.setField(face, "mEyesDist", 25f);
        }
    }

    /**
     * Encodes a plain gray bitmap as Base64 PNG text, the form FaceDetect takes.
     */
    private static String png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    @Test
    @Config(shadows = OneFace.class)
    public void faceDetectGivesASquareFourEyeDistancesWide() {
        // The size is four eye distances, 4 × 25 = 100 on each axis, centred on the mid point (50,
        // 40), with six decimals; "SizeY" has no colon, as in the returned string.
        assertEquals("CenterX: 50.000000, CenterY: 40.000000, SizeX: 100.000000, SizeY 100.000000", launch().FaceDetect(png(120, 90)));
    }

    @Test
    public void faceDetectGivesEmptyForNoFaceOrNoImage() {
        ApolloWuxia activity = launch();
        // Without the OneFace shadow no face is reported for the gray image, and the result is "".
        assertEquals("", activity.FaceDetect(png(120, 90)));
        // Text that is not an image also gives "" rather than an error.
        assertEquals("", activity.FaceDetect(Base64.encodeToString("not an image".getBytes(), Base64.DEFAULT)));
    }

    @Test
    public void audioRouteChangesReachTheGameWhileRegistered() {
        ApolloWuxia activity = launch();
        // Reports are expected only between register and unregister.
        activity.registerAudioReceiver();
        // A headset plug with state 1 is reported as "headset_1", and the noisy broadcast as
        // "noisy".
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The system sends the headset state only to apps that hold BLUETOOTH_CONNECT.
        activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED),
                Manifest.permission.BLUETOOTH_CONNECT);
        // The looper is idled so the queued broadcasts are delivered before the receiver is
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering twice must not throw, and after that the unplug broadcast must not be
        // reported.
        activity.unregisterAudioReceiver();
        activity.unregisterAudioReceiver();
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The connected Bluetooth state is reported as "bluetooth_1", the same as the wired
        // "headset_1".
        assertEquals(List.of("headset_1", "noisy", "bluetooth_1"), engine.of("GamePortal.OnAudioRouteChanged"));
    }

    @Test
    public void appControlRestartsJumpsAndCopies() {
        ApolloWuxia activity = launch();
        // The link is opened as a view intent in a new task.
        activity.JumpToOtherApp("weixin://dl/chat");
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("weixin://dl/chat"), jump.getData());
        assertTrue((jump.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The text is checked as the first item of the primary clip.
        ApolloWuxia.WriteStringToClipboard("invite 42");
        assertEquals("invite 42", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        // restartApp schedules an RTC alarm that relaunches ApolloWuxia, then finishes the
        // activity and kills its own process.
        activity.restartApp();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(ApolloWuxia.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void progressNotificationIsPostedUpdatedAndCleared() {
        NotificationManager manager = launch().getSystemService(NotificationManager.class);

        // The arguments are channel, notification id 9, title and text; the notification starts
        // with a progress of 0 out of 100.
        ApolloWuxia.StartQSNotify("update", 9, "Downloading", "0 MB");
        Bundle started = shadowOf(manager).getNotification(9).extras;
        assertEquals(100, started.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(0, started.getInt(Notification.EXTRA_PROGRESS, -1));
        // The updated text and a progress of 40 must land on the same notification id 9, still out
        // of 100 and on the same channel.
        ApolloWuxia.QSNotifyUpdateContent("Downloading", "12 MB");
        ApolloWuxia.QSNotifySetProgressVal(40);
        Notification shown = shadowOf(manager).getNotification(9);
        assertEquals("12 MB", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(40, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("update", shown.getChannelId());

        // Clearing removes the posted notification.
        ApolloWuxia.QSNotifyClearNotify();
        assertEquals(0, shadowOf(manager).size());
        // After a stop, setting the progress must not post the notification again, so none is
        // shown.
        ApolloWuxia.StartQSNotify("update", 9, "Downloading", "0 MB");
        ApolloWuxia.QSNotifyStopNotify();
        ApolloWuxia.QSNotifySetProgressVal(50);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void powerControlRequestsRunThroughToTheNativeEngine() {
        launch();
        // The request targets the big CPU cores and the GPU together.
        PowerControl.DeviceSet devices = new PowerControl.DeviceSet(PowerControl.Devices.CPU_BIG);
        devices.addDevice(PowerControl.Devices.GPU);
        // The calls run in order: init, the two mode requests, the goal, then terminate.
        PowerControl.init();
        PowerControl.request_mode(PowerControl.Mode.PERF_BURST, 80, devices);
        PowerControl.request_mode(PowerControl.Mode.WINDOW, 20, 60);
        PowerControl.set_goal(30f, 60f);
        PowerControl.terminate();
        // Asking for WINDOW without its two values must throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> PowerControl.request_mode(PowerControl.Mode.WINDOW));
    }
}
