/*
 * Reports whether the user has notifications enabled for this app, through
 * NotificationManagerCompat.
 */
package com.tencent.tmgp.wuxia;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class Notification {

    /**
     * 判断是否开启通知权限
     *
     * @param context
     * @return true开启状态   false通知开关已关闭
     */
    public static boolean AreNotificationsEnabled(Context context) {
        // Stays false if the query throws, so an error reads as "disabled".
        boolean result = false;
        try {
            result = NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
