/*
 * Serves as the game's main Unity activity and as a bridge of methods that the Unity side calls.
 * Results go back through UnityPlayer.UnitySendMessage, mostly to the GamePortal object. onCreate
 * stores the activity and its saved bundle in static fields, and the static bridge methods (GCloud
 * and PeldaVio setup, Xhs sharing, clipboard, progress notifications) read those fields, so they
 * must run after it. InitGCloud sets isGCloundInit, and from then on the lifecycle overrides
 * forward each event to GCloudAppLifecycle. Deep-link data is parsed at launch and on every new
 * intent into one static string that Unity can pull or be sent.
 */
package com.tencent.tmgp.wuxia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.peldavio.core.GLPlatform;
import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.zalneria.QSAudioListener;
import com.zalneria.qsvideolib.QSVideoInterface;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.gcloud.permissionmanager.PermissionManager;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.unity3d.player.UnityPlayer;
import com.rallaria.pandora.srp.ScreenRecordAssistant;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class ApolloWuxia extends com.unity3d.player.UnityPlayerActivity implements WbShareCallback {
    /**
     * Request code used for in-game permission requests; onRequestPermissionsResult reports
     * results back to Unity only for this code.
     */
    private static final int PermissionRequestCode = 0x378;

    public static final String LOG_TAG = "ApolloWuxia";

    /**
     * Holds the progress notification created by StartQSNotify. It is null before the first start
     * and after QSNotifyStopNotify, and the update, progress and clear helpers do nothing while it
     * is null.
     */
    private static QSUpdateNotify updateNotify;

    /**
     * Set in onCreate and read by every static bridge method, which therefore cannot run before
     * the activity is created.
     */
    static private Activity curActivity;
    /**
     * Saved-state bundle from onCreate, replayed to GCloudAppLifecycle.onCreate when InitGCloud
     * runs later.
     */
    static private Bundle curBundle;

    /**
     * Kept as a plain Object and cast back to ScreenCaptureCallback only on Android 14 and above,
     * where onCreate creates and registers it.
     */
    static private Object screenCaptureCallback;

    /**
     * Becomes true only at the end of InitGCloud. Every lifecycle override checks it before
     * forwarding to GCloudAppLifecycle, so no events reach the observers before setup.
     */
    private static boolean isGCloundInit = false;

    private com.zalneria.QSAudioListener listener;
    /**
     * Path plus optional query and fragment of the latest supported deep link, or an empty string
     * when there is none. It is rewritten by handleDeepLink on launch and on every new intent.
     */
    private static String deepLinkPath;

    /**
     * Loads a native library by name, first through PluginUtils.loadLibrary found by reflection.
     * If the class or method is missing, or the call throws, it falls back to System.loadLibrary.
     */
    public static void loadPluginByReflection(String libName) {
        try {
            Class<?> Pluginhelper = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method m = Pluginhelper.getDeclaredMethod("loadLibrary", String.class);
            // loadLibrary is invoked as a static method, so the Class object passed as the
            // receiver is ignored by reflection.
            m.invoke(Pluginhelper, libName);
        } catch (Exception e) {
            e.printStackTrace();
            try{
                System.loadLibrary(libName);
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }

    }

    /**
     * Asks the system only for the permissions not yet granted. A null activity or list, or a list
     * where every entry is null or already granted, sends no request at all.
     */
    private static void RequestPermission(Activity context, List<String> permissions, int arcId) {
        if (context == null) {
            return;
        }

        if (null == permissions) {
            return;
        }

        List<String> requestList = new ArrayList<String>();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (null == permission) {
                continue;
            }

            // The check uses the application context, while the request below must use the
            // Activity because it shows the system dialog.
            int hasPermission = ContextCompat.checkSelfPermission(context.getApplicationContext(), permission);
            if (PackageManager.PERMISSION_GRANTED == hasPermission) {
                continue;
            }

            requestList.add(permission);
        }

        // requestPermissions is called only when something is missing, so
        // onRequestPermissionsResult fires only for a non-empty request.
        if (requestList.size() > 0) {
            ActivityCompat.requestPermissions(context, requestList.toArray(new String[requestList.size()]), arcId);
        }
    }

    /**
     * Returns the game's three-state code for one permission: 1 granted, 0 not granted, 2 not
     * granted but the system advises showing a rationale. Below API 23 permissions are granted at
     * install, so the answer is always 1.
     */
    public int GetPermissionStatus(String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 如果 API level 是大于等于 23(Android 6.0) 时
            // 判断是否具有权限
            if (ContextCompat.checkSelfPermission(this, name)
                    != PackageManager.PERMISSION_GRANTED) {
                // 2: 需要向用户说明申请理由; 0: 未授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, name)) {
                    return 2;
                }
                return 0;
            } else {
                return 1;
            }
        } else { // 如果 API level 是小于 23 时，就自动获取权限
            return 1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result is forwarded to each of the four plugin handlers before the game's own
        // handling, whatever the request code, so each plugin can filter its own codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QSVideoInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ScreenRecordAssistant.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionRequestCode: {
                for (int i = 0; i < permissions.length; i++) {
                    // Example: a denied CAMERA request yields "android.permission.CAMERA_2", and a
                    // granted one ends in "_1".
                    int iGrant = grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 2; //符合游戏内申请定义,1授权;2未授权
                    String strMsg = permissions[i] + "_" + iGrant;
                    UnityPlayer.UnitySendMessage("PermissionManager", "JniCallback", strMsg);

                    // READ_PHONE_STATE is also reported to the policy confirmation panel, which
                    // waits for this specific permission's outcome.
                    if (Objects.equals(permissions[i], "android.permission.READ_PHONE_STATE")) {
                        UnityPlayer.UnitySendMessage("PolicyConfirmPanel", "ReqPermissionDone", strMsg);
                    }
                }
            }
        }
    }

    //插件化GCloudSDK中动态申请权限
    private static void GCloudSDKRequestDynamicPermissions() {
        // The list is built empty here, so RequestPermission finds nothing to ask for and returns
        // without a system request.
        List<String> permissionsNew = new ArrayList<>();
        RequestPermission(curActivity, permissionsNew, PermissionRequestCode);
    }

    //游戏内权限申请,单个调用
    public static void RequestPermission(String permission){
        // Wraps one permission name from the game in a list so it goes through the same filtering
        // and request code 0x378. Its result comes back through onRequestPermissionsResult.
        List<String> permissionsNew = new ArrayList<>();
        permissionsNew.add(permission);
        RequestPermission(curActivity, permissionsNew, PermissionRequestCode);
    }

    /**
     * Sets up the GCloud plugin stack after the activity already exists. It loads the native
     * libraries, registers lifecycle observers by class name, then replays onCreate and onStart so
     * observers registered late still see those events. Requires curActivity to be set.
     */
    public static void InitGCloud() {
        // Load so
        loadPluginByReflection("PluginCrosCurl");
        loadPluginByReflection("MinoMex");
        loadPluginByReflection("GPM");
        loadPluginByReflection("tgpa");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("GPelroNix");
        loadPluginByReflection("MSDKPIXCore");
        loadPluginByReflection("MSDKUnityAdapter");
        loadPluginByReflection("tersafe");
        loadPluginByReflection("HttpDnsPlugin");
        loadPluginByReflection("grobot");
        loadPluginByReflection("permission_manager");

        // 增加 APP 生命周期回调
        GCloudAppLifecycle.Instance.addObserverByName("com.minomex.tdm.gcloud.lifecycle.PluginReportLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        GCloudAppLifecycle.Instance.addObserverByName("com.syrotro.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.grobot.gcloud.GRobotLifecycleListener");

        // 插件化GCloudSDK中动态申请权限
        GCloudSDKRequestDynamicPermissions();

        // 激活所有观察者，每 Activity 只需调用1次
        GCloudAppLifecycle.Instance.onCreate(curActivity, curBundle);

        // 激活所有观察者，每 Activity 调用1次
        GCloudAppLifecycle.Instance.onStart();

        PermissionManager.Instance.Init(curActivity);

        //Android端私有的GME初始化
        GCloudVoiceEngine.getInstance().init(curActivity.getApplicationContext(), curActivity);
        // Set last, so lifecycle events that arrive while setup is still running are not forwarded
        // to half-initialised observers.
        isGCloundInit = true;
    }

    /**
     * 初始化 PeldaVio 引擎
     */
    public static void InitPeldaVio() {
        // Both calls receive the stored activity, so this must run after onCreate.
        GLPlatform.initialize(curActivity);
        GLPlatform.setActivityCur(curActivity);
    }

    /**
     * Registers the Xhs share SDK and its share-result callback, and reports the registration
     * outcome to GamePortal.OnXhsShareSdkRegister as JSON. An app key and log flag set in the
     * manifest meta-data take priority over the arguments.
     */
    public static void InitXhsShareSdk(String appKey, boolean enableLog) {
        try {
            // If the application has no meta-data, metaData is null and the getString call throws.
            // The catch logs this and keeps the arguments passed in.
            Bundle metaData = curActivity.getPackageManager().getApplicationInfo(curActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            appKey = metaData.getString("XhsShareSdk.AppKey", appKey);
            enableLog = metaData.getBoolean("XhsShareSdk.EnableLog", enableLog);
        } catch (Exception e) {
            Log.e(LOG_TAG, "InitXhsShareSdk", e);
        }

        XhsShareGlobalConfig config = new XhsShareGlobalConfig();
        // Uses the same FileProvider authority as FileToContentUri and SendFile, so the SDK can
        // read the game's shared files. Cached share data is cleared when a share completes.
        config.setEnableLog(enableLog).setClearCacheWhenShareComplete(true).setFileProviderAuthority(ReplayFileProvider.AUTHORITY);
        XhsShareSdk.registerApp(curActivity, appKey, config, new XhsShareRegisterCallback() {
            @Override
            public void onSuccess() {
                try {
                    JSONObject root = new JSONObject();
                    // A successful registration is reported as {"errorCode":0,"errorMessage":""},
                    // so the Unity side can treat a zero errorCode as success in both callbacks.
                    root.put("errorCode", 0);
                    root.put("errorMessage", "");
                    String result = root.toString();
                    Log.i(LOG_TAG, "InitXhsShareSdk Success " + result);
                    UnityPlayer.UnitySendMessage("GamePortal", "OnXhsShareSdkRegister", result);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "InitXhsShareSdk", e);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception exception) {
                try {
                    JSONObject root = new JSONObject();
                    root.put("errorCode", errorCode);
                    root.put("errorMessage", errorMessage);
                    // JSONObject.NULL is stored instead of a Java null so the "exception" key is
                    // still written.
                    root.put("exception", exception != null ? exception.getMessage() : JSONObject.NULL);
                    String result = root.toString();
                    Log.e(LOG_TAG, "InitXhsShareSdk " + result);
                    UnityPlayer.UnitySendMessage("GamePortal", "OnXhsShareSdkRegister", result);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "InitXhsShareSdk", e);
                }
            }
        });

        // Share outcomes go to GamePortal.OnXhsShareSdkCallback with the session id, so Unity can
        // match them to the id returned by ShareXhsNoteImage or ShareXhsNoteVideo.
        XhsShareSdk.setShareCallback(new XhsShareCallback() {
            @Override
            public void onSuccess(String sessionId) {
                try {
                    JSONObject root = new JSONObject();
                    root.put("sessionId", sessionId);
                    root.put("errorCode", 0);

                    String result = root.toString();
                    Log.i(LOG_TAG, "OnXhsShareSdkCallback " + result);
                    UnityPlayer.UnitySendMessage("GamePortal", "OnXhsShareSdkCallback", result);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "OnXhsShareSdkCallback", e);
                }
            }

            @Override
            @Deprecated
            public void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable) {

            }

            @Override
            public void onError2(String sessionId, int errorCode, @Deprecated int subErrorCode, String errorMessage, Throwable throwable) {
                try {
                    JSONObject root = new JSONObject();
                    root.put("sessionId", sessionId);
                    root.put("errorCode", errorCode);
                    root.put("errorMessage", errorMessage);
                    root.put("throwable", throwable);

                    String result = root.toString();
                    Log.e(LOG_TAG, "OnXhsShareSdkCallback " + result);
                    UnityPlayer.UnitySendMessage("GamePortal", "OnXhsShareSdkCallback", result);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "OnXhsShareSdkCallback", e);
                }
            }
        });
    }

    /**
     * Shares an image note and returns the SDK session id. contents holds image file paths
     * separated by newlines, and any path with no file on disk is skipped.
     */
    public static String ShareXhsNoteImage(String title, String content, String contents) {
        if (title == null) title = "";
        if (content == null) content = "";
        // Null arguments become empty strings. An empty contents splits to one empty path, which
        // does not exist, so the note then has no images.
        if (contents == null) contents = "";

        List<XhsImageResourceBean> resourceList = new ArrayList<>();
        for (String path : contents.split("\n")) {
            if (new File(path).exists())
            {
                resourceList.add(XhsImageResourceBean.fromUrl(path));
            }
        }

        XhsNote note = new XhsNote().setTitle(title).setContent(content).setImageInfo(new XhsImageInfo(resourceList));
        String Session = XhsShareSdk.shareNote(curActivity, note);

        Log.i(LOG_TAG, "ShareXhsNoteImage Session:" + Session + " " + note.toString());
        return Session;
    }

    /**
     * Shares a video note and returns the SDK session id. The video path is passed on as given,
     * while a cover path with no file on disk is replaced by null.
     */
    public static String ShareXhsNoteVideo(String title, String content, String video, String cover) {
        if (title == null) title = "";
        if (content == null) content = "";
        if (video == null) video = "";
        if (cover == null) cover = "";

        XhsVideoResourceBean videoResBean = XhsVideoResourceBean.fromUrl(video);
        XhsImageResourceBean coverResBean = new File(cover).exists() ? XhsImageResourceBean.fromUrl(cover) : null;

        XhsNote note = new XhsNote().setTitle(title).setContent(content).setVideoInfo(new XhsVideoInfo(videoResBean, coverResBean));
        String Session = XhsShareSdk.shareNote(curActivity, note);

        Log.i(LOG_TAG, "ShareXhsNoteVideo Session:" + Session + " " + note.toString());
        return Session;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static fields are set right after super.onCreate, and every static bridge method
        // later reads them.
        super.onCreate(savedInstanceState);
        curActivity = this;
        curBundle = savedInstanceState;

        NotchScreenAdapter.SetContext(getApplicationContext());
        NotchScreenAdapter.SetActivity(this);
        // Notch detection runs after the context and activity are handed to NotchScreenAdapter,
        // which it needs for the check.
        NotchScreenAdapter.CheckNotchScreenAboveAPI28(this);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // setShowWhenLocked exists only from API 27, hence the version guard. Passing false
            // keeps the game from showing over the lock screen.
            setShowWhenLocked(false);
        }

        //获取启动时的DeepLink信息
        Intent intent = getIntent();
        // Parses the launch intent here, while Unity picks the result up later through
        // PassDeepLinkParamToUnity or GetDeepLinkParam.
        handleDeepLink(intent);

        // registerScreenCaptureCallback exists only from API 34. On older versions no screenshot
        // notice reaches Unity from this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { //在Android14以上注册截图回调
            screenCaptureCallback = new ScreenCaptureCallback() {
                @Override
                public void onScreenCaptured() {
                    UnityPlayer.UnitySendMessage("GamePortal", "OnAndroidScreenshotDetected", "Android14_Detected");
                }
            };
            curActivity.registerScreenCaptureCallback(curActivity.getMainExecutor(), (ScreenCaptureCallback)screenCaptureCallback);
        }
    }

    /**
     * Reduces a launch or new intent to the part of its data URI after the host. The scheme must
     * be https or wuxialink, otherwise the stored value is reset to an empty string.
     */
    private void handleDeepLink(Intent intent) {
        if (intent == null) {
            Log.d("DeepLink", "intent is null");
            deepLinkPath = "";
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            Log.d("DeepLink", "uri is null");
            deepLinkPath = "";
            return;
        }

        String scheme = uri.getScheme();
        if (scheme == null) {
            Log.d("DeepLink", "unsupoorted uri");
            deepLinkPath = "";
            return;
        }

        if (!scheme.equals("https") && !scheme.equals("wuxialink")) {
            Log.d("DeepLink", "unsupoorted uri");
            deepLinkPath = "";
            return;
        }

        String host = uri.getHost();
        deepLinkPath = uri.getPath();
        Log.d("DeepLink", String.format("uri path: %s", deepLinkPath));
        // The encoded forms are used, so percent-escapes in the query and fragment reach Unity
        // unchanged.
        String uriQuery = uri.getEncodedQuery();
        if (uriQuery != null) {
            deepLinkPath += "?" + uriQuery;
        }

        String uriFragment = uri.getEncodedFragment();
        if (uriFragment != null) {
            deepLinkPath += "#" + uriFragment;
        }

        Log.d("DeepLink", String.format("uri target: %s", deepLinkPath));
    }

    /**
     * Pushes the stored deep link to GamePortal. onNewIntent calls it straight after re-parsing,
     * and Unity can also call it to pull the launch link.
     */
    public static void PassDeepLinkParamToUnity() {
        Log.d("DeepLink", "unity call java");
        UnityPlayer.UnitySendMessage("GamePortal", "PassDeepLinkParamToUnity", deepLinkPath);
    }

    /**
     * Returns the current deep link directly for callers that want a return value instead of a
     * message. It is empty when no supported link was received.
     */
    public static String GetDeepLinkParam() {
        Log.d("DeepLink", "unity call java 2");
        return deepLinkPath;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Unity is notified with an empty payload, and any exception is printed instead of
            // escaping the configuration-change callback.
            UnityPlayer.UnitySendMessage("GamePortal", "OnAndroidConfigurationChanged", "");
        } catch ( Exception e ) { e.printStackTrace(); }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * The empty body drops every orientation request made on this activity, including the calls in
     * onResume.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Because setRequestedOrientation here has an empty body, getRequestedOrientation keeps
        // whatever the manifest or the base class set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            Log.d("onResume", "setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)");
        }
        super.onResume();
        // Forwarded only after InitGCloud has run; before that the observers are not yet
        // registered.
        if (isGCloundInit) {
            GCloudAppLifecycle.Instance.onResume();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Log.d("onResume", "setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Tells ScreenRecordAssistant that recording can proceed once the activity is fully
        // resumed; focus changes below switch it on and off again.
        ScreenRecordAssistant.onRecorderTrigger(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ScreenRecordAssistant.onRecorderTrigger(hasFocus);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isGCloundInit) {
            GCloudAppLifecycle.Instance.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isGCloundInit) {
            GCloudAppLifecycle.Instance.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isGCloundInit) {
            GCloudAppLifecycle.Instance.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (isGCloundInit) {
            GCloudAppLifecycle.Instance.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isGCloundInit) {
            GCloudAppLifecycle.Instance.onNewIntent(intent);
        }
        // A new link replaces the stored one, or clears it if the intent has none, and is sent to
        // Unity at once because the game is already running.
        handleDeepLink(intent);
        PassDeepLinkParamToUnity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isGCloundInit) {
            GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
        }

        // The Weibo share result is read from the returned data for every request code. Intents
        // without the Weibo extra cause no callback.
        onWbShareCallback(data);
        ScreenRecordAssistant.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取手机电量
     */
    public static int GetBatteryLevel(Activity act) {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = act.registerReceiver(null, filter);
            return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 手机是否在充电
     */
    public static boolean GetBatteryChargingState(Activity act) {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = act.registerReceiver(null, filter);

            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            // A full battery counts as charging, so a phone left plugged in at 100% reports true.
            return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (Exception e) {
            return false;
        }
    }

    public void TakePhoto() {
        Context context = this;
        Intent intent = new Intent(context, PhotoView.class);
        startActivity(intent);
    }
    //Android默认人脸检测
    public String FaceDetect(String base64) {

        String result = "";
        Log.d("Face Detect", "Begin！");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // FaceDetector works only on RGB_565 bitmaps, so the image is decoded straight into that
        // format.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        byte[] byteArr = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, options);
        if (bitmap == null) {
            Log.d("Face Detect", "decode image failed！");
            return "";
        }

        Log.d("Face Detect", "decode image finish！");

        int imgwidth = bitmap.getWidth();
        Log.d("Face Detect", String.format(Locale.ENGLISH,"face width : %d",imgwidth));

        //图片希望没有裁切，所以输入的图片高也是原始图的高，而没有进行等高缩放或者等比例缩放。
        int imgheight = bitmap.getHeight();
        Log.d("Face Detect", String.format(Locale.ENGLISH,"face height : %d",imgheight));

        final int checknum = 10;  // 希望检测到的人脸数最大为10人
        FaceDetector.Face[] facearray = new FaceDetector.Face[checknum];
        FaceDetector facedetector = new FaceDetector(imgwidth,imgheight,checknum);

        // realcheck number  实际检测到的人脸数目
        int realface = facedetector.findFaces(bitmap,facearray);  // 开始人脸检测
        Log.d("Face Detect", String.format(Locale.ENGLISH,"face num : %d",realface));
        // Only the first face is reported, even when several are found.
        if(realface >= 1){
            FaceDetector.Face face = facearray[0];
            PointF pointerface = new PointF();            // 点
            face.getMidPoint(pointerface);              // 记录中间两眼的坐标点
            float dface = face.eyesDistance();            // 记录双眼距离
            Log.d("Face Detect", "end success！");
            // The face box is taken as four eye-distances on each side. For example, an eye
            // distance of 30 px gives SizeX and SizeY of 120.
            result = String.format(Locale.ENGLISH,"CenterX: %f, CenterY: %f, SizeX: %f, SizeY %f", pointerface.x, pointerface.y, dface * 4,dface * 4);
        } else {
            Log.d("Face Detect", "end failed！");
        }

        return result;
    }

    /**
     * 获取磁盘剩余空间
     */
    public long GetFreeDiskSpace(String path)
    {
        long disklength = 0;
        try {
            StatFs diskStats = new StatFs(path);
            disklength = diskStats.getAvailableBytes();
        }
        catch (Throwable e) {
            Log.d("GetDiskSpace", "Error : " + e.toString());
            return 0;
        }

        return disklength;
    }

    /**
     * 获取IMSI
     * @param context
     * @return
     */
    public static String GetIMSI(Context context) {
        String strResult = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            strResult = telephonyManager.getSubscriberId();
            if ( strResult == null ) {
                strResult = "";
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
            strResult = "";
        }
        return strResult;
    }

    /**
     * 获取IMEI
     * @param context
     * @return
     */
    public final static String GetIMEI(Context context)  {
        String strResult = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            strResult = telephonyManager.getDeviceId();
            if ( strResult == null ) {
                strResult = "";
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
            strResult = "";
        }
        return strResult;
    }

    public String FileToContentUri(String targetFilePath) {
        Uri targetFileUri;
        try {
            File targetFile = new File(targetFilePath);

            targetFileUri = androidx.core.content.FileProvider.getUriForFile(this, ReplayFileProvider.AUTHORITY, targetFile);
            return targetFileUri.toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, "FileToContentUri", e);
        }

        return "";
    }

    /**
     * Opens the system chooser to send one file as a generic binary stream, granting read access
     * to the receiver. If the file does not exist, no chooser is shown and the method still
     * returns true. False means an exception was thrown.
     */
    public boolean SendFile(String targetFilePath) {

        try {
            File targetFile = new File(targetFilePath);

            if (targetFile.exists()) {
                Uri shareTarget = androidx.core.content.FileProvider.getUriForFile(this, ReplayFileProvider.AUTHORITY, targetFile);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareTarget);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("application/octet-stream");
                startActivity(Intent.createChooser(shareIntent, null));
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Copies a file into DCIM/albumName under the name fileName.extension and returns its URI
     * string. For example, ("/x/a.tmp", "shot", "PNG", "Wuxia") saves "shot.PNG" as image/png in
     * DCIM/Wuxia. Only IOException is caught, and it becomes an empty string.
     */
    public String SaveToAlbum(String path, String fileName, String extension, String albumName) {

        String saveFileName = fileName + "." + extension;

        // DCIM/test
        String savePathRelative = Environment.DIRECTORY_DCIM + File.separator + albumName;

        try {
            // From Android 10 the copy goes through MediaStore using a relative path. Older
            // versions write to the public directory directly and then ask the media scanner to
            // index the file.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                Context context = getApplicationContext();
                ContentResolver resolver = context.getContentResolver();

                Uri uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFileName);

                // The extension is matched in lower case. An unlisted one leaves mime_type unset
                // and still inserts into the image collection.
                String extensionLower = extension.toLowerCase();

                switch (extensionLower) {
                    case "png":
                        values.put("mime_type", "image/png");
                        break;
                    case "avif":
                        values.put("mime_type", "image/avif");
                        break;
                    case "heic":
                        values.put("mime_type", "image/heic");
                        break;
                    case "heif":
                        values.put("mime_type", "image/heif");
                        break;
                    case "jpg":
                    case "jpeg":
                        values.put("mime_type", "image/jpeg");
                        break;
                    case "mp4":
                    case "m4v":
                        values.put("mime_type", "video/mp4");
                        // Video extensions switch the target to the video collection; every other
                        // case keeps the image collection chosen above.
                        uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                        break;
                    default:
                        break;
                }

                values.put(MediaStore.MediaColumns.RELATIVE_PATH, savePathRelative);
                // IS_PENDING=1 keeps other apps from seeing the half-written entry. It is cleared
                // by the update after the copy finishes.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                Uri insertedUri = resolver.insert(uri, values);
                OutputStream out = resolver.openOutputStream(insertedUri);
                FileInputStream fis = new FileInputStream(path);
                byte[] buffer = new byte[1024];
                int count;
                while ((count = fis.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
                fis.close();

                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(insertedUri, values, null, null);
                return insertedUri.toString();
            }
            else {
                // 获取文件夹路径
                String dirStr = Environment.getExternalStoragePublicDirectory(savePathRelative).toString();

                File f = new File(dirStr);

                if (!f.exists()) {
                    // mkdirs' result is not checked; a failure shows up as an IOException from
                    // FileOutputStream below.
                    f.mkdirs();
                }

                // 保存在文件夹中的绝对路径
                File finalF = new File(dirStr, saveFileName);

                OutputStream out = new FileOutputStream(finalF);
                FileInputStream fis = new FileInputStream(path);
                byte[] buffer = new byte[1024];
                int count;
                while ((count = fis.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
                fis.close();

                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{finalF.getPath()}, null, null);

                // This branch returns a file: URI, while the MediaStore branch returns a content:
                // URI.
                return finalF.toURI().toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Maps the Weibo result code in the returned extras to one of three Unity callbacks. A missing
     * code reads as -1, and -1 or any other unknown value triggers nothing.
     */
    private void onWbShareCallback(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // 0: 成功; 1: 取消; 2: 失败
        int WBresponseCode = bundle.getInt("_weibo_resp_errcode", -1);
        if (WBresponseCode == 0) {
            onWbShareSuccess();
        } else if (WBresponseCode == 1) {
            onWbShareCancel();
        } else if (WBresponseCode == 2) {
            onWbShareFail();
        }
    }

    public void onWbShareSuccess() {
        UnityPlayer.UnitySendMessage("GamePortal", "OnWbShareCallback", "success");
    }

    public void onWbShareFail() {
        UnityPlayer.UnitySendMessage("GamePortal", "OnWbShareCallback", "failed");
    }

    public void onWbShareCancel() {
        UnityPlayer.UnitySendMessage("GamePortal", "OnWbShareCallback", "cancel");
    }

    /**
     * Returns the cutout safe insets as {left, top, right, bottom} in pixels. The result is null
     * below API 28, before the view is attached, or when the screen has no cutout.
     */
    public int[] GetSafeArea() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        int leftInset = displayCutout.getSafeInsetLeft();
                        int topInset = displayCutout.getSafeInsetTop();
                        int rightInset = displayCutout.getSafeInsetRight();
                        int bottomInset = displayCutout.getSafeInsetBottom();
                        return new int[] { leftInset, topInset, rightInset, bottomInset };
                    }
                }
            }
        }
        return null;
    }

    /**
     * Creates the audio listener on first use and reuses it afterwards, so repeated calls do not
     * create new listeners.
     */
    public void registerAudioReceiver()
    {
        if(listener == null)
        {
            listener = new QSAudioListener(this);
        }

        listener.registerReceiver();
    }

    /**
     * Does nothing if registerAudioReceiver was never called.
     */
    public void unregisterAudioReceiver()
    {
        if(listener != null)
        {
            listener.unregisterReceiver();
        }
    }

    /**
     * Schedules the launch intent 50 ms ahead through AlarmManager, then finishes the activity and
     * kills its own process. The alarm brings the app back in a fresh process.
     */
    public void restartApp() {
        Log.d("UnityRestartApp", "restart after 50 ms");

        // FLAG_IMMUTABLE is only defined from API 23, hence the version check; older versions pass
        // no flags.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50, intent); //50ms later reopen
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //注册推送服务
    public static void RegisterPushAdapter(String account) {
        // All push methods below forward unchanged to TpnsPushAdapter.
        TpnsPushAdapter.RegisterPushAdapter(account);
    }

    //关闭推送服务，调用关闭后将不再接收推送通知
    public static void UnregisterPushAdapter() {
        TpnsPushAdapter.UnregisterPushAdapter();
    }

    //添加帐号，绑定帐号与当前设备，方便根据帐号推送通知
    public static void SetAccountAdapter(String account) {
        TpnsPushAdapter.SetAccountAdapter(account);
    }

    //删除帐号，将帐号与当前设备解绑，不再接收推送通知
    public static void DeleteAccountAdapter(String account) {
        TpnsPushAdapter.DeleteAccountAdapter(account);
    }

    //设置标签，添加标签，方便根据标签对当前设备推送通知
    public static void SetTagAdapter(String tag) {
        TpnsPushAdapter.SetTagAdapter(tag);
    }

    //删除设置的标签
    public static void DeleteTagAdapter(String tag) {
        TpnsPushAdapter.DeleteTagAdapter(tag);
    }

    //添加本地推送通知
    public static void AddLocalNotificationAdapter(String notification) {
        TpnsPushAdapter.AddLocalNotificationAdapter(notification);
    }

    //清空或删除所有的本地推送通知
    public static void ClearLocalNotificationsAdapter() {
        TpnsPushAdapter.ClearLocalNotificationsAdapter();
    }

    /**
     * 获取devid
     */
    public static String getAndroidId(Context context)
    {
        if(context == null)
        {
            return "fail";
        }
        String result = "fail";
        try{
            String devid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if( devid == null )
            {
                devid = "null";
            }
            result = devid.toLowerCase();

        }catch (Exception e2){
            e2.printStackTrace();
        }
        return result;
    }

    /**
     * 外部跳转
     * */
    public void JumpToOtherApp(String intent_string){
        Log.d("WuXia_TO_OtherApp", "ENTER JAVA METHOD-" + intent_string);
        try
        {
            Intent intent = new Intent();
            Uri uri=Uri.parse(intent_string);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //多个task进行跳转,避免覆盖原游戏的task
            startActivity(intent);
        }catch(Exception e2){
            e2.printStackTrace();
        }
    }

    /**
     * 判断应用是否安装
     * */
    public boolean IsAppInstalled(String packageName){
        Log.d("WuXia_TO_OtherApp", "packageName: "+packageName);
        boolean result = false;
        try{
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            if(packageInfo != null){
                String mpackageName = packageInfo.packageName;
                if(packageName.equals(mpackageName)){
                    result = true;
                }
            }
        }catch(PackageManager.NameNotFoundException e1){
            return false;
        }catch(Exception e2){
            e2.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * 复制文本到剪贴板
     * @param text
     */
    public static void WriteStringToClipboard(String text){
        ClipboardManager cmb = (ClipboardManager) curActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("qs_android_clipboard", text);
        cmb.setPrimaryClip(clipData);
    }

    /**
     * 弹出进度条通知
     * @param channelDes    频道描述
     * @param progressInt   进度值
     * @param titleStr      进度条标题
     * @param detailStr     进度细节文本
     */
    public static void StartQSNotify(String channelDes, int progressInt, String titleStr, String detailStr){
        Log.d("QSUpdateNotify", "StartNotify");
        updateNotify = new QSUpdateNotify(curActivity);
        updateNotify.startProgressNotify(channelDes, progressInt, titleStr, detailStr);
        updateNotify.updateProgressData(titleStr, detailStr);
    }

    /**
     * 更新进度条文本
     * @param titleStr      进度条标题
     * @param detailStr     进度细节文本
     */
    public static void QSNotifyUpdateContent(String titleStr, String detailStr){
        if(updateNotify!=null){
            updateNotify.updateProgressData(titleStr, detailStr);
        }
    }

    /**
     * 设置进度条进度值
     * @param currentVal      进度值
     */
    public static void QSNotifySetProgressVal(int currentVal){
        if(updateNotify!=null){
            updateNotify.setProgressVal(currentVal);
        }
    }

    /**
     * 停止绘制进度条通知
     */
    public static void QSNotifyStopNotify(){
        // Stops the notification and drops the reference, so later update, progress and clear
        // calls do nothing until StartQSNotify runs again.
        Log.d("QSUpdateNotify", "StopNotify");
        if(updateNotify!=null){
            updateNotify.stopNotify();
        }
        updateNotify=null;
    }

    /**
     * 清除进度条通知
     */
    public static void QSNotifyClearNotify(){
        if(updateNotify!=null){
            updateNotify.clearNotify();
        }
    }

    public void RequestPermissionsBeforeLogin(){

    }
}
