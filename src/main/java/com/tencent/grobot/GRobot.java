/*
 * Static entry points for the host app. Each one delegates to a business class to show or close
 * views, pass on speech results, preload, forward global callbacks or record the current activity.
 * The private constructor throws, so the class cannot be instantiated.
 */
package com.tencent.grobot;

import android.app.Activity;

import com.tencent.grobot.biz.gcloud.GCloudBusiness;
import com.tencent.grobot.biz.preload.PreloadBusiness;
import com.tencent.grobot.biz.xy.XYBaseBusiness;
import com.tencent.grobot.biz.xy.XYBusiness;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.system.AppContexts;

public class GRobot {

    private GRobot() {
        throw new UnsupportedOperationException("Can not create an object.");
    }

    public static void showNativeView(String title) {
        XYBusiness.show(title);
    }

    public static void  showNativeView(int roleId,String openId, String title,String accessToken) {
        GCloudBusiness.show(roleId,openId, title,accessToken);
    }

    public static void onGlobalCallback(final int evt, final String extra) {
        // A null extra is sent as an empty string, so JNIManager always receives a non-null value.
        JNIManager.globalCallback(evt, extra == null ? "" : extra);
    }

    public static void init(String xyDocPath) {
        XYBusiness.preload(xyDocPath);
    }

    public static void preload() {
        PreloadBusiness.preload();
    }

    public static void closeNativeView() {
        XYBaseBusiness.close();
    }

    public static void closeGCloudView() {
        // Closes through the same XYBaseBusiness.close call as closeNativeView.
        XYBaseBusiness.close();
    }

    public static void OnSpeechToText(String text, int status) {
        XYBusiness.onSpeechToText(text, status);
    }

    public static boolean isShowing() {
        return XYBusiness.isShowing();
    }

    public static void setActivity(Activity act){
        // Stores the host activity in AppContexts slot 0, which IsolateWebViewActivity overwrites
        // with itself.
        AppContexts.put(0,act);
    }
}
