package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's receiver base. The push service stand-in (XGPushManager) broadcasts
 * each event to the app's receiver as action {@link #ACTION}: the extra "method" names the
 * callback, "errorCode", "data" (token or name), "operateName", "title", "content" and
 * "customContent" carry its values. onReceive dispatches it to that callback.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.tencent.android.tpush.EVENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        int code = intent.getIntExtra("errorCode", 0);
        String data = intent.getStringExtra("data");
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String custom = intent.getStringExtra("customContent");
        switch (String.valueOf(intent.getStringExtra("method"))) {
            case "onRegisterResult": onRegisterResult(context, code, new XGPushRegisterResult(data)); break;
            case "onUnregisterResult": onUnregisterResult(context, code); break;
            case "onSetTagResult": onSetTagResult(context, code, data); break;
            case "onDeleteTagResult": onDeleteTagResult(context, code, data); break;
            case "onQueryTagsResult": onQueryTagsResult(context, code, data, intent.getStringExtra("operateName")); break;
            case "onSetAccountResult": onSetAccountResult(context, code, data); break;
            case "onDeleteAccountResult": onDeleteAccountResult(context, code, data); break;
            case "onSetAttributeResult": onSetAttributeResult(context, code, data); break;
            case "onDeleteAttributeResult": onDeleteAttributeResult(context, code, data); break;
            case "onTextMessage": onTextMessage(context, new XGPushTextMessage(content, custom)); break;
            case "onNotificationClickedResult": onNotificationClickedResult(context, new XGPushClickedResult(content, custom)); break;
            case "onNotificationShowedResult": onNotificationShowedResult(context, new XGPushShowedResult(title, content, custom)); break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
