/*
 * Static helpers for the SDK's Android side. They choose which Activity context to use from the
 * current session, hide the soft keyboard and navigation bar, resolve screen orientation, push log
 * text to the script engine, turn off autofill, open the SDK's private preferences file and split
 * URL query strings. The context-picking methods consult Sessions.get("current_session") and
 * AppContexts, so their result depends on which session and activities are live at call time. The
 * class keeps no state of its own.
 */
package com.tencent.grobot.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.tencent.grobot.api.CoreActivity;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.system.Devices;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngine;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.NBBaseFragment;
import com.tencent.up.nb.core.utils.TLog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FuncUtils {
    private static final String TAG= "FuncUtils";

    public static Context getContext(){
        Session session= Sessions.get("current_session");
        // A missing session, or one not flagged isNewActivity, falls back to
        // AppContexts.hostActivity().
        if (session!=null && session.isNewActivity()){
            // 若session是newactivity,context拿assistantactivity
            return AppContexts.get(2);
        }else{
            // 若session是webview弹窗,context拿宿主activity
            return AppContexts.hostActivity();
        }
    }

    /**
     * 取消软键盘输入法
     **/
    public static void hideSoftkeyboard() {
        TLog.d(TAG,"hideSoftkeyboard");
        // 输入法在AssistantActivity中呼起，所以隐藏输入法也该在AssistantActivity上隐藏
        Context context= AppContexts.get(2);
        // When AppContexts.get(2) is not a CoreActivity, AppContexts.host() is tried instead; if
        // that is not an Activity either, nothing is hidden.
        if (!(context instanceof CoreActivity)){
            TLog.d(TAG,"hideSoftkeyboard no coreactivity");
            // assistantactivity不在了，通过宿主activity隐藏
            context=AppContexts.host();
            if (!(context instanceof Activity)) {
                TLog.d(TAG,"hideSoftkeyboard no activity");
                return;
            }
        }

        Activity activity = (Activity) context;
        // On a cloud system, as reported by Devices.isRunningOnCloudSystem, neither the keyboard
        // nor the navigation bar is touched.
        if (Devices.isRunningOnCloudSystem(context)) {
            return;
        }
        // Hiding needs the window token of the focused view; with no focused view the navigation
        // bar is also left as it is.
        if (activity.getCurrentFocus() != null
                && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
            hideVirtualNavigation(activity);
        }else{
            TLog.d(TAG,"hideSoftkeyboard getCurrentFocus null");
        }
    }

    /**
     * {@link #hideSoftkeyboard()}
     * */
    @SuppressLint("InlinedApi")
    public static void hideVirtualNavigation(final Activity activity) {
        // Posts to the main looper so the window changes run on the UI thread whatever thread
        // calls this; the work happens after this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG,"hideVirtualNavigation");
                if (activity.getWindow() == null || activity.getWindow().getDecorView() == null){
                    TLog.d(TAG,"hideVirtualNavigation getWindow null");
                    return;
                }
                // Makes the navigation bar transparent, then asks for a stable fullscreen layout
                // with navigation hidden; IMMERSIVE_STICKY lets a swipe show the bar briefly
                // before it hides again.
                activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
                activity.getWindow().getDecorView().
                        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    /**
     * Returns the requested orientation when it is one of the four fixed values; otherwise derives
     * one from the configuration and display rotation. For example a portrait configuration at
     * ROTATION_180 gives REVERSE_PORTRAIT, and a landscape one at ROTATION_270 gives
     * REVERSE_LANDSCAPE, since only ROTATION_90 maps to LANDSCAPE.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public static int getOrientation(Activity activity) {
        int curOrientation = activity.getRequestedOrientation();
        if (isRequestOrientationRecognized(curOrientation)) {
            return curOrientation;
        }
        Configuration configuration = activity.getResources().getConfiguration();
        int orientation = configuration.orientation;

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenRotation = display.getRotation();

        // Any configuration other than portrait, including undefined, takes the landscape branch.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenRotation == Surface.ROTATION_0) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;  //screenOrientation="portrait"
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; //screenOrientation="reversePortrait"
            }
        } else {
            if (screenRotation == Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; //screenOrientation="landscape"
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE; //screenOrientation="reverseLandscape"
            }
        }
    }

    /**
     * Only the four fixed portrait and landscape values count, so for example
     * SCREEN_ORIENTATION_SENSOR returns false.
     */
    private static boolean isRequestOrientationRecognized(int requestOrientation) {
        int portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        int reversePortrait = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

        int landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int reverseLandscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

        return requestOrientation == portrait ||
                requestOrientation == reversePortrait ||
                requestOrientation == landscape ||
                requestOrientation == reverseLandscape;
    }


    /**
     * 主动给js发送日志
     *
     * @param result
     */
    public static void reportLog(String result){
        // Only XYBaseSession sessions report. The HippyEngine is looked up from the UI that
        // currently hosts the session, and if none is found the log is dropped without notice.
        Session session=Sessions.get("current_session");
        if (session instanceof XYBaseSession){
            HippyEngine engine = null;
            if (session.isNewActivity()) {
                Context currentContext = AppContexts.get(2);
                if (currentContext instanceof CoreActivity) {
                    CoreActivity xyActivity = (CoreActivity) currentContext;

                    // Takes the engine of the first NBBaseFragment in the fragment manager's list;
                    // any later ones are ignored.
                    List<Fragment> fragments = xyActivity.getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof NBBaseFragment) {
                            NBBaseFragment baseFragment = (NBBaseFragment) fragment;
                            engine = baseFragment.getHippyEngine();
                            break;
                        }
                    }
                }
            }else{
                Context currentContext=AppContexts.hostActivity();
                if (currentContext instanceof Activity){
                    Activity activity= (Activity) currentContext;
                    ViewGroup group= (ViewGroup) activity.getWindow().getDecorView();
                    if (group!=null){
                        // In the popup case the container is found by the view tag TAG_XY_FG on
                        // the host activity's decor view.
                        final View child = group.findViewWithTag("TAG_XY_FG");
                        if (child instanceof NBBaseContainer){
                            engine=((NBBaseContainer) child).mHippyEngine;
                        }
                    }
                }
            }

            if (engine!=null){
                // Reaches script as the native event 'reportLog', with the text under the key
                // 'result'.
                HippyMap params =new HippyMap();
                params.pushString("result",result);
                engine.getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class)
                        .receiveNativeEvent("reportLog", params);
            }
        }
    }


    // 禁止自动填充
    public static void noFocus(Activity activity) {
        Window window = activity.getWindow();
        // The check needs O_MR1 (API 27) and a window, otherwise nothing changes;
        // NO_EXCLUDE_DESCENDANTS keeps the whole view tree out of autofill.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {//判断api版本
            View decorView = window.getDecorView();
            decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    /**
     * Uses the application context, so every caller gets the same private preferences file
     * whatever Context it passes.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("sharepefs_nb_GRobotSDK", Context.MODE_PRIVATE);
    }

    /** 解析URL */
    public static JSONObject parseUrlData(String url) {
        // A null or empty url returns null. Otherwise the result holds sdkType '1', the trimmed
        // url and one key per query pair, so 'a.html?x=1&y=2' gives {sdkType:'1', url:…, x:'1',
        // y:'2'}. Values are not URL-decoded; a pair without '=' throws inside the try, which logs
        // it and returns the fields put so far.
        JSONObject urlData = new JSONObject();
        if(TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        try {
            urlData.put("sdkType", "1");
            urlData.put("url", url);

            // Only the text between the first and second '?' is read as the query, since split
            // yields further pieces for extra question marks.
            String[] tmpUrl = url.split("\\?");
            if(tmpUrl.length != 1) {//取到参数
                String[] paramsArr = tmpUrl[1].split("&");
                for(String param : paramsArr) {
                    String[] pair = param.split("=");
                    urlData.put(pair[0], pair[1]);
                }
            }
        } catch (Exception e) {
            TLog.e("parseUrlData", e + " " + url);
        }
        return urlData;
    }
    /** @return the query parameters of the decoded url, empty if none could be read.*/
    public static Map<String, String> getParameter(String url) {
        Map<String, String> map =new HashMap<String, String>();
        try {
            // The whole url is decoded first, so encoded '&' or '=' inside a value become
            // separators. Each pair splits at its first '=', so 'k=a=b' maps k to 'a=b'. A pair
            // with no '=' throws, and the map comes back with the pairs read before it. A later
            // duplicate key overwrites an earlier one.
            url = URLDecoder.decode(url,"utf-8");
            if (url.indexOf('?')!=-1) {
                String[] contents = url.substring(url.indexOf('?')+1).split("&");
                for(int i =0;i<contents.length;i++) {
                    String key = contents[i].substring(0, contents[i].indexOf("="));
                    String value = contents[i].substring(contents[i].indexOf("=")+1);
                    map.put(key, value);
                }
            }

            return map ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map ;
    }
}
