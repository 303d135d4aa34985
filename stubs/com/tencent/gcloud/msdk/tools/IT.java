package com.tencent.gcloud.msdk.tools;

import android.app.Activity;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the platform SDK core's helpers. A plugin result for the game is printed, one line
 * each, as the engine stand-in does: "onPluginRetCallback <type> <sequence id> <- <fields as JSON>".
 * getConfig reads the key from the app's asset msdkconfig.ini (in any section) through the current
 * activity; without one, or without the key, it gives the default.
 */
public class IT {
    private static final AtomicLong lastSequenceId = new AtomicLong();

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static void onPluginRetCallback(int type, Object ret, String seqId) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : ret.getClass().getFields()) {
                json.put(field.getName(), field.get(ret));
            }
        } catch (Exception e) {
            MSDKLog.d("plugin result not read: " + e);
        }
        System.out.println("onPluginRetCallback " + type + " " + seqId + " <- " + json);
    }

    public static String createSequenceId() {
        return String.valueOf(lastSequenceId.incrementAndGet());
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        Activity activity = MSDKPlatform.getActivityCur();
        Properties config = new Properties();
        try (InputStream in = activity.getAssets().open("msdkconfig.ini")) {
            config.load(in);
        } catch (Exception e) {
            return defaultValue;
        }
        return Boolean.parseBoolean(config.getProperty(key, String.valueOf(defaultValue)));
    }
}
