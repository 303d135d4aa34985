/*
 * Static helpers for the SDK: manifest meta-data lookups through the nested Meta class, returning
 * to the game's main activity, null-tolerant string checks, lenient JSON field readers and a
 * time-window check. Each JSON reader parses the whole string on every call and returns a fixed
 * fallback ("", -1, false, null or an empty list) instead of throwing. Two native methods pass
 * plugin results to native code.
 */
package com.peldavio.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLTools {
    /**
     * The key has no dot before AppId: channel "X" reads "PeldaVio.XAppId".
     */
    public static String getAppIdForChannel(Context context, String channel) {
        // Returns "" when the key is absent.
        return Meta.readFromAppLN(context, "PeldaVio." + channel + "AppId", "");
    }

    public static void goBackToMainActivity(Activity act, Intent extra)
    {
        // 获取GameActivity类名
        String gameActivityClassName = Meta.readFromAppLN(act, "GL_GAME_ACTIVITY_CLASS_NAME", "");
        GLLog.d("custom main activity: " + gameActivityClassName);
        // 创建对应的intent
        Intent intent;
        // When the GL_GAME_ACTIVITY_CLASS_NAME meta-data is set it names the activity to open;
        // otherwise the package's launch intent is used.
        if (isNonEmpty(gameActivityClassName)) {
            intent = new Intent();
            // setClassName uses the Context's own package, so the named class must belong to this
            // app.
            intent.setClassName(act, gameActivityClassName);
        } else {
            intent = act.getPackageManager().getLaunchIntentForPackage(act.getPackageName());
            if (intent == null) {
                GLLog.e("getLaunchIntentForPackage return null, please check AndroidManifest.xml!");
                return;
            }
        }
        // setFlags replaces any flags the launch intent already carried, and addFlags then adds
        // RESET_TASK_IF_NEEDED on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (extra != null) {
            // Only the extras of extra are copied into the new intent, not its action or
            // component.
            intent.putExtras(extra);
        }
        act.startActivity(intent);
        // The calling activity finishes right after the start request, so it leaves the back
        // stack.
        act.finish();
    }

    public static boolean isNonEmpty(String str)
    {
        return str != null && !str.isEmpty();
    }

    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    public static String getJsonString(String json, String key)
    {
        // Empty input, a missing key or malformed JSON all yield "". getString turns non-string
        // values into text, so 5 becomes "5".
        if (isEmpty(json))
        {
            return "";
        }
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key))
            {
                return jsonObject.getString(key);
            }
        }
        catch(JSONException e)
        {
            GLLog.e(Objects.requireNonNull(e.getMessage()));
        }
        return "";
    }

    public static int getJsonInt(String json, String key)
    {
        // -1 is also the fallback, so a stored -1 cannot be told apart from a missing key. getInt
        // also accepts numeric strings such as "3".
        if (isEmpty(json))
        {
            return -1;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key))
            {
                return jsonObject.getInt(key);
            }
        }
        catch(JSONException e)
        {
            GLLog.e(Objects.requireNonNull(e.getMessage()));
        }
        return -1;
    }

    public static boolean getJsonBoolean(String json, String key)
    {
        // false is both the fallback and a valid value. getBoolean also accepts the strings "true"
        // and "false".
        if (isEmpty(json))
        {
            return false;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key))
            {
                return jsonObject.getBoolean(key);
            }
        }
        catch(JSONException e)
        {
            GLLog.e(Objects.requireNonNull(e.getMessage()));
        }
        return false;
    }

    public static JSONArray getArrayFromJson(String json, String key)
    {
        if (isEmpty(json))
        {
            return null;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // Unlike the readers above there is no has() check here: a missing key or a non-array
            // value throws, which ends in the null return.
            return jsonObject.getJSONArray(key);
        }
        catch(JSONException e)
        {
            GLLog.e(Objects.requireNonNull(e.getMessage()));
        }
        return null;
    }

    /**
     * Each element must be a JSON object; the first element that is not one stops parsing, and the
     * maps built so far are still returned. Nested values stay as JSONObject or JSONArray.
     */
    public static List<Map<String, Object>> parseJsonArray(String jsonArrayData) {
        List<Map<String, Object>> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonArrayData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<>();

                Iterator<String> keysIterator = jsonObject.keys();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    Object value = jsonObject.get(key);
                    map.put(key, value);
                }

                list.add(map);
            }
        } catch (Exception e) {
            GLLog.e("parse json error with: " + e.getMessage());
        }

        return list;
    }

    public static boolean checkTimeRange(String startTimeStr, String endTimeStr) {
        // Both strings must match this pattern and are read in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Unparsable dates count as a valid range
        boolean result = true;
        try {
            Date startDate = dateFormat.parse(startTimeStr);
            Date endDate = dateFormat.parse(endTimeStr);
            Date currentDate = new Date();
            // Both bounds are inclusive, so a current time equal to the start or to the end counts
            // as inside the range.
            result = currentDate.compareTo(startDate) >= 0 && currentDate.compareTo(endDate) <= 0;
            if (result) {
                GLLog.d("valid time range");
            } else {
                GLLog.d("invalid time range");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * These are implemented in native code; calling them before the library that registers them is
     * loaded throws UnsatisfiedLinkError.
     */
    public static native void OnSendPluginResult(int code, String message);
    public static native void OnSharePluginResult(int code, String message);

    /**
     * Exposes MetaDataUtils' static readers as GLTools.Meta.readFromAppLN and
     * GLTools.Meta.readFromACT.
     */
    public static class Meta extends MetaDataUtils {
    }
}
