package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for the push SDK's entry points (completed under the push issue). */
public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
    }

    public static void delAccount(Context context, String account, XGIOperateCallback callback) {
    }

    public static void setTag(Context context, String tag) {
    }

    public static void deleteTag(Context context, String tag) {
    }

    public static long addLocalNotification(Context context, XGLocalMessage message) {
        return 0;
    }

    public static void clearLocalNotifications(Context context) {
    }

    public static void cancelAllNotifaction(Context context) {
    }
}
