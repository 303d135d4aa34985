package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;

/** Stand-in for the short-video open SDK's API: checks of the target app, requests, results. */
public interface DouYinOpenApi {
    boolean handleIntent(Intent intent, IApiEventHandler handler);

    boolean isAppInstalled();

    boolean isShareSupportFileProvider();

    boolean isAppSupportShareToContacts();

    boolean isAppSupportShareToPublish();

    boolean isSupportApi(int type, int api);

    boolean shareToContacts(ShareToContact.Request request);

    boolean share(Share.Request request);
}
