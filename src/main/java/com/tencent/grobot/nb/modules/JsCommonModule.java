/*
 * Exposes general native calls to Hippy JavaScript: event reporting, native version info, logging,
 * opening URLs and isolated web pages, triggering native actions, closing pages and downloading
 * fonts. Several calls read the session registered as "current_session" through Sessions, and
 * reportLog sends nothing unless that session is an XYBaseSession. Calls that return data answer
 * only through the Promise passed in, resolving with a value or rejecting with a message; calls
 * without a Promise give no result back to JavaScript.
 */
package com.tencent.grobot.nb.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.grobot.IsolateWebViewActivityImpl;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Fonts;
import com.tencent.grobot.api.system.Threads;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.other.OtherBusiness;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.sdkfix.PatchManager;
import com.tencent.grobot.sdkfix.bean.PatchState;
import com.tencent.grobot.sdkfix.bean.SdkInfo;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyMethod;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyArray;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.up.nb.core.utils.TLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@HippyNativeModule(name = JsCommonModule.CLASSNAME)
public class JsCommonModule extends HippyNativeModuleBase {
    /**
     * CLASSNAME is a compile-time constant, so TAG holds "JsCommonModule" even though it is
     * declared first.
     */
    private final String TAG = CLASSNAME;
    static final String CLASSNAME = "JsCommonModule";

    public JsCommonModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "reportLog")
    public void reportLog(String data) {
        String content = "";
        String extension = "";
        int moduleId = 0;
        int clickId = 0;
        String client_ip = "";
        String certificate = "";
        String sessionId = "";
        try {
            JSONObject obj = new JSONObject(data);
            certificate = obj.optString("certificate", "");
            sessionId = obj.optString("sessionId", "");
            JSONObject eventObj = obj.optJSONObject("event");
            if (eventObj != null) {
                // extension accepts either a nested object, turned back into JSON text, or a plain
                // string; any other type leaves it empty.
                Object o = eventObj.opt("extension");
                if (o instanceof JSONObject) {
                    extension = ((JSONObject) o).toString();
                } else if (o instanceof String) {
                    extension = (String) o;
                }
                // optInt yields 0 when a field is missing or not numeric.
                moduleId = eventObj.optInt("moduleId");
                clickId = eventObj.optInt("clickId");

                // These fields are fixed values in every record; only the session, event and time
                // fields vary.
                String log_id = "";
                String user_id = "";
                String user_type = "";
                int system_id = 1;
                int level_id = 2;
                int source_id = 1;
                int err_code = 0;
                String err_msg = "";
                String url = "";
                content = "xiaoyue-sdk";

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Formatted with the device's default locale and time zone, while start_time and
                // end_time below are epoch seconds.
                String date_time = (df.format(new Date()));


                JSONObject logContent = new JSONObject();
                logContent.put("module_id", moduleId);
                logContent.put("click_id", clickId);
                logContent.put("content", content);
                logContent.put("extension", extension);
                logContent.put("date_time", date_time);


                Session session = Sessions.get("current_session");
                if (session instanceof XYBaseSession) {
                    XYBaseSession xySession = (XYBaseSession) session;

                    user_id = xySession.openid();
                    log_id = user_id;
                    // A login type of 1 becomes "1"; every other value becomes "0".
                    user_type = xySession.loginType() == 1 ? "1" : "0";

                    logContent.put("log_id", log_id);
                    logContent.put("user_id", user_id);
                    logContent.put("system_id", system_id);
                    logContent.put("user_type", user_type);
                    logContent.put("source_id", source_id);
                    logContent.put("game_id", xySession.gameId());
                    logContent.put("level_id", level_id);
                    // start_time and end_time are read with two separate clock calls, so they can
                    // differ by one second near a second boundary.
                    logContent.put("start_time", System.currentTimeMillis() / 1000L);
                    logContent.put("end_time", System.currentTimeMillis() / 1000L);
                    logContent.put("client_ip", client_ip);
                    logContent.put("err_code", err_code);
                    logContent.put("err_msg", err_msg);
                    logContent.put("url", url);
                    logContent.put("session_id", sessionId);
                    JNIManager.reportEvent(certificate, logContent.toString());
                }
            }
        } catch (JSONException e) {
            TLog.e(TAG, "reportLog error,", e);
        }

    }

    @HippyMethod(name = "webReport")
    public void webReport(String data) {
    }



    @HippyMethod(name = "getParameters")
    public void getParameters(Promise promise) {
        // Resolves an empty map; with no promise it returns before logging.
        if(promise == null){
            return;
        }
        HippyMap map = new HippyMap();
        if (promise != null) {
            promise.resolve(map);
        }
        TLog.d("getParameters", "getParameters = " + map.toString());
    }

    @HippyMethod(name = "getNativeVersion")
    public void getNativeVersion(Promise promise) {
        if (promise == null) {
            return;
        }

        PatchState patchState = PatchManager.getPatchState();
        if (patchState == null) {
            promise.reject("sdk info not ready");
            return;
        }

        try {
            JSONObject result = new JSONObject();
            result.put("sdkVersion", patchState.sdkInfo.sdkVersion);
            result.put("appVersion", patchState.sdkInfo.appVersion);

            SdkInfo.FetchExt fetchExt = patchState.sdkInfo.fetchExt;
            if (fetchExt != null) {
                result.put("osVersion", fetchExt.osVersion);
                result.put("osSdkInt", fetchExt.osSdkInt);
                result.put("deviceBrand", fetchExt.deviceBrand);
                result.put("deviceManufacture", fetchExt.deviceManufacture);
                result.put("deviceModel", fetchExt.deviceModel);
                result.put("appVersionCode", fetchExt.appVersionCode);
                result.put("appPkgName", fetchExt.appPkgName);
            }

            // 尝试获取 SDK Patch 版本（如果有）
            if (patchState.appliedVersion != null) {
                result.put("sdkPatchVersion", patchState.appliedVersion);
            }

            // The result is resolved as serialized text, not as a map, so JavaScript has to parse
            // it.
            promise.resolve(result.toString());
        } catch (Exception e) {
            promise.reject("Failed to get native version info: " + e.getMessage());
        }
    }

    @HippyMethod(name = "log")
    public void log(HippyMap data) {
        // Reads only the msg entry, so data must be non-null.
        String msg = data.getString("msg");
        TLog.d("Weblog", msg);
    }

    @HippyMethod(name = "openURL")
    public void openURL(String url) {
        try {
            // Failures such as no activity able to handle the URI are logged and swallowed, so
            // JavaScript gets no error.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            AppContexts.host().startActivity(intent);
        }catch (Exception e){
            TLog.e(TAG,"openUrl failed, ex=",e);
        }
    }

    @HippyMethod(name = "openIsolateWebView")
    public void openIsolateWebView(String url) {
        // Ignored silently when no current session exists; otherwise the page opens in the
        // session's orientation.
        Session currentSession = Sessions.get("current_session");
        if (currentSession != null) {
            Intent intent = IsolateWebViewActivityImpl.getOpenIntent(AppContexts.host(), url, currentSession.isLandscape(),true);
            AppContexts.host().startActivity(intent);
        }
    }

    @HippyMethod(name = "callNativeAction")
    public void callNativeAction(final String action) {
        TLog.d("callNativeAction", action);
        // Posting hands urlCallback to the main thread and returns at once, so JavaScript does not
        // wait for the native action.
        Threads.mainThread().post(new Runnable() {
            @Override
            public void run() {
                JNIManager.urlCallback(action);
            }
        });
    }

    @HippyMethod(name = "closePage")
    public void closePage(String action) {
        OtherBusiness.close(action);
    }

    @HippyMethod(name = "setBizFont")
    public void setBizFont(HippyArray fonts, Promise promise) {
        // Returns without settling the promise when there is no host context.
        Context context = AppContexts.host();
        if (null == context) return;

        try {
            // Every entry must carry name and fontUrl. The promise resolves true only if every
            // font reports success; for example, three fonts where the second fails resolve false.
            int size = fonts.size();
            boolean allSuccess = true;
            for (int i = 0; i < size; i++) {
                HippyMap map = fonts.getMap(i);
                String name = map.getString("name");
                String fontUrl = map.getString("fontUrl");
                boolean success = Fonts.findAndDownloadFont(context, name, fontUrl);
                // The download runs before the && check, so later fonts are still tried after an
                // earlier one fails.
                allSuccess = allSuccess && success;
            }
            if (allSuccess) {
                promise.resolve(true);
            } else {
                promise.resolve(false);
            }
        } catch (Throwable error) {
            TLog.e(TAG, "setBizFont error,", error);
            // The promise is rejected before the error is thrown on, so JavaScript gets an answer
            // even though the error still propagates to the caller.
            promise.reject("Failed to set biz font: " + error.getMessage());
            throw error;
        }
    }
}
