/*
 * Entry points for the XY user data: start parses the text into an XYSession, checks its ids,
 * registers it as the current session when showing, then runs a business through its load steps.
 * Results and errors reach the game as JNIManager.globalCallback codes. The constructor builds v1
 * and v2 pack loaders that report back to the business, and isShowing looks for an open page
 * through a context slot and view tags.
 */
package com.tencent.grobot.biz.xy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.pack.PackLoaderV1;
import com.tencent.grobot.pack.PackLoaderV2;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;

/**
 * The flow of the XY form of user data: show the page, or preload its newest package.
 */
public class XYBusiness extends XYBaseBusiness<XYSession> {
    private static final String TAG = "XYBusiness";

    /** Returns the parsed session, null on an early return. */
    public static XYBaseSession show(String input) {
        return start(input, TYPE_BUSINESS_SHOW);
    }

    /** Fetches the newest package info; a forced update is downloaded (and shown). */
    public static void preload(String input) {
        start(input, TYPE_BUSINESS_PRELOAD);
    }

    private static XYBaseSession start(String input, int type) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        // Without a host context nothing can be built, and no callback is sent.
        Context context = AppContexts.host();
        if (context == null) {
            TLog.d(TAG, "open no context");
            return null;
        }
        try {
            XYSession session = XYSession.parse(input);
            // The parsed session is still returned here, so the caller gets a non-null result even
            // though nothing was shown.
            if (!session.checkValuePassed()) {
                JNIManager.globalCallback(1001, "EMPTY gameID or openID");
                return session;
            }
            if (type == TYPE_BUSINESS_SHOW) {
                // Only a show replaces the current session; a preload leaves the open one
                // untouched.
                Sessions.put("current_session", session);
            }
            initNBCore(context, session, session.moduleName(), true, Files.getInnerFilesDir("grobot" + File.separator + "preload"));
            XYBusiness business = new XYBusiness(session);
            // A preload never shows the loading page.
            business.businessType = type;
            business.needShowLoadingPage = type == TYPE_BUSINESS_SHOW;
            business.checkSecurityAgreementFromRemote();
            business.loadExistPack();
            if (type == TYPE_BUSINESS_SHOW) {
                // A show jumps only when it has both a url and an md5; otherwise the game gets
                // 1003, and request still runs unless debugNB is set.
                if (!TextUtils.isEmpty(session.url()) && !TextUtils.isEmpty(session.md5())) {
                    business.jump();
                } else {
                    JNIManager.globalCallback(1003, "No exist pack.");
                }
            }
            if (!session.debugNB()) {
                business.request();
            }
            return session;
        } catch (SessionsException e) {
            // Only invalid JSON lands here; the game gets 1001 with the exception text, and null
            // is returned.
            JNIManager.globalCallback(1001, "SessionsException: " + e);
            return null;
        }
    }

    public static void onSpeechToText(String text, int code) {
        VoiceService voiceService = (VoiceService) GRobotManager.getInstance().getServices(VoiceService.class.getSimpleName());
        if (voiceService != null) {
            // The arguments go in the service's order, code first and then text; getInstance
            // builds a new manager when none exists.
            voiceService.onSpeechToText(code, text);
        }
    }

    /** A page is open: the page activity, or the page or web layer over the game. */
    public static boolean isShowing() {
        // Slot 2 holds the page activity while it is registered.
        if (AppContexts.get(2) != null) {
            return true;
        }
        Context host = AppContexts.hostActivity();
        // When slot 0 is empty or not an Activity, there is no window to search.
        if (!(host instanceof Activity)) {
            return false;
        }
        View decor = ((Activity) host).getWindow().getDecorView();
        return decor.findViewWithTag(TAG_FG) != null || decor.findViewWithTag("TAG_FALLBACK_WEBVIEW") != null;
    }

    public XYBusiness(XYSession session) {
        super(session);
        // Like GCloudBusiness: v2 keeps a pack per orientation, v1 one per game.
        v2Loader = new PackLoaderV2(session.gameId() + session.oriented(), session.openid(), session.debug() == 1);
        v2Loader.listener(this);
        // debug == 1 turns on the loaders' debug mode; any other value leaves it off.
        v1Loader = new PackLoaderV1(session.gameId(), session.openid(), session.debug() == 1);
        v1Loader.listener(this);
    }

    @Override
    protected String[] loadDefaultPack() {
        SharedPreferences settings = AppContexts.host().getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
        // Returns {url, md5}, each "" when never saved; for pathId "m1" the keys are
        // "default_url_module_m1" and "default_md5_module_m1".
        return new String[]{settings.getString("default_url_module_" + session.pathId(), ""),
                settings.getString("default_md5_module_" + session.pathId(), "")};
    }
}
