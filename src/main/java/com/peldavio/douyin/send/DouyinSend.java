/*
 * Sends a link, one or more images, or a mini-app card to Douyin contacts through the Douyin open
 * SDK, and reports each outcome through GLTools.OnSendPluginResult. The constructor creates the
 * SDK client once, if an activity exists at that moment. send then checks the module switch, the
 * client and the installed app. It registers two callbacks in static queues that
 * DouYinEntryActivity and StayInDouyinReceiver read, and only then dispatches on the message type.
 * The callbacks must be registered before the request leaves, because the reply comes back later
 * through those classes.
 */
package com.peldavio.douyin.send;

import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;
import com.peldavio.core.GLConfigManager;
import com.peldavio.core.GLErrors;
import com.peldavio.core.GLPlatform;
import com.peldavio.core.interfaces.send.SendInterface;
import com.peldavio.douyin.common.DouyinFileProvider;
import com.peldavio.douyin.common.DouyinObjectHelper;
import com.peldavio.douyin.douyinapi.DouYinEntryActivity;
import com.peldavio.douyin.douyinapi.IStayInDoyinHandler;
import com.peldavio.douyin.douyinapi.StayInDouyinReceiver;
import com.peldavio.tools.GLLog;
import com.peldavio.tools.GLTools;

import java.util.ArrayList;
import java.util.Arrays;

public class DouyinSend implements SendInterface {

    /**
     * Stays "" when there was no activity at construction or the meta value is missing, yet send
     * still uses it to look up the module switch.
     */
    private String mAppId = "";
    /**
     * Null until initDouyin succeeds. send rejects a null client before any helper uses it, so the
     * helpers never test it again.
     */
    private DouYinOpenApi mDouyinApi;

    /**
     * initDouyin is only called here, so if no activity exists at construction, this instance
     * never gets a client and every send reports the not-initialised error.
     */
    public DouyinSend() {
        if(GLPlatform.getActivity()!=null) {
            initDouyin(GLPlatform.getActivity());
        }
    }

    /**
     * Runs at most once per instance. An empty "PeldaVio.DouyinAppId" meta value returns before
     * the factory is initialised, so mDouyinApi stays null.
     */
    private void initDouyin(Context ctx) {
        if (mDouyinApi == null) {
            mAppId = GLTools.Meta.readFromAppLN(GLPlatform.getActivity(), "PeldaVio.DouyinAppId", "");
            if (mAppId.isEmpty()) {
                GLLog.e("Douyin clientKey is empty, did you forget to config?");
                return;
            }
            DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig(mAppId);
            DouYinOpenApiFactory.init(douYinOpenConfig);
            mDouyinApi = DouYinOpenApiFactory.create(GLPlatform.getActivity());
        }
    }
    @Override
    public void send(int messageType, String label, String content, String url, String thumbPath,
                     String mediaPath, String mediaPath_Other, String extInfo) {
        GLLog.d("Douyin send with type: "+messageType+" title: "+label+" content: "+content+" link: "+ url+
                " thumbPath: "+thumbPath+" imagePath: "+mediaPath+" videoPath: "+ mediaPath_Other+
                " extraJson: "+extInfo);
        // The switch is checked before the client, so a disabled module reports NEED_CONFIG even
        // when the client is also missing.
        if (!GLConfigManager.getModuleSwitcher(mAppId, "GLSend")) {
            GLLog.e("Douyin Send module is disabled, please contact the developer and config");
            GLTools.OnSendPluginResult(GLErrors.GL_ERROR_NEED_CONFIG,
                    "Douyin Send module is disabled, please contact the developer and config");
            return;
        }

        if (mDouyinApi == null) {
            GLTools.OnSendPluginResult(GLErrors.GL_ERROR_THIRD_ERROR,
                    "Douyin Api not initialized.");
            return;
        }
        if (!mDouyinApi.isAppInstalled()) {
            GLLog.e("Douyin app is not installed");
            GLTools.OnSendPluginResult(GLErrors.GL_ERROR_NEED_INSTALL_APP,
                    "Douyin app is not installed");
            return;
        }
        //监听douyin抖音送返回结果
        DouYinEntryActivity.mDouyinMessagesQueue.put(DouYinEntryActivity.DOUYIN_SEND_CALLBACK, new IApiEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_SEND_CALLBACK);
            }
            @Override
            public void onResp(BaseResp baseResp) {
                DouyinSend.this.handleResponse(baseResp);
            }
            @Override
            public void onErrorIntent(Intent intent) {

            }
        });

        //监听广播中抛出的事件
        StayInDouyinReceiver.mDouyinReceiverMessagesQueue.put(StayInDouyinReceiver.DOUYIN_RECEIVER_SEND_CALLBACK, new IStayInDoyinHandler() {
            @Override
            public void onReceiverResult(int resultCode,String msg) {
                StayInDouyinReceiver.mDouyinReceiverMessagesQueue.delete(StayInDouyinReceiver.DOUYIN_RECEIVER_SEND_CALLBACK);
                GLTools.OnSendPluginResult(resultCode, msg);
            }
        });

        // Runs only after both handlers are registered, so a reply that arrives during the share
        // call still finds them.
        handleMessage(messageType, label, content, url, thumbPath, mediaPath, mediaPath_Other, extInfo);
    }

    private void handleMessage(int messageType, String label, String content, String url,
                               String thumbPath, String mediaPath, String mediaPath_Other, String extInfo) {
        // Type 2 sends a link, 3 sends images and 5 sends a mini-app. Any other value sends
        // nothing and reports nothing, and both handlers stay registered.
        switch (messageType){
            case 2:
                sendLink(url, label, extInfo);
                break;
            case 3:
                // For example, "a.png,b.png" gives two paths, while "" gives one empty element,
                // which sendImage rejects. A null mediaPath would throw here.
                String[] imagePaths = mediaPath.split(",");
                sendImage(imagePaths);
                break;
            case 5:
                sendMiniApp(label, extInfo);
                break;
        }
    }

    private void handleResponse(BaseResp baseResp) {
        // Both handlers are dropped before the reply is examined, so a later stay-in broadcast
        // reports nothing for this exchange. Replies that are not ShareToContact.Response are
        // ignored.
        DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_SEND_CALLBACK);
        StayInDouyinReceiver.mDouyinReceiverMessagesQueue.delete(StayInDouyinReceiver.DOUYIN_RECEIVER_SEND_CALLBACK);
        if(baseResp instanceof ShareToContact.Response){
            ShareToContact.Response resp = (ShareToContact.Response) baseResp;
            // Either the SDK success flag or error code 20000 counts as success, and either the
            // cancel flag or 20013 counts as cancel. Any other reply forwards the SDK's own code
            // and message unchanged.
            if (resp.isSuccess() || resp.errorCode == 20000) {
                GLTools.OnSendPluginResult(GLErrors.GL_ERROR_SUCCESS,
                        "send success");
            } else if (resp.isCancel() || resp.errorCode == 20013) {
                GLTools.OnSendPluginResult(GLErrors.GL_ERROR_CANCEL,
                        "send cancel");

            } else {
                GLTools.OnSendPluginResult(resp.errorCode, resp.errorMsg);
            }
        }
    }
    /**
     * 发送分享链接
     * @param url content url
     * @param label content label
     * @param extInfo object extra
     */
    private void sendLink(String url, String label, String extInfo){
        GLLog.d("send link with link: "+url+" title: "+label+" extraJson: "+extInfo);
        // The request carries only the html object that the helper built from url, label and
        // extInfo. thumbPath and content are not used on this path.
        ContactHtmlObject object = DouyinObjectHelper.createContactHtmlObject(url, label, extInfo);
        ShareToContact.Request request = new ShareToContact.Request();
        request.htmlObject = object;
        // Contact-share support is checked after the request is built. If it is unsupported,
        // nothing is sent and NOT_SUPPORT is reported, so the registered handlers are not
        // triggered.
        if(mDouyinApi.isAppSupportShareToContacts()) {
            mDouyinApi.shareToContacts(request);
        }else{
            GLTools.OnSendPluginResult(GLErrors.GL_ERROR_NOT_SUPPORT,
                    "not support");
        }
    }
    /**
     * 发送分享图片
     * @param mediaPaths image paths
     */
    private void sendImage(String[] mediaPaths) {
        GLLog.d("send image with imagePaths: "+Arrays.asList(mediaPaths).toString());
        // An empty array, or a single empty string such as the one "".split(",") gives, returns
        // here after a log only. No result is reported to the caller.
        if(mediaPaths.length == 0 || (mediaPaths.length == 1 && mediaPaths[0].isEmpty())){
            GLLog.d("missing required paramters");
            return;
        }
        // Local paths are turned into content URIs through DouyinFileProvider, which receives the
        // client. The request then carries those URIs, not the raw paths.
        ArrayList<String> contentUris = DouyinFileProvider.getContentUris(mDouyinApi, mediaPaths);
        ImageObject imageObject = new ImageObject();
        imageObject.mImagePaths = contentUris;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageObject;

        ShareToContact.Request request = new ShareToContact.Request();
        request.mMediaContent = mediaContent;
        if(mDouyinApi.isAppSupportShareToContacts()) {
            mDouyinApi.shareToContacts(request);
        }else{
            GLTools.OnSendPluginResult(GLErrors.GL_ERROR_NOT_SUPPORT,
                    "not support");
        }
    }
    /**
     * 发送分享小程序
     */
    private void sendMiniApp(String label, String extInfo) {
        GLLog.d("send mini app with title: "+ label+" extraJson: "+ extInfo);
        // The helper's null result, from label and extInfo, only logs; no request is sent and no
        // result is reported.
        MicroAppObject mediaObject = DouyinObjectHelper.createMicroAppObject(label, extInfo);
        if(mediaObject != null){
            ShareToContact.Request request = new ShareToContact.Request();
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = mediaObject;
            request.mMediaContent = mediaContent;
            // This path is gated by isSupportApi(3, 5) instead of the contact-share check that the
            // link and image paths use.
            if(mDouyinApi.isSupportApi(3, 5)){
                mDouyinApi.shareToContacts(request);
            }else {
                GLTools.OnSendPluginResult(GLErrors.GL_ERROR_NOT_SUPPORT,
                        "not support");
            }
        }else{
            GLLog.d("missing required parameters");
        }
    }
}
