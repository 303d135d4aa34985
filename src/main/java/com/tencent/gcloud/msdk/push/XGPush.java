/*
 * Implements the MSDK push interface on top of the XG push library. The constructor needs
 * MSDKPlatform to be initialized first. It takes the application context and feeds all
 * configuration into XGPushConfig: debug mode, pull-up of other apps, FCM, each vendor channel,
 * the combined other-push switch, and the access ID and key. Each public method first checks that
 * context. If it is null, the request-style methods answer at once through IT.onPluginRetCallback
 * with code 17 and their method ID, while the two local-notification methods only log. Otherwise
 * the call goes to XGPushManager with one of the two inner callbacks, which later report the
 * outcome under the same sequence ID.
 */
package com.tencent.gcloud.msdk.push;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;
import com.tencent.gcloud.msdk.core.push.PushInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class XGPush implements PushInterface {

    /**
     * Log type passed to IT.reportLog by registerPush and unregisterPush.
     */
    private final String MSDK_XG_PUSH_REPORT_TYPE = "XGPush";
    /**
     * These classes are reached through reflection, so the plugin runs without them on the
     * classpath; if they are missing, only an error is logged.
     */
    private final String HUAWEI_AGCONNECT_CONFIG_CLASS = "com.huawei.agconnect.config.AGConnectServicesConfig";
    private final String HUAWEI_AGCONNECT_LAZYINPUTSTREAM_CLASS = "com.huawei.agconnect.config.LazyInputStream";

    /**
     * Stays null when the constructor found no activity; every later method checks this field to
     * decide between calling the library and failing.
     */
    private Context mCurContext;                   // 当前上下文
    private String mAccount;

    public XGPush(){
        // Returning here leaves mCurContext null and skips all of the library configuration below.
        if(MSDKPlatform.getActivity() == null){
            MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
            return;
        }
        mCurContext = MSDKPlatform.getActivity().getApplicationContext();

        // enableDebug 是 true，则打印日志
        boolean enableDebug = IT.getDebugConfig(XGConst.Config.MSDK_XG_DEBUG, false);
        XGPushConfig.enableDebug(mCurContext, enableDebug);
        MSDKLog.d("enableDebug : " + enableDebug);

        // 设置是否支持 MSDK Push 拉起其他App
        boolean pullUpOtherApp = IT.getConfig(XGConst.Config.XG_PULL_UP_OTHER_APP_ENABLE, false);
        XGPushConfig.enablePullUpOtherApp(mCurContext, pullUpOtherApp);

        // FCM is on unless the config turns it off.
        boolean fcmEnabled = IT.getConfig(XGConst.Config.XG_FCM_ENABLE, true);
        XGPushConfig.enableFcmPush(mCurContext, fcmEnabled);
        MSDKLog.d("enableFcmPush : " + fcmEnabled);

        // Set by each vendor block that finds complete settings, and used below as the default for
        // XG_OTHER_ENABLE.
        boolean someThirdPushEnabled = false;
        // 华为厂商的设置
        boolean huaWeiEnabled = IT.getConfig(XGConst.Config.OtherPush.XG_HUAWEI_ENABLE, true);
        String huaweiAppId = "";
        // Example: an integer value 10012345 becomes "10012345"; if the integer read gives 0 or
        // less, the entry is read again as a string.
        int huaweiAppIdNumber = IT.Meta.readFromAppLN(mCurContext, XGConst.Config.OtherPush.XG_HUAWEI_META_APP_ID, 0);
        if(huaweiAppIdNumber > 0){
            huaweiAppId = String.valueOf(huaweiAppIdNumber);
        }else{
            huaweiAppId = IT.Meta.readFromAppLN(mCurContext, XGConst.Config.OtherPush.XG_HUAWEI_META_APP_ID, "");
        }
        if(huaWeiEnabled && !IT.isEmpty(huaweiAppId)){
            someThirdPushEnabled = true;
            try {
                // fromContext(context) returns the config object, and overlayWith then merges the
                // agconnect-services.json asset into it. A missing class, missing method or
                // missing asset is only logged, and the channel still counts as enabled.
                Class<?> builder = Class.forName(HUAWEI_AGCONNECT_CONFIG_CLASS);
                Method fromContext = builder.getDeclaredMethod("fromContext", Context.class);
                Object object = fromContext.invoke(builder, mCurContext);
                Class<?> LazyInputStream = Class.forName(HUAWEI_AGCONNECT_LAZYINPUTSTREAM_CLASS);

                Method overlayWith = builder.getMethod("overlayWith", InputStream.class);
                overlayWith.invoke(object, mCurContext.getAssets().open("agconnect-services.json"));
                MSDKLog.d("huawei push app id : " + huaweiAppId);
            } catch (Exception e) {
                MSDKLog.e("Huawei class not found, " + e.getMessage());
            }
            // Library-side debug for this channel follows the same flag as the general debug
            // setting.
            if(enableDebug) {
                XGPushConfig.setHuaweiDebug(true);
            }
        }


        // 小米的设置
        boolean xiaomiEnabled = IT.getConfig(XGConst.Config.OtherPush.XG_XIAOMI_ENABLE, false);
        String xiaomiAppID = IT.getConfig(XGConst.Config.OtherPush.XG_XIAOMI_APP_ID, "");
        String xiaomiAppKey = IT.getConfig(XGConst.Config.OtherPush.XG_XIAOMI_APP_KEY, "");
        if(xiaomiEnabled && !IT.isEmpty(xiaomiAppID) && !IT.isEmpty(xiaomiAppKey)){
            someThirdPushEnabled = true;
            XGPushConfig.setMiPushAppId(mCurContext, xiaomiAppID);
            XGPushConfig.setMiPushAppKey(mCurContext, xiaomiAppKey);
            MSDKLog.d("xiaomi push enabled : " + xiaomiAppID + "," + xiaomiAppKey);
        }

        // 魅族
        boolean flymeEnabled = IT.getConfig(XGConst.Config.OtherPush.XG_FLYME_ENABLE, true);
        String flymeAppID = IT.getConfig(XGConst.Config.OtherPush.XG_FLYME_APP_ID, "");
        String flymeAppKey = IT.getConfig(XGConst.Config.OtherPush.XG_FLYME_APP_KEY, "");
        if(flymeEnabled && !IT.isEmpty(flymeAppID) && !IT.isEmpty(flymeAppKey)){
            someThirdPushEnabled = true;
            XGPushConfig.setMzPushAppId(mCurContext, flymeAppID);
            XGPushConfig.setMzPushAppKey(mCurContext, flymeAppKey);
            MSDKLog.d("meizu flyme push enabled : " + flymeAppID + "," + flymeAppKey);
        }

        // Vivo
        boolean vivoEnabled = IT.getConfig(XGConst.Config.OtherPush.XG_VIVO_ENABLE, true);
        String vivoAppId = "";
        String vivoAppKey = "";
        int vivoAppIdNumber = IT.Meta.readFromAppLN(mCurContext, XGConst.Config.OtherPush.XG_VIVO_META_APP_ID, 0);
        if(vivoAppIdNumber > 0){
            vivoAppId = String.valueOf(vivoAppIdNumber);
        }else{
            vivoAppId = IT.Meta.readFromAppLN(mCurContext, XGConst.Config.OtherPush.XG_VIVO_META_APP_ID, "");
        }
        // This block calls no XGPushConfig setter for the channel; it only reads the meta-data
        // entries and marks a channel as configured.
        vivoAppKey = IT.Meta.readFromAppLN(mCurContext, XGConst.Config.OtherPush.XG_VIVO_META_APP_KEY, "");
        if(vivoEnabled && !IT.isEmpty(vivoAppId) && !IT.isEmpty(vivoAppKey)){
            someThirdPushEnabled = true;
            MSDKLog.d("Vivo push enabled : " + vivoAppId + "," + vivoAppKey);
        }


        // Oppo厂商的设置
        boolean oppoEnabled = IT.getConfig(XGConst.Config.OtherPush.XG_OPPO_ENABLE, true);
        String oppoAppID = IT.getConfig(XGConst.Config.OtherPush.XG_OPPO_APP_ID, "");
        String oppoAppKey = IT.getConfig(XGConst.Config.OtherPush.XG_OPPO_APP_KEY, "");
        if(oppoEnabled && !IT.isEmpty(oppoAppID) && !IT.isEmpty(oppoAppKey)){
            someThirdPushEnabled = true;
            XGPushConfig.setOppoPushAppId(mCurContext, oppoAppID);
            XGPushConfig.setOppoPushAppKey(mCurContext, oppoAppKey);
            MSDKLog.d("Oppo push enabled : " + oppoAppID + "," + oppoAppKey);
        }

        // Example: if only the XG_OPPO block is complete and XG_OTHER_ENABLE is unset, the result
        // is true; with no complete block it is false unless the config says otherwise.
        boolean otherPushEnabled = IT.getConfig(XGConst.Config.OtherPush.XG_OTHER_ENABLE, someThirdPushEnabled);
        XGPushConfig.enableOtherPush(mCurContext, otherPushEnabled);
        MSDKLog.d("enableOtherPush : " + otherPushEnabled);

        // These values are passed on even when missing, so the library receives ID 0 and key "" in
        // that case.
        long accessID = IT.getConfig(XGConst.Config.XG_V2_ACCESS_ID_ANDROID, 0L);
        String accessKey = IT.getConfig(XGConst.Config.XG_V2_ACCESS_KEY_ANDROID, "");
        XGPushConfig.setAccessId(mCurContext, accessID);
        XGPushConfig.setAccessKey(mCurContext, accessKey);
        // The key is logged as asterisks when present and as an empty string when absent.
        MSDKLog.d("Access ID : " + accessID + ", access key : " + (IT.isEmpty(accessKey) ? "" : "******") + " XG SDK version 1.4.3.5");

        IT.reportPlugin("5.35.000", XGConst.MSDK_XG_CHANNEL, "1.4.3.5", null, null);
    }

    /**
     * 注册推送，同时绑定账号
     * @param account 账号
     */
    @Override
    public void registerPush(String account, String seqID){
        // Registers the device and binds the account in a single library call; a successful answer
        // carries the library's token as xgTpnsToken.
        MSDKLog.d(" [ " + seqID + " ] register with " + account);
        if(mCurContext!=null){
            mAccount = account;
            // Account type 0 is paired with the given account string.
            XGPushManager.AccountInfo accountInfo = new XGPushManager.AccountInfo(0, account);
            XGPushManager.registerPush(mCurContext, -1L, accountInfo, new MSDKAccountOperatePushCallback(511, seqID));
            IT.reportLog(MSDK_XG_PUSH_REPORT_TYPE, seqID, "{\"method\":\"registerPush\"}");
        }else{
            MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
            // The synchronous failure answer uses the same seqID that the library callback would
            // have used, with method ID 511 and code 17.
            IT.onPluginRetCallback(501,
                    new MSDKRet(511,
                            17), seqID);
        }

    }

    @Override
    public void unregisterPush(String seqID){
        MSDKLog.d(" [ " + seqID + " ] unregister push");
        if(mCurContext!=null) {
            // The empty argument makes both the success and the failure answers carry "" as their
            // message text.
            XGPushManager.unregisterPush(mCurContext, new MSDKOperatePushCallback(seqID, "", 512));
            IT.reportLog(MSDK_XG_PUSH_REPORT_TYPE, seqID, "{\"method\":\"unregisterPush\"}");
        }else{
            MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
            IT.onPluginRetCallback(501,
                    new MSDKRet(512,
                    17), seqID);
        }

    }


    @Override
    public void setAccount(String account, String seqID){
        MSDKLog.d(" [ " + seqID + " ] setAccount with " + account);
        if(mCurContext!=null){
            // Uses the account callback, so a successful bind also returns the library's data as
            // xgTpnsToken.
            XGPushManager.bindAccount(mCurContext, account, new MSDKAccountOperatePushCallback(520, seqID));
        }else{
            MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
            IT.onPluginRetCallback(501,
                    new MSDKRet(520,
                    17), seqID);
        }
    }

    @Override
    public void deleteAccount(String account, String seqID){
        MSDKLog.d(" [ " + seqID + " ] deleteAccount with " + account);
        if(mCurContext!=null) {
            XGPushManager.delAccount(mCurContext, account, new MSDKAccountOperatePushCallback(521, seqID));
        }else{
            MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
            IT.onPluginRetCallback(501,
                    new MSDKRet(521,
                            17), seqID);
        }
    }

    /**
     * 设置标签
     * @param tags 标签名称
     */
    @Override
    public void setTag(String tags, String seqID){
        MSDKLog.d(" [ " + seqID + " ] setTag with " + tags);
        if(mCurContext!=null) {
            // The tag string is passed through unchanged and is echoed back as the message of the
            // answer.
            XGPushManager.setTag(mCurContext, tags, new MSDKOperatePushCallback(seqID, tags, 513));
        }else{
            MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
            IT.onPluginRetCallback(501,
                    new MSDKRet(513,
                            17), seqID);
        }
    }


    @Override
    public void deleteTag(String tags, String seqID){
        MSDKLog.d(" [ " + seqID + " ] delete tag with " + tags);
        if(mCurContext!=null) {
            // Same flow as setTag, under method ID 514.
            XGPushManager.deleteTag(mCurContext, tags, new MSDKOperatePushCallback(seqID, tags, 514));
        }else{
            MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
            IT.onPluginRetCallback(501,
                    new MSDKRet(514,
                            17), seqID);
        }
    }

    /**
     * 添加本地推送
     * @param msgObj 消息内容Object
     */
    @Override
    public void addLocalNotification(MSDKLocalNotification msgObj, String seqID){
        // msgObj is dereferenced here, before the context check.
        MSDKLog.d("[ " + seqID + " ] addLocalNotification with localMessage titlem : " +msgObj.title);
        if(mCurContext==null) {
            MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
        }else {
            try {
                XGLocalMessage localMessage = new XGLocalMessage();
                localMessage.setType(msgObj.type);                     //设置类型，0，立即通知；1，定时通知
                localMessage.setTitle(msgObj.title);                   //设置通知标题
                localMessage.setContent(msgObj.content);               //设置通知内容
                localMessage.setDate(msgObj.date);                     //设置日通知的日期(格式为yyyy-MM-dd,例如2015-10-10)
                localMessage.setHour(msgObj.hour);                     //设置时通知的时间的小时(24 小时制)
                localMessage.setMin(msgObj.min);                       //设置时通知的时间的分钟
                localMessage.setRing(msgObj.ring);                     //是否有声音(0，否；1，是)
                localMessage.setRing_raw(msgObj.ringRaw);              //设置声音的资源地址
                localMessage.setLights(msgObj.lights);                 //是否有灯(0，否；1，是)
                localMessage.setVibrate(msgObj.vibrate);               //是否震动(0，否；1，是)
                localMessage.setIcon_res(msgObj.iconRes);              //设置ICON图标的资源地址
                localMessage.setPackageDownloadUrl(msgObj.packageDownloadUrl);
                localMessage.setBuilderId(msgObj.builderID);
                localMessage.setStyle_id(msgObj.styleID);
                // 未指定动作类型时默认为 1
                if(msgObj.actionType < 0){
                    msgObj.actionType = 1;
                }
                localMessage.setAction_type(msgObj.actionType);
                localMessage.setActivity(msgObj.activity);
                localMessage.setUrl(msgObj.url);
                localMessage.setIntent(msgObj.intent);
                localMessage.setPackageName(msgObj.packageName);
                localMessage.setIcon_type(msgObj.iconType);
                localMessage.setSmall_icon(msgObj.smallIcon);
                // customContent must be a JSON object string. Each top-level key goes into the map
                // with its parsed value, so {"a":1,"b":{"c":2}} maps a to 1 and b to a JSONObject.
                // Text that is not a JSON object throws, the catch below handles it, and no
                // notification is added.
                if(IT.isNonEmpty(msgObj.customContent)){
                    MSDKLog.d(" [ " + seqID + " ] customContent : " + msgObj.customContent);
                    JSONObject json = new JSONObject(msgObj.customContent);
                    HashMap<String, Object> customContent = new HashMap<>();
                    Iterator<String> iterator = json.keys();
                    while(iterator.hasNext()){
                        String key = String.valueOf(iterator.next());
                        customContent.put(key, json.opt(key));
                    }
                    localMessage.setCustomContent(customContent);
                }
                localMessage.setNotificationCategory(msgObj.category);
                localMessage.setNotificationImportance(msgObj.importance);

                MSDKLog.d(" [ " + seqID + " ] message : " + localMessage.toString());
                MSDKLog.d(" [ " + seqID + " ] message.notificationCategory : "+ localMessage.getNotificationCategory() +
                        ", message.notificationImportance : " + localMessage.getNotificationImportance());
                // The ID returned for the new local notification is only logged; on every path
                // this method sends no result to the caller.
                MSDKLog.d(" [ " + seqID + " ]  local notification ID "
                        + XGPushManager.addLocalNotification(mCurContext, localMessage));
            }catch (Exception e){
                // Any failure while building or adding the message is only logged.
                MSDKLog.d(" [ " + seqID + " ] unknown error occur : " + e.getMessage());
            }
        }

    }



    /**
     * 清除消息中心的本地通知
     */
    @Override
    public void clearLocalNotifications(String seqID){
        MSDKLog.d(" [ " + seqID + " ] clear local notification ");
        if(mCurContext!=null) {
            // Without a context this method only logs and sends no callback.
            XGPushManager.clearLocalNotifications(mCurContext);
        }else{
            MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
        }

    }

    /**
     * Answers registerPush, setAccount and deleteAccount. The method ID and seqID are captured
     * when the call starts, so the asynchronous answer reaches the right caller.
     */
    class MSDKAccountOperatePushCallback implements XGIOperateCallback {
        public int mMethodID;
        public String mSeqID;
        public MSDKAccountOperatePushCallback(int methodID, String seqID) {
            mMethodID = methodID;
            mSeqID = seqID;
        }
        @Override
        public void onSuccess(Object data, int flag) {
            // On success the result has status 0 and extraJson such as
            // {"xgToken":"","xgTpnsToken":"abc"}, where the token is the library's data as text,
            // or "" when the data is null.
            MSDKRet ret = new MSDKRet(0);
            ret.methodNameID = mMethodID;
            JSONObject js = new JSONObject();
            try {
                js.put("xgToken", "")
                        .put("xgTpnsToken", data!=null?data.toString():"");
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
            }
            ret.extraJson = js.toString();
            IT.onPluginRetCallback(501, ret, mSeqID);
        } // end onSuccess()

        @Override
        public void onFail(Object data, int errCode, String msg) {
            MSDKLog.e("[ " + mSeqID + " ] MSDKIOperatePushCallback fail, error code : " +errCode+ " message ："+msg+", methodID : " + mMethodID);
            // On failure the result is 9999 with the library's error code and message.
            MSDKRet ret = new MSDKRet(9999, errCode, msg);
            ret.methodNameID = mMethodID;
            IT.onPluginRetCallback(501, ret, mSeqID);
        } // end onFail()

    }

    /**
     * Answers unregisterPush, setTag and deleteTag, and keeps the original argument so it can be
     * returned as the message text.
     */
    class MSDKOperatePushCallback implements XGIOperateCallback {
        private int methodID = -1;
        private String seqID = null;
        private String arg = null;
        public MSDKOperatePushCallback(String seqID, String arg, int methodID) {
            this.seqID = seqID;
            this.arg = arg;
            this.methodID = methodID;
        }

        @Override
        public void onSuccess(Object cRet, int flag) {

            MSDKLog.d(String.format("method: %d, errCode: %d, arg: %s", methodID,
                    0, arg));

            // Without a seqID the answer could not be routed, so it is logged and dropped.
            if (seqID != null) {
                MSDKRet ret = new MSDKRet(0, 0, arg);
                MSDKLog.d(" [ "+ seqID +" ] callback to user");
                ret.methodNameID = methodID;
                IT.onPluginRetCallback(501, ret, seqID);
            } else {
                MSDKLog.e("cant find seqID for methodID : " + methodID);
            }

        }

        @Override
        public void onFail(Object data, int errCode, String msg) {
            MSDKLog.d(String.format("method: %d, errCode: %d, arg: %s", methodID,
                    errCode, arg));

            if (seqID != null) {
                // The failure answer carries errCode, with arg as its message text, the same text
                // that onSuccess sends.
                MSDKRet ret = new MSDKRet(9999, errCode, arg);
                MSDKLog.d(" [ "+seqID+" ] callback to user");
                ret.methodNameID = methodID;
                IT.onPluginRetCallback(501, ret, seqID);
            } else {
                MSDKLog.e("cant find seqID for methodID : " + methodID);
            }

        }

    }


}
