/*
 * Requests package info with one HTTPS GET and turns the answer into a PackageInfo, which goes to
 * the listener together with the result code and the forced flag.
 */
package com.tencent.grobot.pack;

import android.text.TextUtils;

import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.api.system.HTTPS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a URL for the newest package. The answer is a JSON object
 * {"downloadUrl", "fileMD5", "versionNo", "isForced"}; a result other than 0 is the HTTP
 * failure, or -2 for an answer that is not such an object.
 */
public class PackLoaderNB implements IPackLoader {
    private final String requestUrl;
    /**
     * Read when the answer arrives, so it has to be set before then; an answer that arrives with
     * no listener is dropped.
     */
    private PackListener listener;

    public PackLoaderNB(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void listener(PackListener listener) {
        this.listener = listener;
    }

    public void request() {
        HTTPS.get(requestUrl, new HTTPS.BaseListener() {
            @Override
            public void onHttpResponse(int code, String body) {
                // The listener always gets a PackageInfo. On failure it is the default one, with
                // every field "" and forced false.
                PackageInfo info = new PackageInfo();
                boolean forced = false;
                if (code == 0) {
                    try {
                        JSONObject o = new JSONObject(body);
                        // optString turns missing fields into "" rather than failing, so only a
                        // body that is not a JSON object reaches the catch.
                        info.downloadUrl = o.optString("downloadUrl", "");
                        info.fileMD5 = o.optString("fileMD5", "");
                        info.versionNo = o.optString("versionNo", "");
                        // urlMD5 and fileName both hold the hash of downloadUrl, so the bundle
                        // file is named after its URL; with no URL, both stay "".
                        info.urlMD5 = TextUtils.isEmpty(info.downloadUrl) ? "" : Encrypt.md5(info.downloadUrl);
                        info.fileName = info.urlMD5;
                        forced = o.optBoolean("isForced");
                    } catch (JSONException e) {
                        code = -2;
                    }
                }
                if (listener != null) listener.onReceivePackInfo(PackLoaderNB.this, code, info, forced);
            }
        });
    }
}
