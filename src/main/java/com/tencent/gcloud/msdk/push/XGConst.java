/*
 * Holds the string keys under which the push plugin's settings are looked up. The three dotted
 * keys are names of manifest meta-data entries, read through IT.Meta.readFromAppLN. The other keys
 * are read with IT.getConfig, except MSDK_XG_DEBUG, which goes through IT.getDebugConfig. Trailing
 * comments note the type each value is read as.
 */
package com.tencent.gcloud.msdk.push;

public class XGConst {

    /**
     * Passed to IT.reportPlugin as the plugin's channel name.
     */
    public static final String MSDK_XG_CHANNEL = "XG";

    public static class Config{
        /**
         * Read through IT.getDebugConfig rather than IT.getConfig; its text is the same as
         * MSDK_XG_CHANNEL.
         */
        public static final String MSDK_XG_DEBUG = "XG";

        public static final String XG_PULL_UP_OTHER_APP_ENABLE = "XG_PULL_UP_OTHER_APP_ENABLE";
        public static final String XG_FOREIGN_ENABLE = "XG_FOREIGN_ENABLE";
        public static final String XG_FCM_ENABLE = "XG_FCM_ENABLE";
        /**
         * When true, a notification click leaves the notification center alone; with the default
         * of false, every notification is cleared.
         */
        public static final String KEEP_NOTIFICATIONS_IN_CENTER = "XG_KEEP_NOTIFICATIONS_IN_CENTER_ANDROID";
        /**
         * Read as a long with a default of 0L, so a missing entry reaches the library as access ID
         * 0.
         */
        public static final String XG_V2_ACCESS_ID_ANDROID = "XG_ACCESS_ID_ANDROID";  // long
        public static final String XG_V2_ACCESS_KEY_ANDROID = "XG_ACCESS_KEY_ANDROID";

        /**
         * Per-channel switches and credentials; XGPush counts a channel as configured only when
         * its switch is on and each of its ID and key values is non-empty.
         */
        public static class OtherPush{
            public static final String XG_XIAOMI_ENABLE = "XG_XIAOMI_ENABLE"; // boolean
            public static final String XG_XIAOMI_APP_ID = "XG_XIAOMI_APP_ID";   // string
            public static final String XG_XIAOMI_APP_KEY = "XG_XIAOMI_APP_KEY"; // string

            public static final String XG_FLYME_ENABLE = "XG_FLYME_ENABLE"; // boolean
            public static final String XG_FLYME_APP_ID = "XG_FLYME_APP_ID"; // string
            public static final String XG_FLYME_APP_KEY = "XG_FLYME_APP_KEY"; // string

            public static final String XG_OPPO_ENABLE = "XG_OPPO_ENABLE"; // boolean
            public static final String XG_OPPO_APP_ID = "XG_OPPO_APP_ID"; // string
            public static final String XG_OPPO_APP_KEY = "XG_OPPO_APP_KEY"; // string

            public static final String XG_HUAWEI_ENABLE = "XG_HUAWEI_ENABLE"; // boolean
            /**
             * The value of this meta-data entry is tried first as an integer and then, if that
             * gives no positive number, as a string.
             */
            public static final String XG_HUAWEI_META_APP_ID = "com.huawei.hms.client.appid";

            public static final String XG_VIVO_META_APP_ID = "com.vivo.push.app_id"; // string
            public static final String XG_VIVO_META_APP_KEY = "com.vivo.push.api_key"; // string
            public static final String XG_VIVO_ENABLE = "XG_VIVO_ENABLE"; // boolean

            /**
             * When this key is not set, its default is whether any channel above was found fully
             * configured.
             */
            public static final String XG_OTHER_ENABLE = "XG_OTHER_ENABLE"; // boolean
        }
    }


}
