package com.bytedance.sdk.open.aweme.base;

/** Stand-in for the short-video open SDK's mini app link attached to a publish request. */
public class MicroAppInfo {
    private String appId;
    private String appTitle;
    private String description;
    private String appUrl;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
}
