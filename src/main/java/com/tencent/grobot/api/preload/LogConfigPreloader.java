/*
 * Fetches a per-user log configuration from a remote endpoint, at most once an hour, and passes it
 * to the GRobot native layer. Preload reads the host context and the SDK init parameters, then
 * builds the request URL and issues an asynchronous HTTPS GET. The response callback records the
 * fetch time and then calls parseLogConfig, which forwards the config only when it carries a
 * non-empty start and end time. The static pref field is shared by Preload, allowFetch and the
 * callback, so Preload must assign it before either of them runs.
 */
package com.tencent.grobot.api.preload;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.common.ApiLog;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.HTTPS;

import org.json.JSONObject;

/**
 * 日志配置预启动工具
 */
public class LogConfigPreloader {
    /**
     * One hour in milliseconds (1000 × 60 × 60 = 3,600,000), the minimum gap between successful
     * fetches.
     */
    private static final long FREQUENCY_CONTROL_INTERVAL = 1000L * 60 * 60;
    private static final String TAG = "LogConfigPreloader";
    private static final String SERVER_DOMAIN = "https://api.preload.example/";
    private static final String TEST_SERVER_DOMAIN = "https://test.api.preload.example/";
    private static final String API_LOG_CONFIG = "native/pack/config";
    /**
     * Assigned on each Preload call before allowFetch or the HTTP callback reads it.
     */
    private static SharedPreferences pref;

    /**
     * Debug environments use the test domain; all others use the production domain.
     */
    private static String getServerUrl(boolean isDebugEnv) {
        return isDebugEnv ? TEST_SERVER_DOMAIN : SERVER_DOMAIN;
    }

    public static void Preload() {
        Context context = AppContexts.host();
        if (context == null) {
            ApiLog.e(TAG, "preload context is null!");
            return;
        }

        // Must run before allowFetch, which reads the stored fetch time from this preferences
        // file.
        pref = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);

        if (!allowFetch()) return;

        final GRobot.SdkInitExParams params = GRobot.getSdkInitExParams();
        if (params.gameId.isEmpty()) {
            ApiLog.w(TAG, "preload gameId is empty!");
            return;
        }
        if (params.openId.isEmpty()) {
            ApiLog.w(TAG, "preload openId is empty!");
            return;
        }

        // Query values are URL-encoded by appendQueryParameter, so gameId and openId can contain
        // any characters.
        Uri.Builder queryLogLevelUrl = Uri.parse(getServerUrl(params.isDebugEnv)).buildUpon();
        queryLogLevelUrl.appendPath(API_LOG_CONFIG);
        queryLogLevelUrl.appendQueryParameter("appKey", "APP_KEY_PLACEHOLDER");
        queryLogLevelUrl.appendQueryParameter("gameId", params.gameId);
        queryLogLevelUrl.appendQueryParameter("openId", params.openId);
        queryLogLevelUrl.appendQueryParameter("system", "Android");

        HTTPS.get(queryLogLevelUrl.build().toString(), new HTTPS.BaseListener() {
            @Override
            public void onHttpResponse(int code, String response) {
                // Any non-zero code is treated as a failure, so no fetch time is stored and the
                // next Preload may retry at once.
                if (code != 0) {
                    ApiLog.e(TAG, "failed to get log config, code:%d, msg:%s", code, response);
                    return;
                }

                ApiLog.d(TAG, "fetched log config:%s", response);
                // The time is stored before parsing, so a body whose errCode is non-zero still
                // counts toward the one-hour limit.
                pref.edit().putLong("last_fetch_log_config_time", System.currentTimeMillis()).apply();
                parseLogConfig(response, params.isDebugEnv);
            }
        });
    }

    /**
     * Returns false only when the last fetch lies in the past by less than an hour. For example,
     * last = 1,000,000 and now = 2,800,000 gives a gap of 1,800,000 < 3,600,000, so the fetch is
     * skipped. A stored value of 0 (never fetched) or a clock set back so that now <= last both
     * allow the fetch.
     */
    private static boolean allowFetch() {
        long now = System.currentTimeMillis();
        long last = pref.getLong("last_fetch_log_config_time", 0L);
        if (now > last && now - last < FREQUENCY_CONTROL_INTERVAL) {
            ApiLog.d(TAG, "frequency control: last fetch time %d, current time %d, interval %d ms, skip request", last, now, FREQUENCY_CONTROL_INTERVAL);
            return false;
        }
        return true;
    }

    /**
     * The body must have errCode 0, a "data" object and a "user_log_config" object inside it, or
     * nothing is forwarded. Malformed JSON and any exception from the GRobot calls end in the
     * catch block.
     */
    private static void parseLogConfig(String config, boolean isDebugEnv) {
        try {
            JSONObject response = new JSONObject(config);
            int errCode = response.optInt("errCode", -1);
            if (errCode != 0) {
                ApiLog.e(TAG, "parseLogConfig failed, errCode: %d, errMsg: %s", errCode, response.optString("errMsg", ""));
                return;
            }

            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                ApiLog.e(TAG, "parseLogConfig failed, data is null");
                return;
            }

            JSONObject userLogConfig = data.optJSONObject("user_log_config");
            if (userLogConfig == null) {
                ApiLog.e(TAG, "parseLogConfig failed, user_log_config is null");
                return;
            }

            String start = userLogConfig.optString("start_time", "");
            String end = userLogConfig.optString("end_time", "");
            ApiLog.d(TAG, "parseLogConfig - start_time: %s, end_time: %s", start, end);
            // Both times must be non-empty. Only then is the native layer initialised and given
            // the whole "data" object as a JSON string.
            if (start.isEmpty() || end.isEmpty()) return;
            GRobot.initFFI();
            GRobot.prefetchLogConfig(data.toString());

        } catch (Exception e) {
            ApiLog.e(TAG, "parseLogConfig failed!", e);
        }

    }
}
