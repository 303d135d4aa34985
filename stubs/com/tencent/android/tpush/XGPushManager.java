package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the push SDK's entry points and the push service behind them (a server). The
 * service's state stays in this process: the device token, bound accounts, tags and scheduled
 * local messages. Account results answer through the callback passed; every result and every
 * arriving message also goes by broadcast to the app's receiver (see XGPushBaseReceiver). At its
 * date, hour and minute (now, when they are not set or not valid) a local message of type 1 is
 * shown with the NotificationManager, its click broadcast as well; any other type arrives as a
 * text message. Error codes: -1 empty name, -2 not registered, -3 not bound or set.
 */
public class XGPushManager {
    private static final String[] ERRORS = {"", "empty name", "not registered", "not bound or set"};
    private static final String CHANNEL = "tpush";
    private static final Handler scheduled = new Handler(Looper.getMainLooper());
    private static final Set<String> accounts = new HashSet<>();
    private static final Set<String> tags = new HashSet<>();
    private static String token = "";
    private static int lastNotificationId;

    public static synchronized void registerPush(Context context, XGIOperateCallback callback) {
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        // The callback runs at once on the caller's thread, while this lock is held, unlike the
        // push SDK, which answers later once its server has registered the device.
        callback.onSuccess(token, 0);
        context.sendBroadcast(event(context, "onRegisterResult", 0, token));
    }

    public static synchronized void unregisterPush(Context context) {
        token = "";
        accounts.clear();
        tags.clear();
        context.sendBroadcast(event(context, "onUnregisterResult", 0, null));
    }

    public static synchronized void bindAccount(Context context, String account, XGIOperateCallback callback) {
        int code = check(account);
        if (code == 0) {
            accounts.add(account);
        }
        answer(context, callback, "onSetAccountResult", code, account);
    }

    public static synchronized void delAccount(Context context, String account, XGIOperateCallback callback) {
        answer(context, callback, "onDeleteAccountResult", accounts.remove(account) ? 0 : -3, account);
    }

    public static synchronized void setTag(Context context, String tag) {
        int code = check(tag);
        if (code == 0) {
            tags.add(tag);
        }
        context.sendBroadcast(event(context, "onSetTagResult", code, tag));
    }

    public static synchronized void deleteTag(Context context, String tag) {
        context.sendBroadcast(event(context, "onDeleteTagResult", tags.remove(tag) ? 0 : -3, tag));
    }

    public static synchronized long addLocalNotification(Context context, XGLocalMessage message) {
        Context app = context.getApplicationContext();
        int id = ++lastNotificationId;
        long delay = Math.max(0, message.dueTime() - System.currentTimeMillis());
        scheduled.postAtTime(() -> deliver(app, message, id), SystemClock.uptimeMillis() + delay);
        return id;
    }

    public static void clearLocalNotifications(Context context) {
        scheduled.removeCallbacksAndMessages(null);
    }

    public static void cancelAllNotifaction(Context context) {
        context.getSystemService(NotificationManager.class).cancelAll();
    }

    private static int check(String name) {
        return token.isEmpty() ? -2 : TextUtils.isEmpty(name) ? -1 : 0;
    }

    /**
     * Account results also come back before bindAccount or delAccount returns, unlike the push
     * SDK, which answers only after its server replies.
     */
    private static void answer(Context context, XGIOperateCallback callback, String method, int code, String name) {
        if (code == 0) {
            callback.onSuccess(token, 0);
        } else {
            callback.onFail(token, code, ERRORS[-code] + ": " + name);
        }
        context.sendBroadcast(event(context, method, code, name));
    }

    private static Intent event(Context context, String method, int code, String data) {
        return new Intent(XGPushBaseReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("method", method).putExtra("errorCode", code).putExtra("data", data);
    }

    private static void deliver(Context context, XGLocalMessage message, int id) {
        Intent event = event(context, message.type == 1 ? "onNotificationShowedResult" : "onTextMessage", 0, null)
                .putExtra("title", message.title).putExtra("content", message.content)
                .putExtra("customContent", message.customContent == null ? "" : new JSONObject(message.customContent).toString());
        if (message.type == 1) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            Intent click = new Intent(event).putExtra("method", "onNotificationClickedResult");
            manager.notify(id, new Notification.Builder(context, CHANNEL)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(message.title)
                    .setContentText(message.content)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_IMMUTABLE))
                    .build());
        }
        context.sendBroadcast(event);
    }
}
