/*
 * Gathers the SDK name together with the host app's package name, version name and long version
 * code, which the constructor reads from the package manager. The other fields start empty, false
 * or 0 and are public so the caller can fill them.
 */
package com.tencent.grobot.sdkfix.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** What the hotfix knows of the SDK, the app and the device. */
public class SdkInfo {
    public final String sdkName;
    public String sdkVersion = "";
    public String appVersion = "";
    public boolean isDebugEnv;
    public FetchExt fetchExt = new FetchExt();

    public SdkInfo(Context context, String sdkName) {
        this.sdkName = sdkName;
        fetchExt.appPkgName = context.getPackageName();
        // The app's own package is installed, but the checked exception must still be caught; if
        // the lookup fails, appVersion stays "" and appVersionCode stays 0.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            fetchExt.appVersionCode = info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // stays unknown
        }
    }

    /**
     * Extra device, game and user fields that go with a patch lookup; every string defaults to "",
     * so none is null unless it is set that way.
     */
    public static class FetchExt {
        public String msdkGameId = "";
        public String gameId = "";
        public String sdkVersion = "";
        public String osVersion = "";
        public String osSdkInt = "";
        public String deviceBrand = "";
        public String deviceManufacture = "";
        public String deviceModel = "";
        public String userOpenId = "";
        public long appVersionCode;
        public String appPkgName = "";
    }
}
