/*
 * Exposes permission checks and requests to Hippy scripts. Two styles coexist. checkState and
 * requestPermission take an int, send 1 to photo storage and every other value to the microphone,
 * and resolve plain numbers. getPermission and setPermission take a numeric string, map it through
 * systemPermissions, and settle with a map holding code and permission_state. On API 23 and above,
 * setPermission leaves its promise in promiseCache under the permission name, to be settled only
 * when onRequestPermissionsResult gets a one-permission result with request code 1001.
 */
package com.tencent.grobot.nb.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.photo.SavePhotoDelegate;
import com.tencent.grobot.voice.VoiceDelegate;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyMethod;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 在鉴权状态下检测权限
 */
@HippyNativeModule(name = XYPermissionModule.CLASSNAME)
public class XYPermissionModule extends HippyNativeModuleBase {
    static final String CLASSNAME = "XYPermissionModule";

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int PERMISSION_CODE = 1001;

    /**
     * Pending setPermission promises keyed by the Android permission string. A later request for
     * the same permission replaces the entry, and entries are never removed. Because the
     * references are weak, an entry may already be cleared when the result arrives, and then
     * nothing is settled.
     */
    private final Map<String, WeakReference<Promise>> promiseCache = new HashMap<>();
    /**
     * Maps the numeric type used by getPermission and setPermission to an Android permission name;
     * get returns null for any index without a mapping.
     */
    private final SparseArray<String> systemPermissions = new SparseArray<String>(26);

    public XYPermissionModule(HippyEngineContext context) {
        super(context);
        // The same types as checkState: 0 microphone, 1 photo storage.
        systemPermissions.put(0, android.Manifest.permission.RECORD_AUDIO);
        systemPermissions.put(1, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 检查授权
     *
     * @param type 授权类型
     */
    @HippyMethod(name = "checkState")
    public void checkState(int type, Promise promise) {
        // Every type other than 1, including negative or unknown values, is treated as microphone.
        // The result is 1 or 0 from the delegate check, or 2 below API 23.
        if (type != 1) {
            promise.resolve(checkMicrophoneAuth());
        } else {
            promise.resolve(checkPhotoAuth());
        }
    }

    /**
     * 申请授权
     *
     * @param type 授权类型
     */
    @HippyMethod(name = "requestPermission")
    public void requestPermission(int type, Promise promise) {
        // Same routing as checkState; the promise resolves as soon as the request is started, not
        // when the user answers it.
        if (type != 1) {
            requestMicrophoneAuth(promise);
        } else {
            requestPhotoAuth(promise);
        }
    }

    /**
     * 应用授权设置
     */
    @HippyMethod(name = "openSetting")
    public void openSetting() {
        Context context = AppContexts.host();
        if (context != null) {
            Intent localIntent = new Intent();
            String packageName = context.getPackageName();
            // Opens the system app-details screen for this package. NEW_TASK is needed because
            // starting an activity from a context that is not an Activity requires it.
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setData(Uri.fromParts("package", packageName, null));
            context.startActivity(localIntent);
        }
    }

    /**
     * 获取所有授权
     */
    @HippyMethod(name = "getAllPermission")
    public void getAllPermission(Promise promise) {
        // Resolves code 0 plus a permission map from each permission the package declares to 0
        // when its granted flag is set and 1 when not. Rejects with code 1 when there is no host
        // context or the package lookup fails.
        HippyMap ret = new HippyMap();

        Context context = AppContexts.host();
        if (context == null) {
            ret.pushInt("code", 1);
            ret.pushString("msg", "Context is null.");
            promise.reject(ret);
            return;
        }

        String packageName = context.getPackageName();
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            HippyMap permission = new HippyMap();
            // requestedPermissions and requestedPermissionsFlags are parallel arrays, so index i
            // describes the same permission in both.
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                if ((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    permission.pushInt(packageInfo.requestedPermissions[i], 0);
                } else {
                    permission.pushInt(packageInfo.requestedPermissions[i], 1);
                }
            }
            ret.pushInt("code", 0);
            ret.pushMap("permission", permission);
            promise.resolve(ret);
        } catch (PackageManager.NameNotFoundException e) {
            ret.pushInt("code", 1);
            ret.pushString("msg", "no app info, package=" + packageName);
            promise.reject(ret);
        }
    }

    /**
     * 根据授权类型获取授权状态
     *
     * @param type 授权类型
     */
    @HippyMethod(name = "getPermission")
    public void getPermission(String type, Promise promise) {
        // Settles code 0 with permission_state 0 when granted and 1 when denied; rejects code 1
        // for a missing context, a non-numeric type or an unmapped type.
        HippyMap ret = new HippyMap();

        Context context = AppContexts.host();
        if (context == null) {
            ret.pushInt("code", 1);
            ret.pushString("msg", "Context is null.");
            promise.reject(ret);
            return;
        }

        int permissionIndex;
        try {
            // Example: "0" parses to 0 and maps to RECORD_AUDIO; "5" parses but has no mapping and
            // is rejected by the empty check below; "mic" fails parsing here.
            permissionIndex = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            ret.pushInt("code", 1);
            ret.pushString("msg", "type is invalid, type=" + type);
            promise.reject(ret);
            return;
        }

        String permission = systemPermissions.get(permissionIndex);
        if (TextUtils.isEmpty(permission)) {
            ret.pushInt("code", 1);
            ret.pushString("msg", "type is invalid, type=" + type);
            promise.reject(ret);
            return;
        }

        boolean result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;

        ret.pushInt("code", 0);
        ret.pushInt("permission_state", result ? 0 : 1);
        promise.resolve(ret);
    }

    /**
     * 设置授权。申请授权，拉起授权弹窗
     *
     * @param type 授权类型
     */
    @HippyMethod(name = "setPermission")
    public void setPermission(String type, Promise promise) {
        // Same validation as getPermission. permission_state 0 means already granted, or the API
        // is below 23, where no runtime request is made. -1 means the host context is not an
        // Activity, so no dialog can be shown.
        HippyMap ret = new HippyMap();

        Context context = AppContexts.host();
        if (context == null) {
            ret.pushInt("code", 1);
            ret.pushString("msg", "Context is null.");
            promise.reject(ret);
            return;
        }

        int permissionIndex;
        try {
            permissionIndex = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            ret.pushInt("code", 1);
            ret.pushString("msg", "type is invalid, type=" + type);
            promise.reject(ret);
            return;
        }

        String permission = systemPermissions.get(permissionIndex);
        if (TextUtils.isEmpty(permission)) {
            ret.pushInt("code", 1);
            ret.pushString("msg", "type is invalid, type=" + type);
            promise.reject(ret);
            return;
        }

        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // In this branch the promise is cached rather than settled;
                    // onRequestPermissionsResult finds it again by the permission name.
                    activity.requestPermissions(new String[]{permission}, PERMISSION_CODE);
                    promiseCache.put(permission, new WeakReference<>(promise));
                } else {
                    ret.pushInt("code", 0);
                    ret.pushInt("permission_state", 0);
                    promise.resolve(ret);
                }
            } else {
                ret.pushInt("code", 0);
                ret.pushInt("permission_state", -1);
                promise.resolve(ret);
            }
        } else {
            ret.pushInt("code", 0);
            ret.pushInt("permission_state", 0);
            promise.resolve(ret);
        }
    }

    /**
     * 检查麦克风鉴权
     */
    public int checkMicrophoneAuth() {
        Context context = AppContexts.host();
        // Below API 23 it returns 2 without asking the delegate. Otherwise it builds a new
        // delegate on each call and maps its check to 1 or 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            VoiceDelegate voiceDelegate = new VoiceDelegate(context);
            return voiceDelegate.checkVoicePermission() ? 1 : 0;
        } else {
            return 2;
        }
    }

    /**
     * 检查相册授权
     */
    public int checkPhotoAuth() {
        Context context = AppContexts.host();
        SavePhotoDelegate savePhotoDelegate = new SavePhotoDelegate(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return savePhotoDelegate.checkStoragePermission() ? 1 : 0;
        } else {
            return 2;
        }
    }

    /**
     * 请求相册授权
     */
    public void requestPhotoAuth(Promise promise) {
        // Resolves 1 right after asking the delegate to request storage permission, or 0 below API
        // 23, where no request is made; the user's answer is not reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = AppContexts.host();
            SavePhotoDelegate savePhotoDelegate = new SavePhotoDelegate(context);
            savePhotoDelegate.requestStoragePermission();

            promise.resolve(1);
            return;
        }
        promise.resolve(0);
    }

    /**
     * 打开麦克风授权
     */
    public void requestMicrophoneAuth(Promise promise) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = AppContexts.host();
            VoiceDelegate voiceDelegate = new VoiceDelegate(context);
            voiceDelegate.requestVoicePermission();

            promise.resolve(1);
            return;
        }
        promise.resolve(0);
    }

    /**
     * 处理权限回调结果
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Handles only code 1001 with exactly one permission and one result, matching the
        // single-element array setPermission sends. Granted resolves code 0 with permission_state
        // 0; denied rejects code 1. The cache entry stays in the map afterwards.
        if (requestCode == PERMISSION_CODE) {
            if (permissions.length == 1 && grantResults.length == 1) {
                HippyMap ret = new HippyMap();

                WeakReference<Promise> promiseWeakReference = promiseCache.get(permissions[0]);
                if (promiseWeakReference != null && promiseWeakReference.get() != null) {
                    Promise promise = promiseWeakReference.get();

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ret.pushInt("code", 0);
                        ret.pushInt("permission_state", 0);
                        promise.resolve(ret);
                    } else {
                        ret.pushInt("code", 1);
                        ret.pushString("msg", "setPermission failed");
                        promise.reject(ret);
                    }
                }
            }
        }
    }
}
