/*
 * Holds process-wide device identity and SDK version strings and exposes Android Build values.
 * guid starts empty and changes only through setGUID.
 */
package com.tencent.grobot.common;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.grobot.system.Devices;

public class DeviceUtils {

    public static final String BuildNo="2025/11/24 12:48";

    public static String guid;
    public static String verName="3.1.0";
    static {
        guid = "";
    }

    /**
     * 设置GUID
     */
    public static void setGUID(String guid) {
        // Null or empty input is ignored, so this method never clears an existing GUID.
        if (!TextUtils.isEmpty(guid)) {
            DeviceUtils.guid = guid;
        }
    }

    public static String getGUID() {
        return guid;
    }
    /**
     * 获取系统版本号
     * @return eg.7.0
     */
    public static String getSystemVersion(){
        return android.os.Build.VERSION.RELEASE;//5.1.1
    }


    public static String getDeviceBrand() {//获取设备品牌
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;//获取手机型号
    }
    //GalateaSDK版本号，为主版本号+构建时间
    public static String getVersion(){
        // Joins verName and BuildNo with an underscore, so verName 3.1.0 gives '3.1.0_' followed
        // by BuildNo.
        return verName+"_"+BuildNo;
    }

    /**
     * 获取设备信息
     */
    public static String getDeviceInfo() {
        return Devices.getDeviceInfo();
    }
}
