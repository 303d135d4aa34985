/*
 * Receives callbacks from the XG push library. Registration, tag, account and attribute results
 * are only logged. Text messages, notification clicks and notification displays are each turned
 * into an MSDKPushRet and handed to IT.onPluginRetCallback through handleNotificationRet. Each of
 * those three handlers builds an extra JSON string from the message's fields, sends empty strings
 * when the message is null, and passes its own method ID: 517, 519 or 518. A click also clears the
 * app's notifications unless KEEP_NOTIFICATIONS_IN_CENTER is configured true.
 */
package com.tencent.gcloud.msdk.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.gcloud.msdk.api.push.MSDKPushRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.NDKHelper;

import org.json.JSONObject;

/**
 ** 信鸽SDK
 **
 */
public class MSDKXGPushReceiver extends XGPushBaseReceiver implements com.syrotro.gcloud.msdk.pelronix.xg.push.IMSDKXGPushReceiverInterface {
    static {
        // Runs once, when the class is first initialized, so the native library is loaded before
        // any callback here reaches IT.
        NDKHelper.loadSO();
    }
    /**
     * Shared by the three message callbacks. It wraps the text and the optional extra JSON in an
     * MSDKPushRet with status 0 and type -1, stamped with the caller's method ID. It sends the
     * result with a freshly created sequence ID, because these events do not answer any request
     * made through XGPush.
     */
    private  void handleNotificationRet(String content, String extra, int methodID){
        MSDKLog.d("handleNotificationRet content : " + content + ", extra : " + extra);
        MSDKPushRet pushRet = new MSDKPushRet(0);
        pushRet.methodNameID = methodID;
        pushRet.notification = content;
        pushRet.type = -1;
        // An empty extra leaves extraJson unset on the result. This happens when the message was
        // null or the JSON could not be built.
        if(!IT.isEmpty(extra)){
            pushRet.extraJson = extra;
        }
        IT.onPluginRetCallback(502, pushRet, IT.createSequenceId());
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult) {
        // Only logs the result; a null registerResult is printed as an empty string instead of
        // being dereferenced.
        MSDKLog.d("errorCode : " + errorCode + ", registerResult : " + ((registerResult != null)?registerResult.toJson().toString() : ""));
    }



    // 用户反注册的回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        MSDKLog.d("onUnregisterResult errorCode : " + errorCode);
    }

    // 用户设置标签操作的回调
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        // 获取标签操作的错误码
        MSDKLog.d("onSetTagResult errorCode : " + errorCode + ", tagName : " + tagName);
    }

    // 用户查询标签操作的回调
    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data, String operateName) {
        // 获取标签操作的错误码
        MSDKLog.d("onQueryTagsResult errorCode : " + errorCode + ", operateName : " + operateName + ", data : " + data);
    }

    // 用户删除标签操作的回调
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        // 获取标签操作的错误码
        MSDKLog.d("onDeleteTagResult errorCode : " + errorCode + ", tagName : " + tagName);
    }

    // 用户设置账户操作的回调
    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {
        MSDKLog.d("onSetAccountResult errorCode : " + errorCode + ", account: " + account );
    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {
        MSDKLog.d("onDeleteAccountResult errorCode : " + errorCode + ", account: " + account );
    }

    @Override
    public void onSetAttributeResult(Context context, int errorCode, String attribute) {
        MSDKLog.d("onSetAttributeResult errorCode : " + errorCode + ", attribute: " + attribute );
    }

    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String attribute) {
        MSDKLog.d("onDeleteAttributeResult errorCode : " + errorCode + ", attribute: " + attribute );
    }

    // 推送消息抵达设备回调（整条消息）
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        // For a text message the notification field carries the custom content, not the body text;
        // the body and the custom content both go into the extra JSON below.
        String notification = "";
        String extraJson = "";
        if(xgPushTextMessage != null){
            notification = xgPushTextMessage.getCustomContent();
        }
        MSDKLog.d("xgPushTextMessage : " + ((xgPushTextMessage != null)?xgPushTextMessage.toString():"NULL"));
        // 获取自定义key-value
        try {
            // Example: body "hi" with custom content {"k":1} gives extraJson
            // {"content":"hi","customContent":"{\"k\":1}"}, with the custom content kept as a
            // string rather than nested.
            JSONObject json = new JSONObject();
            if (xgPushTextMessage != null) {
                json.put("content", xgPushTextMessage.getContent());
                json.put("customContent", xgPushTextMessage.getCustomContent());
                extraJson = json.toString();
            }
        }catch (Exception e){
            // On failure extraJson stays empty, so the result carries none, but the callback below
            // still fires.
            MSDKLog.d("json exception, message : " + e.getMessage());
        }

        handleNotificationRet(notification, extraJson, 517);
    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        String notification = "";
        String extraJson = "";
        // As in onTextMessage, the custom content becomes the notification text, and the body and
        // custom content form the extra JSON.
        if(xgPushClickedResult != null){
            notification = xgPushClickedResult.getCustomContent();
        }
        MSDKLog.d("xgPushClickedResult : " + ((xgPushClickedResult != null)?xgPushClickedResult.toString():"NULL"));
        // 获取自定义key-value
        try {
            JSONObject json = new JSONObject();
            if (xgPushClickedResult != null) {
                json.put("content", xgPushClickedResult.getContent());
                json.put("customContent", xgPushClickedResult.getCustomContent());
                extraJson = json.toString();
            }
        }catch (Exception e){
            MSDKLog.d("json exception, message : " + e.getMessage());
        }
        // The result is sent before the notifications are cleared, so a failure while clearing
        // cannot hold back the callback.
        handleNotificationRet(notification, extraJson, 519);

        // 默认会清除通知中心的通知，配置为 true 时保留
        if(!IT.getConfig(XGConst.Config.KEEP_NOTIFICATIONS_IN_CENTER, false)) {
            // This cancels every notification the app is showing, not only the clicked one; errors
            // are logged inside the helper.
            XGPushUtils.cancelAllNotifaction(context);
        }
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        String notification = "";
        String extraJson = "";
        if(xgPushShowedResult != null){
            // Unlike the other two handlers, this one uses the body text as the notification field
            // and also adds the title to the extra JSON.
            notification = xgPushShowedResult.getContent();
        }
        MSDKLog.d("xgPushShowedResult : " + (xgPushShowedResult != null?xgPushShowedResult.toString():"NULL"));

        // 获取自定义key-value
        try {
            JSONObject json = new JSONObject();
            if (xgPushShowedResult != null) {
                json.put("title", xgPushShowedResult.getTitle());
                json.put("content", xgPushShowedResult.getContent());
                json.put("customContent", xgPushShowedResult.getCustomContent());
                extraJson = json.toString();
            }
        }catch (Exception e){
            MSDKLog.d("json exception, message : " + e.getMessage());
        }
        handleNotificationRet(notification, extraJson, 518);



    }




}
