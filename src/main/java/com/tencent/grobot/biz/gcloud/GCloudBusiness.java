/*
 * Opens a GCloud room view from an input string. The static show method checks input and host
 * context, sets up MSDK config and account, parses a session (retrying the same input as an
 * XYSession when GCloud parsing fails validation) and stores it under "current_session". For a
 * valid session it initializes the core, browser and voice SDKs, checks the agreement, shows a
 * cached pack if one has both url and md5, then requests a newer pack. Failures are reported to
 * the native global callback as code 1001 or 1003.
 */
package com.tencent.grobot.biz.gcloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.biz.xy.XYBaseBusiness;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.biz.xy.XYSession;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.gcloud.account.MSDKAccount;
import com.tencent.grobot.gcloud.account.MSDKIniConfig;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.pack.PackLoaderV1;
import com.tencent.grobot.pack.PackLoaderV2;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用于GCloud的房间相关的流程
 *
 * 1. initNBCore
 * 2. 检查是否需要用户协议授权
 * 3. 加载已缓存的jsBundle包到本地路径
 * 4. 展示NBView
 * 5. 请求包v2（出现异常时调用包v1）
 * 6. 下载最新包
 */
public class GCloudBusiness extends XYBaseBusiness<XYBaseSession> {

    private static final String TAG = "GCloudBusiness";

    /**
     * Process-wide flag so the X5 environment setup and forced system WebView happen on the first
     * show call only, while voice setup in initOtherSDK repeats on every call.
     */
    private static final AtomicBoolean sOtherSDKInited = new AtomicBoolean(false);

    public static XYBaseSession show(int requestCode, String input) {
        TLog.d(TAG, "show, called");
        // Null or empty input returns null at once, with no native callback.
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        final Context context = AppContexts.host();
        if (context == null) {
            TLog.d(TAG, "open no context");
            return null;
        }

        try {
            //设置账号相关的环境和信息
            MSDKIniConfig.init(AppContexts.host());
            MSDKAccount.sAccount = JNIManager.getMSDKAccount();
            //创建Session
            XYBaseSession session = GCloudSession.parse(input);
            // If the GCloud parse fails validation, the same input is parsed again as an
            // XYSession; whichever result comes last is stored, even if it is still invalid.
            if (!session.checkValuePassed()) {
                session = XYSession.parse(input);
            }
            Sessions.put("current_session", session);

            if (session.checkValuePassed()) {
                initNBCore(context, session, session.moduleName(), true, Files.getInnerFilesDir("grobot" + File.separator + "preload"));
                GCloudBusiness business = new GCloudBusiness(session);
                business.initOtherSDK(session.debugLog() == 1);

                TLog.d(TAG, input);

                business.checkSecurityAgreementFromRemote();

                business.loadExistPack();
                // Jumps only when loadExistPack left both url and md5 non-empty; otherwise it
                // reports 1003 but still goes on to request a pack below.
                if (!TextUtils.isEmpty(session.url()) && !TextUtils.isEmpty(session.md5())) {
                    business.jump();
                } else {
                    TLog.d(TAG, "No exist pack.");
                    JNIManager.globalCallback(1003, "No exist pack.");
                }

                // With debugNB set, no remote request is made, so only the cached pack, if any, is
                // shown.
                if (!session.debugNB()) {
                    business.request();
                }
            } else {
                JNIManager.globalCallback(1001,"EMPTY gameID or itopOpenID");
                TLog.d(TAG,
                        "EMPTY gameID or itopOpenID");
            }
            // An invalid session is still returned after the 1001 callback; null comes back only
            // for empty input, a missing context or a SessionsException.
            return session;
        } catch (SessionsException e) {
            JNIManager.globalCallback(1001,"SessionsException: " + e.toString());
            return null;
        }
    }

    public GCloudBusiness(XYBaseSession session) {
        super(session);
        String key;
        // The v2 cache key adds the orientation to the game id, so gameId "g1" with oriented
        // "land" gives "g1land" and each orientation gets its own pack; the v1 loader always uses
        // the plain game id.
        if (TextUtils.isEmpty(session.oriented())) {
            key = session.gameId();
        } else {
            key = session.gameId() + session.oriented();
        }
        v2Loader = new PackLoaderV2(key, session.openid(), session.debug() == 1);
        v2Loader.listener(this);
        v1Loader = new PackLoaderV1(session.gameId(), session.openid(), session.debug() == 1);
        v1Loader.listener(this);
    }

    @Override
    protected String[] loadDefaultPack() {
        Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }
        String[] ret = new String[2];
        if (TextUtils.isEmpty(session.moduleId())) {
            ret[0] = "";
            ret[1] = "";
        } else {
            SharedPreferences settings = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
            ret[0] = settings.getString("default_url_module_" + session.pathId(), "");
            ret[1] = settings.getString("default_md5_module_" + session.pathId(), "");
        }

        return ret;
    }

    private void initOtherSDK(boolean debugLog) {
        final Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }

        if (!sOtherSDKInited.get()) {
            // Skips X5 setup when the TBS core is already initialized.
            if (!QbSdk.isTbsCoreInited()) {
                QbSdk.initX5Environment(context, null);
            }

            if (session.tbsDisable()) {
                QbSdk.forceSysWebView();
            }
            sOtherSDKInited.set(true);
        }

        // The voice engine is found by reflection, so a missing class or method only logs an error
        // and voice service setup below still runs. getInstance is called statically with a null
        // receiver, then init gets the application context and host activity.
        try {
            Class<?> engineClass = Class.forName("com.gcloudsdk.gcloud.voice.GCloudVoiceEngine");
            if (engineClass != null) {
                final Method getInstance = engineClass.getDeclaredMethod("getInstance");
                if (getInstance != null) {
                    Object engine = getInstance.invoke(null);
                    Method init = engineClass.getDeclaredMethod("init", Context.class, Activity.class);
                    if (init != null) {
                        init.invoke(engine, context.getApplicationContext(), (Activity) AppContexts.hostActivity());
                    }
                }
            }
        } catch (Exception e) {
            TLog.e(TAG, "gVoiceInitInvoke failed, ex=" + e);
        }

        final VoiceService voiceService = (VoiceService) GRobotManager.getInstance().getServices(VoiceService.class.getSimpleName());
        String openId;
        // The voice openId is itopOpenId for a GCloudSession; any other session is cast to
        // XYSession and uses its openid.
        if (session instanceof GCloudSession) {
            openId = ((GCloudSession) session).itopOpenId();
        } else {
            openId = ((XYSession) session).openid();
        }
        voiceService.initVoice(AppContexts.host(), openId);
    }
}
