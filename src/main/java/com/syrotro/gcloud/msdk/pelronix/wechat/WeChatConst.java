/*
 * With these names, ConfigManager looks the app ID up under the key "WeChat.WECHAT_APP_ID".
 */
package com.syrotro.gcloud.msdk.pelronix.wechat;

/** Names of the WeChat plugin's settings in ConfigManager's file. */
public class WeChatConst {
    public static final String MSDK_WECHAT_CONFIG_SECTION = "WeChat";
    public static final String MSDK_WECHAT_APP_ID = "WECHAT_APP_ID";
}
