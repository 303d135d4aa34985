package com.tencent.grobot;

import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.IGRobot;
import com.tencent.grobot.biz.gcloud.GCloudBusiness;
import com.tencent.grobot.biz.xy.XYBaseBusiness;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.biz.xy.XYBusiness;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.system.FFI;
import com.tencent.up.nb.core.utils.TLog;

/**
 * Implements the IGRobot entry points by logging each call and forwarding it to the business, JNI
 * or FFI layer. Both showNativeView overloads record the returned session's game id, openid and
 * debug flag as SDK init params; the one-argument form opens through XYBusiness and the typed form
 * through GCloudBusiness. closeNativeView and closeGCloudView both end in XYBaseBusiness.close.
 */
public class GRobotImpl implements IGRobot {

    private static final String TAG = "GRobotImpl";

    @Override
    public void showNativeView(String userData) {
        TLog.i(TAG, "showNativeView: " + userData);
        XYBaseSession session = XYBusiness.show(userData);
        this.storeSessionParams(session);
    }

    @Override
    public void showNativeView(int type, String userData) {
        TLog.i(TAG, "showNativeView: " + type + " " + userData);
        XYBaseSession session = GCloudBusiness.show(type, userData);
        this.storeSessionParams(session);
    }

    @Override
    public void onGlobalCallback(int cbType, String data) {
        TLog.i(TAG, "onGlobalCallback: " + cbType + " " + data);
        // A null payload reaches JNI as an empty string.
        if (data == null) {
            data = "";
        }
        JNIManager.globalCallback(cbType, data);
    }

    @Override
    public void init(String data) {
        TLog.i(TAG, "init: " + data);
        XYBusiness.preload(data);
    }

    @Override
    public void closeNativeView() {
        TLog.i(TAG, "closeNativeView");
        XYBaseBusiness.close();
    }

    @Override
    public void closeGCloudView() {
        TLog.i(TAG, "closeGCloudView");
        XYBaseBusiness.close();
    }

    @Override
    public void OnSpeechToText(String text, int rtnCode) {
        TLog.i(TAG, "OnSpeechToText: " + text + " " + rtnCode);
        XYBusiness.onSpeechToText(text, rtnCode);
    }

    @Override
    public boolean isShowing() {
        return XYBusiness.isShowing();
    }

    @Override
    public void initFFI() {
        // FFI.init receives null as its argument.
        FFI.init(null);
    }

    @Override
    public void printLog(int priority, String tag, String msg) {
        FFI.log(priority, tag, msg);
    }

    @Override
    public long loadSo(String name, int channel) {
        return JNIManager.loadSo(name, channel);
    }

    @Override
    public void prefetchLogConfig(String jsonConfig) {
        FFI.prefetchConfig(jsonConfig);
    }

    /**
     * A null session leaves previously stored params unchanged. A debug() value of exactly 1 maps
     * to true; 0, 2 or any other value maps to false.
     */
    private void storeSessionParams(XYBaseSession session) {
        if (session == null) {
            return;
        }
        // Store session params
        GRobot.setSdkInitExParams(
                new GRobot.SdkInitExParams(session.gameId(), session.openid(), session.debug() == 1)
        );
    }

}
