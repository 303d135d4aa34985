/*
 * Builds a switch-query URL from the app's manifest meta-data and package name, and runs HTTP GET
 * requests on a fresh background thread. request hands the result of HttpUtils.doGet to an
 * INetworkCallback, and that callback runs on the worker thread, not on the caller's thread.
 */
package com.peldavio.network;

import android.content.Context;
import android.net.Uri;

import com.peldavio.tools.GLLog;
import com.peldavio.tools.GLTools;

public class GLNetworkTools {
    /**
     * Builds "<server>/api/switch/<package>/android?id=<id>&ts=<millis>" from the
     * PeldaVio.Server meta-data. Returns "" when context or server is missing.
     */
    public static String getSwitcherUrl(final Context context, String id) {
        if (context == null) {
            GLLog.e("context is emtpy");
            return "";
        }
        // 获取切量地址
        String server = GLTools.Meta.readFromAppLN(context, "PeldaVio.Server", "");
        if (GLTools.isEmpty(server)) {
            GLLog.e("PeldaVio.Server is empty");
            return "";
        }
        String bundleId = context.getPackageName();
        String ts = String.valueOf(System.currentTimeMillis());
        GLLog.d("generate switcher url with bundleId: " + bundleId + " platform: android id: " + id + " timestamp: " + ts);
        StringBuffer url = new StringBuffer(server);
        url.append("/api/switch/");
        url.append(bundleId);
        url.append("/");
        url.append("android");
        url.append("?");
        // With server "S", package "a.b" and id "7" the result is
        // "S/api/switch/a.b/android?id=7&ts=<millis>".
        if (GLTools.isNonEmpty(id)) {
            url.append("id=");
            url.append(id);
        }
        // ts is never empty, so this branch only picks the separator. An empty id leaves the URL
        // ending in "?", which gives "?ts=<millis>" instead of "?&ts=".
        if (GLTools.isNonEmpty(ts) && !url.toString().endsWith("?"))
        {
            url.append("&ts=");
            url.append(ts);
        } else {
            url.append("ts=");
            url.append(ts);
        }
        return url.toString();
    }

    public static void request(final String url, final int timeout, final INetworkCallback callback) {
        // Each call starts its own thread with no pool or cancellation. doGet reports I/O failures
        // as a Response with status -1, so the callback receives those too.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.Response resp= HttpUtils.doGet(Uri.parse(url), timeout);
                GLLog.d("OnResponse with url: " + url + " status: " + resp.status + " content: \n" + resp.content);
                if (callback != null) {
                    callback.onResopnse(resp);
                }
            }
        }).start();
    }
}
