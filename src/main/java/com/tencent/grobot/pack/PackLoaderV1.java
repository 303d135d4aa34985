/*
 * Points PackLoaderNB at the v1 info path, with gameId and openId as encoded query parameters, on
 * the test host when debug is true.
 */
package com.tencent.grobot.pack;

import android.net.Uri;

/** The package server's v1 API, keyed by game. */
public class PackLoaderV1 extends PackLoaderNB {
    public PackLoaderV1(String gameId, String openId, boolean debug) {
        super(Uri.parse(debug ? "https://test.pack.example" : "https://pack.example").buildUpon()
                .appendEncodedPath("v1/pack/info").appendQueryParameter("gameId", gameId)
                .appendQueryParameter("openId", openId).build().toString());
    }
}
