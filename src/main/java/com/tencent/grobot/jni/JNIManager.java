/*
 * Declares the Java side of the grobot_dynamic native library: a static initializer loads it once,
 * when the class is first initialized, and the static native methods carry events, callbacks,
 * voice control and account lookup between Java and native code.
 */
package com.tencent.grobot.jni;

import android.util.Log;

import com.tencent.grobot.gcloud.account.MSDKAccount;

public class JNIManager {

    static {

        // Load failure is only logged, so the class still initializes; any native method called
        // afterwards then throws UnsatisfiedLinkError.
        try {
            Log.d("grobot_so", "JNIManager load library!");
            System.loadLibrary("grobot_dynamic");
        } catch (Throwable throwable) {
            Log.e("grobot_so", "JNIManager load failed, ", throwable);
        }
    }

    public static native long loadSo(String soPath, int flag);

    public static native void reportEvent(String event, String valueJson);

    public static native void globalCallback(int type, String value);

    public static native void reportClose();

    public static native boolean isSupportGVoice();

    public static native void playVoice(String voicePath);

    public static native void stopVoice();

    public static native void startRecord();

    public static native void stopRecord(int second);

    public static native void statusCallback(int realStatus);

    public static native void urlCallback(String guideUrl);

    public static native MSDKAccount getMSDKAccount();

    public static native void onGRobotShow();

    public static native void onGRobotClose();

    public static native void testNativeCrash();

    public static native void nbOpenCallback(int resultCode, String message);

    public static native void nbCloseCallback(int resultCode, String message);

    public static native void nbCommonCallback(String command, String value);

    public static native void nbClose(String command);
}
