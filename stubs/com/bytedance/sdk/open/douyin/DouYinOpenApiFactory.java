package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/**
 * Stand-in for the short-video open SDK's entry: init keeps the configuration, create gives an
 * API bound to an activity (null before init).
 */
public class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;

    public static boolean init(DouYinOpenConfig openConfig) {
        config = openConfig;
        return openConfig != null;
    }

    public static DouYinOpenApi create(Activity activity) {
        return config == null || activity == null ? null : new DouYinOpenApiImpl(activity, config.clientKey);
    }
}
