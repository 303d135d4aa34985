/*
 * Prepares and applies hot patches through PatchManager, using the "cur_active_patch_path" key in
 * the "settings_grobot" preferences to pass the active patch directory between processes. init
 * fills an SdkInfo from build constants, the game parameters and device fields, and starts
 * PatchManager. The main process then clears the stored path, while other processes apply whatever
 * path is stored. applyHotfix, in the main process only, updates and applies patches and stores
 * the new active directory.
 */
package com.tencent.grobot.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.grobot.api.common.ApiLog;
import com.tencent.grobot.api.common.Utils;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.sdkfix.PatchManager;
import com.tencent.grobot.sdkfix.bean.SdkInfo;

public class SdkfixHelper {
    private final static String TAG = "SdkfixHelper";
    public static void init(Context context, GRobot.SdkInitExParams params, boolean isMainProcess) {
        SdkInfo info = new SdkInfo(context, "GRobotSDK");
        info.sdkVersion = BuildConfig.FULL_VERSION_NAME;
        info.isDebugEnv = params.isDebugEnv;
        info.fetchExt.msdkGameId = getGCloudGameId();
        info.fetchExt.gameId = params.gameId;
        info.fetchExt.sdkVersion = info.sdkVersion;
        info.fetchExt.osVersion = Build.VERSION.RELEASE;
        info.fetchExt.osSdkInt = String.valueOf(Build.VERSION.SDK_INT);
        info.fetchExt.deviceBrand = Build.BRAND;
        info.fetchExt.deviceManufacture = Build.MANUFACTURER;
        info.fetchExt.deviceModel = Utils.readPhoneModelFromCache();
        info.fetchExt.userOpenId = params.openId;

        PatchManager.init(context, info, isMainProcess);
        if (isMainProcess) {
            // 清空缓存路径
            SharedPreferences sharedPreferences = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
            // commit() writes synchronously, so the path is already cleared when init returns.
            sharedPreferences.edit().remove("cur_active_patch_path").commit();
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
            String patchPath = sharedPreferences.getString("cur_active_patch_path", "");
            // An empty stored path means no directory was recorded, so nothing is applied.
            if (!patchPath.isEmpty()) {
                PatchManager.applyPatch(patchPath);
                GRobot.printLog(Log.INFO, TAG, "apply patch with: " + patchPath);
            } else {
                GRobot.printLog(Log.INFO, TAG, "no active patch");
            }
        }
    }

    public static void applyHotfix() {
        Context context = AppContexts.host();
        if (context != null && Utils.isMainProcess(context)) {
            // 主进程中才能更新和apply
            PatchManager.updateAndApplyPatch();
            // 把当前路径存下来，后面进程读取
            SharedPreferences sharedPreferences = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
            // Stored with commit() so the directory is written before applyHotfix returns, for
            // other processes to read in init.
            sharedPreferences.edit().putString("cur_active_patch_path", PatchManager.getActivePatchDir()).commit();
        }
    }

    public static String getGCloudGameId() {
        String gameId = "";

        Context context = AppContexts.host();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            // The id is read as the meta-data value's string form, then through getInt and getLong
            // while the result is still empty; any exception, such as a null context or a missing
            // meta-data bundle, is caught and leaves the id read so far, "" if none.
            Object valueObj = appInfo.metaData.get("GCloud.GCloud.GameId");
            if (valueObj != null) {
                gameId = valueObj.toString();
            }

            if (TextUtils.isEmpty(gameId)) {
                gameId = String.valueOf(appInfo.metaData.getInt("GCloud.GCloud.GameId"));
            }

            if (TextUtils.isEmpty(gameId)) {
                gameId = String.valueOf(appInfo.metaData.getLong("GCloud.GCloud.GameId"));
            }
        } catch (Exception e) {
            ApiLog.e(TAG, "get gameid fail.", e);
        }

        return gameId;
    }
}
