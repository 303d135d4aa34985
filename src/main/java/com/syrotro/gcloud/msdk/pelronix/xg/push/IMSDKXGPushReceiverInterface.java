/*
 * Each method has a like-named constant in MSDKXGPushMsgCache.XGReceiverMethod. A queued event is
 * replayed by passing its stored arguments in the order declared here.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * Handler of the push events that MSDKXGPushReceiver receives: the same callbacks as the push
 * SDK's receiver.
 */
public interface IMSDKXGPushReceiverInterface {
    void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult);

    void onUnregisterResult(Context context, int errorCode);

    void onSetTagResult(Context context, int errorCode, String tagName);

    void onDeleteTagResult(Context context, int errorCode, String tagName);

    /**
     * This is the only callback with three arguments after the Context, so its queued message must
     * hold errorCode, data and operateName in that order.
     */
    void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    void onSetAccountResult(Context context, int errorCode, String accountName);

    void onDeleteAccountResult(Context context, int errorCode, String accountName);

    void onSetAttributeResult(Context context, int errorCode, String attribute);

    void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    /**
     * The last three callbacks take a single push SDK object after the Context and no error code.
     */
    void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage);

    void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult);

    void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult);
}
