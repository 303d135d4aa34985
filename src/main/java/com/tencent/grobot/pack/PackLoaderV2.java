/*
 * Points PackLoaderNB at the v2 info path, with key and openId as encoded query parameters, on the
 * test host when debug is true.
 */
package com.tencent.grobot.pack;

import android.net.Uri;

/** The package server's v2 API, keyed by game and orientation. */
public class PackLoaderV2 extends PackLoaderNB {
    public PackLoaderV2(String key, String openId, boolean debug) {
        super(Uri.parse(debug ? "https://test.pack.example" : "https://pack.example").buildUpon()
                .appendEncodedPath("v2/pack/info").appendQueryParameter("key", key)
                .appendQueryParameter("openId", openId).build().toString());
    }
}
