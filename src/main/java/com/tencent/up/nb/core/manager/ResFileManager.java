/*
 * Turns a bundle folder into a ConfigBean: readConfig loads the config file as UTF-8 JSON, and
 * getConfig copies its fields, turning failures into error codes instead of exceptions.
 */
package com.tencent.up.nb.core.manager;

import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a bundle folder's module_config.json, e.g.
 * {"moduleId":"home","webUrl":"https://...","baseEntry":"vendor.android.js",
 * "businessEntry":"index.android.js","miniSdkVersion":1,"version":3}.
 */
public class ResFileManager {
    private static final String TAG = "ResFileManager";

    /** @param path the bundle folder, ending with a separator */
    public static ConfigBean getConfig(String path) {
        ConfigBean bean = new ConfigBean();
        // Set before reading, so even a failed bean tells where it looked.
        bean.path = path;
        try {
            JSONObject json = readConfig(path);
            // Missing keys give "" and 0, and the two entries keep their defaults.
            bean.moduleId = json.optString("moduleId");
            bean.webUrl = json.optString("webUrl");
            bean.baseEntry = json.optString("baseEntry", bean.baseEntry);
            bean.businessEntry = json.optString("businessEntry", bean.businessEntry);
            bean.miniSdkVersion = json.optInt("miniSdkVersion");
        } catch (IOException e) {
            TLog.e(TAG, "getConfig: no config in " + path);
            bean.errorCode = NBConstant.ERROR_CODE_BUNDLE_FILE_NOT_EXIST;
        } catch (JSONException e) {
            TLog.e(TAG, "getConfig: bad config in " + path);
            bean.errorCode = NBConstant.ERROR_CODE_BUNDLE_PARAM_INVALID;
        }
        return bean;
    }

    public static JSONObject readConfig(String path) throws IOException, JSONException {
        // The whole file is read at once; a folder path with or without a trailing separator names
        // the same file.
        byte[] bytes = Files.readAllBytes(new File(path, NBConstant.CONFIG_FILE).toPath());
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }
}
