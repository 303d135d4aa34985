/*
 * Relays each push SDK callback to one static IMSDKXGPushReceiverInterface handler when one is
 * set. While no handler is set, each callback's arguments are wrapped in a
 * MSDKXGPushMsgCache.XGPushMsg, tagged with the XGReceiverMethod value named after that callback,
 * and pushed onto the cache. Setting a non-null handler passes it to MSDKXGPushMsgCache.execute
 * together with the cached messages, and every callback after that goes to the handler directly.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 信鸽推送消息接收类，实现了XGPushBaseReceiver 定义的规范
 * 负责将接收到的消息，转交给设置的IMSDKXGPushReceiverInterface进行处理
 * 如果IMSDKXGPushReceiverInterface尚未设置，那么MSDKXGPushReceiver会将消息进行缓存
 * 直到根据MSDKXGPushReceiver的方法，设置好回调类IMSDKXGPushReceiverInterface
 * 会执行一次缓存的回调方法
 */
public class MSDKXGPushReceiver extends XGPushBaseReceiver {

    /**
     * Static, so one handler serves every receiver instance; each callback reads it afresh, and
     * while it is null callbacks are cached instead.
     */
    private static IMSDKXGPushReceiverInterface msdkXGPushReceiverInterface;

    /**
     * 设置回调接口
     * 当设置之后，IMSDKXGPushReceiverInterface会接收到通知，并执行缓存的消息
     * @param msdkXGPushReceiverInterface
     */
    public static void setIMSDKXGPushReceiverInterface(IMSDKXGPushReceiverInterface msdkXGPushReceiverInterface){
        // The field is assigned before the cache is handed over, so callbacks arriving after this
        // point go straight to the new handler; passing null clears the handler and resumes
        // caching without any replay.
        MSDKXGPushReceiver.msdkXGPushReceiverInterface = msdkXGPushReceiverInterface;
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            MSDKXGPushMsgCache.execute(MSDKXGPushReceiver.msdkXGPushReceiverInterface);
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        // Every callback below follows this check-then-forward-or-cache pattern; the cached
        // message stores the Context and all arguments in call order, so the cache keeps them
        // referenced.
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            MSDKXGPushReceiver.msdkXGPushReceiverInterface.onRegisterResult(context, errorCode, xgPushRegisterResult);
        }else{
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onRegisterResult,context, errorCode, xgPushRegisterResult));
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            // Unregistering reports only an error code, so the cached message holds just the
            // context and that code.
            MSDKXGPushReceiver.msdkXGPushReceiverInterface.onUnregisterResult(context, errorCode);
        }else{
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onUnregisterResult,context, errorCode));
        }
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            MSDKXGPushReceiver.msdkXGPushReceiverInterface.onSetTagResult(context, errorCode, tagName);
        }else{
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetTagResult,context, errorCode, tagName));
        }
    }

    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data, String operateName) {
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            // This callback takes four arguments; data and operateName are stored after the error
            // code in the same order as the handler method's parameters.
            MSDKXGPushReceiver.msdkXGPushReceiverInterface.onQueryTagsResult(context, errorCode, data, operateName);
        }else{
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onQueryTagsResult,context, errorCode, data, operateName));
        }
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            MSDKXGPushReceiver.msdkXGPushReceiverInterface.onDeleteTagResult(context, errorCode, tagName);
        }else{
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteTagResult,context, errorCode, tagName));
        }
    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String accountName) {
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            // Account and attribute callbacks below store their single string argument next to the
            // error code, exactly as the tag callbacks above do.
            MSDKXGPushReceiver.msdkXGPushReceiverInterface.onSetAccountResult(context, errorCode, accountName);
        }else{
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetAccountResult,context, errorCode, accountName));
        }
    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String accountName) {
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            MSDKXGPushReceiver.msdkXGPushReceiverInterface.onDeleteAccountResult(context, errorCode, accountName);
        }else{
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteAccountResult,context, errorCode, accountName));
        }
    }

    @Override
    public void onSetAttributeResult(Context context, int errorCode, String attribute) {
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            MSDKXGPushReceiver.msdkXGPushReceiverInterface.onSetAttributeResult(context, errorCode, attribute);
        }else{
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetAttributeResult,context, errorCode, attribute));
        }
    }

    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String attribute) {
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            MSDKXGPushReceiver.msdkXGPushReceiverInterface.onDeleteAttributeResult(context, errorCode, attribute);
        }else{
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteAttributeResult,context, errorCode, attribute));
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            // Text, click and show callbacks carry no error code; their cached message holds only
            // the context and the SDK result object.
            MSDKXGPushReceiver.msdkXGPushReceiverInterface.onTextMessage(context, xgPushTextMessage);
        }else{
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onTextMessage,context, xgPushTextMessage));
        }
    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            MSDKXGPushReceiver.msdkXGPushReceiverInterface.onNotificationClickedResult(context, xgPushClickedResult);
        }else{
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onNotificationClickedResult,context, xgPushClickedResult));
        }
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

        // Follows the same pattern for shown notifications; the Context is cached along with the
        // result object.
        if(MSDKXGPushReceiver.msdkXGPushReceiverInterface != null){
            MSDKXGPushReceiver.msdkXGPushReceiverInterface.onNotificationShowedResult(context, xgPushShowedResult);
        }else{
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onNotificationShowedResult,context, xgPushShowedResult));
        }
    }
}
