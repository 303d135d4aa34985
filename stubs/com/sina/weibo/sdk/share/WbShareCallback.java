package com.sina.weibo.sdk.share;

/** Stand-in for the Weibo share SDK's result callback. */
public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
