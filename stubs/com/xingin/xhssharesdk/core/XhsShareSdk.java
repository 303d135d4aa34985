/*
 * registerApp keeps the key and config in static fields that shareNote reads later. A missing key,
 * a missing note app, or a runtime error while the send intent is built or started ends in
 * onError2 with a negative code and sub-code 0. Otherwise onSuccess follows the launch at once.
 * Each return gives the random session id that the callback also receives.
 */
package com.xingin.xhssharesdk.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the note-share SDK. Registration needs an app key. A share hands the note's files,
 * through the configured file provider, to the note app as a send intent, and answers through
 * the share callback with the session id it returned.
 */
public class XhsShareSdk {
    private static final String TARGET_PACKAGE = "com.xingin.xhs";
    private static final int ERROR_NOT_REGISTERED = -1;
    private static final int ERROR_APP_NOT_INSTALLED = -2;
    private static final int ERROR_SHARE_FAILED = -3;

    private static String appKey;
    private static XhsShareGlobalConfig config;
    private static XhsShareCallback shareCallback;

    public static void registerApp(Context context, String key, XhsShareGlobalConfig globalConfig, XhsShareRegisterCallback callback) {
        if (TextUtils.isEmpty(key)) {
            appKey = null;
            if (callback != null) callback.onError(ERROR_NOT_REGISTERED, "app key is empty", null);
            return;
        }
        appKey = key;
        config = globalConfig;
        if (callback != null) callback.onSuccess();
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static String shareNote(Context context, XhsNote note) {
        String sessionId = UUID.randomUUID().toString();
        if (appKey == null) {
            fail(sessionId, ERROR_NOT_REGISTERED, "not registered", null);
            return sessionId;
        }
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            String type = "image/*";
            if (note.getVideoInfo() != null) {
                type = "video/*";
                uris.add(toUri(context, note.getVideoInfo().video.url));
                if (note.getVideoInfo().cover != null) uris.add(toUri(context, note.getVideoInfo().cover.url));
            } else if (note.getImageInfo() != null) {
                for (XhsImageResourceBean image : note.getImageInfo().images) uris.add(toUri(context, image.url));
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(TARGET_PACKAGE).setType(type)
                    .putExtra(Intent.EXTRA_TITLE, note.getTitle()).putExtra(Intent.EXTRA_TEXT, note.getContent())
                    .putExtra("sessionId", sessionId).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            fail(sessionId, ERROR_APP_NOT_INSTALLED, "note app not installed", e);
            return sessionId;
        } catch (RuntimeException e) {
            fail(sessionId, ERROR_SHARE_FAILED, e.getMessage(), e);
            return sessionId;
        }
        if (shareCallback != null) shareCallback.onSuccess(sessionId);
        return sessionId;
    }

    private static Uri toUri(Context context, String path) {
        return FileProvider.getUriForFile(context, config.getFileProviderAuthority(), new File(path));
    }

    private static void fail(String sessionId, int code, String message, Throwable t) {
        if (shareCallback != null) shareCallback.onError2(sessionId, code, 0, message, t);
    }
}
