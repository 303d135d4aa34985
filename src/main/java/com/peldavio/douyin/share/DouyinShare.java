/*
 * Shares images or videos to Douyin through the SDK's share API and reports outcomes through
 * GLTools.OnSharePluginResult. The constructor creates the client once, if an activity exists.
 * share then checks the module switch, the client and the installed app. It registers callbacks
 * keyed by DOUYIN_SHARE_CALLBACK and DOUYIN_RECEIVER_SHARE_CALLBACK in the static queues of
 * DouYinEntryActivity and StayInDouyinReceiver, and then dispatches by type. The image and video
 * builders fill a Share.Request in the same order from the extInfo JSON: state, media, mini-app
 * info, hashtags, title, stickers and publish flag.
 */
package com.peldavio.douyin.share;

import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.base.ImageAlbumObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.StickersObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.peldavio.core.GLConfigManager;
import com.peldavio.core.GLErrors;
import com.peldavio.core.GLPlatform;
import com.peldavio.core.interfaces.share.ShareInterface;
import com.peldavio.douyin.common.DouyinFileProvider;
import com.peldavio.douyin.common.DouyinObjectHelper;
import com.peldavio.douyin.douyinapi.DouYinEntryActivity;
import com.peldavio.douyin.douyinapi.IStayInDoyinHandler;
import com.peldavio.douyin.douyinapi.StayInDouyinReceiver;
import com.peldavio.tools.GLLog;
import com.peldavio.tools.GLTools;

import java.util.ArrayList;
import java.util.Arrays;

public class DouyinShare implements ShareInterface {
    /**
     * Read from the "PeldaVio.DouyinAppId" meta value. It stays "" if initialisation was skipped,
     * and it is still passed to the module switch lookup.
     */
    private String mAppId = "";
    /**
     * Null when there was no activity at construction or the app id was empty. share checks for
     * this before any builder uses it.
     */
    private DouYinOpenApi mDouyinApi;

    /**
     * This is the only call to initDouyin, so an instance built before an activity exists never
     * gains a client.
     */
    public DouyinShare() {
        if(GLPlatform.getActivity()!=null) {
            initDouyin(GLPlatform.getActivity());
        }
    }

    /**
     * Guarded by the null check so the factory is initialised at most once per instance. An empty
     * app id returns early and leaves the client null.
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
    public void share(int shareType,
                      String title, String content, String url,
                      String thumbPath, String mediaPath, String mediaPath_Other, String extInfo) {
        GLLog.d("Douyin share with type: "+shareType+" title: "+title+" content: "+content+" link: "+ url+
                " thumbPath: "+thumbPath+" imagePath: "+mediaPath+" videoPath: "+ mediaPath_Other+
                " extraJson: "+extInfo);
        // The switch is read under the "GLShare" key. It is checked before the client, so a
        // disabled module reports NEED_CONFIG even without a client.
        if (!GLConfigManager.getModuleSwitcher(mAppId, "GLShare")) {
            GLLog.e("Douyin Send module is disabled, please contact the developer and config");
            GLTools.OnSharePluginResult(GLErrors.GL_ERROR_NEED_CONFIG,
                    "Douyin Send module is disabled, please contact the developer and config");
            return;
        }

        if (mDouyinApi == null) {
            GLTools.OnSharePluginResult(GLErrors.GL_ERROR_THIRD_ERROR,
                    "Douyin Api not initialized.");
            return;
        }
        if (!mDouyinApi.isAppInstalled()) {
            GLLog.e("Douyin app is not installed");
            GLTools.OnSharePluginResult(GLErrors.GL_ERROR_NEED_INSTALL_APP,
                    "Douyin app is not installed");
            return;
        }
        //监听douyin抖音返回结果
        DouYinEntryActivity.mDouyinMessagesQueue.put(DouYinEntryActivity.DOUYIN_SHARE_CALLBACK, new IApiEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_SHARE_CALLBACK);
            }
            @Override
            public void onResp(BaseResp baseResp) {
                DouyinShare.this.handleResponse(baseResp);
            }
            @Override
            public void onErrorIntent(Intent intent) {

            }
        });

        //监听广播中抛出的事件
        StayInDouyinReceiver.mDouyinReceiverMessagesQueue.put(StayInDouyinReceiver.DOUYIN_RECEIVER_SHARE_CALLBACK, new IStayInDoyinHandler() {
            @Override
            public void onReceiverResult(int resultCode,String msg) {
                StayInDouyinReceiver.mDouyinReceiverMessagesQueue.delete(StayInDouyinReceiver.DOUYIN_RECEIVER_SHARE_CALLBACK);
                GLTools.OnSharePluginResult(resultCode, msg);
            }
        });

        // Dispatch comes last so both handlers are in place before any request reaches the SDK.
        handleMessage(shareType, title, content, url, thumbPath, mediaPath, mediaPath_Other, extInfo);
    }

    private void handleResponse(BaseResp baseResp) {
        // Both handlers are dropped before the reply is examined, so a later stay-in broadcast
        // reports nothing for this exchange. Only Share.Response is handled: success reports 0
        // and cancel reports 2. Other results forward the SDK code and message.
        DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_SHARE_CALLBACK);
        StayInDouyinReceiver.mDouyinReceiverMessagesQueue.delete(StayInDouyinReceiver.DOUYIN_RECEIVER_SHARE_CALLBACK);
        if(baseResp instanceof Share.Response){
            Share.Response response = (Share.Response) baseResp;
            if (response.isSuccess()) {
                GLTools.OnSharePluginResult(GLErrors.GL_ERROR_SUCCESS,
                        "share success");
            } else if (response.isCancel()) {
                GLTools.OnSharePluginResult(GLErrors.GL_ERROR_CANCEL,
                        "share cancel");

            } else {
                GLTools.OnSharePluginResult(response.errorCode, response.errorMsg);
            }
        }
    }
    private void handleMessage(int messageType, String label, String content, String url,
                               String thumbPath, String mediaPath, String mediaPath_Other, String extInfo) {
        // Type 3 shares images from mediaPath, with the album flag read from extInfo's
        // "imageAlbumMode". Type 4 shares videos from mediaPath_Other. Any other type sends
        // nothing and reports nothing, leaving both handlers registered.
        switch (messageType){
            case 3:
                // For example, "a.jpg,b.jpg" splits into two paths, and "" gives [""], which
                // createImageAlbumObject rejects. A null string would throw here.
                String[] imagePaths = mediaPath.split(",");
                shareImages(GLTools.getJsonBoolean(extInfo, "imageAlbumMode"),
                        imagePaths, label, extInfo);
                break;
            case 4:
                String[] videoPaths = mediaPath_Other.split(",");
                shareVideo(videoPaths, label, extInfo);
                break;
        }
    }

    /**
     * Returns null when there is no usable input: an empty array, a lone empty string, or paths
     * for which the provider returns no content URIs. shareImages turns null into
     * INVALID_ARGUMENT.
     */
    ImageAlbumObject createImageAlbumObject(String[] imagePaths, boolean isImageAlbum){
        if(imagePaths.length == 0 ||
                (imagePaths.length == 1 && imagePaths[0].isEmpty())){
            GLLog.d("missing required paramters");
            return null;
        }
        ArrayList<String> stringArrayList = DouyinFileProvider.getContentUris(mDouyinApi, imagePaths);
        if(stringArrayList.isEmpty()) {
            GLLog.d("missing required paramters");
            return null;
        }
        return new ImageAlbumObject(stringArrayList, isImageAlbum);
    }
    /**
     * 分享视频
     * @param videoPaths videoPaths
     * @param label label
     * @param extInfo extra json
     */
    private void shareVideo(String[] videoPaths, String label, String extInfo) {
        GLLog.d("share video with videoPaths: "+ Arrays.asList(videoPaths).toString()+" title: "+ label + " extraJson "+ extInfo);
        Share.Request request = new Share.Request();
        // shareId from extInfo becomes the request state only when it is non-empty; otherwise
        // mState is left unset.
        request.newShare = true;
        String shareId = GLTools.getJsonString(extInfo, "shareId");
        if(!shareId.isEmpty()){
            request.mState = shareId;
        }
        // The request is built before validation, but a failed check discards it and reports
        // INVALID_ARGUMENT. No share is sent in that case.
        if(videoPaths.length == 0 ||
                (videoPaths.length == 1 && videoPaths[0].isEmpty())){
            GLLog.d("missing required paramters");
            GLTools.OnSharePluginResult(GLErrors.GL_ERROR_INVALID_ARGUMENT, "missing required paramters");
            return;
        }

        // Paths that yield no content URIs are treated the same as missing paths.
        ArrayList<String> stringArrayList = DouyinFileProvider.getContentUris(mDouyinApi, videoPaths);
        if(stringArrayList.isEmpty()) {
            GLLog.d("missing required paramters");
            GLTools.OnSharePluginResult(GLErrors.GL_ERROR_INVALID_ARGUMENT, "missing required paramters");
            return;
        }

        VideoObject videoObject = new VideoObject();
        videoObject.mVideoPaths = stringArrayList;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = videoObject;
        request.mMediaContent = mediaContent;

        // Mini-app info from extInfo goes on the request itself. The hashtags below also go on the
        // request, while the title goes on shareParam.
        request.mMicroAppInfo = DouyinObjectHelper.createMicroAppInfo(extInfo);

        ShareParam shareParam = new ShareParam();
        request.mHashTagList = DouyinObjectHelper.createHashtags(extInfo);
        shareParam.titleObject = DouyinObjectHelper.createTitleObject(label, extInfo);

        // Both sticker helpers write into the same StickersObject, and only then is it attached to
        // shareParam.
        StickersObject stickersObject = new StickersObject();
        DouyinObjectHelper.addHashtagStickers(stickersObject, extInfo);
        DouyinObjectHelper.addImageStickers(mDouyinApi, stickersObject, extInfo);
        shareParam.stickersObject = stickersObject;
        request.shareParam = shareParam;
        // This runs after shareParam is attached, so the helper receives the complete request.
        DouyinObjectHelper.addMicroAppExtraInfo(request, extInfo);

        // Publishing is set only when "landedPageType" equals 2 and the app supports publishing.
        // For example, {"landedPageType":2} on an app without support leaves shareToPublish at its
        // default.
        int landedPageType =  GLTools.getJsonInt(extInfo, "landedPageType");
        if(landedPageType == 2  && mDouyinApi.isAppSupportShareToPublish()){
            request.shareToPublish = true;
        }

        // The result comes back only through the handlers registered in share; this method reports
        // nothing on the success path.
        mDouyinApi.share(request);
    }
    /**
     * 分享图片
     * @param isImageAlbum boolean value
     * @param imagePaths image paths
     * @param label album label
     * @param extInfo extra json
     */
    private void shareImages(boolean isImageAlbum, String[] imagePaths, String label, String extInfo) {
        GLLog.d("share image with isImageAlbum: "+isImageAlbum+" imagePaths: "+
                Arrays.asList(imagePaths).toString()+" title: "+label+" extraJson: "+extInfo);
        Share.Request request = new Share.Request();
        request.newShare = true;
        String shareId = GLTools.getJsonString(extInfo, "shareId");
        if(!shareId.isEmpty()){
            request.mState = shareId;
        }
        // A null result covers all three rejection cases in createImageAlbumObject.
        ImageAlbumObject imageAlbumObject = createImageAlbumObject(imagePaths, isImageAlbum);
        if(imageAlbumObject == null){
            GLLog.d("invalid parameters");
            GLTools.OnSharePluginResult(GLErrors.GL_ERROR_INVALID_ARGUMENT, "invalid parameters");
            return;
        }

        // From here on, the request is built the same way as in shareVideo; only the media object
        // differs.
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageAlbumObject;
        request.mMediaContent = mediaContent;

        request.mMicroAppInfo = DouyinObjectHelper.createMicroAppInfo(extInfo);

        ShareParam shareParam = new ShareParam();
        request.mHashTagList = DouyinObjectHelper.createHashtags(extInfo);
        shareParam.titleObject = DouyinObjectHelper.createTitleObject(label, extInfo);

        StickersObject stickersObject = new StickersObject();
        DouyinObjectHelper.addHashtagStickers(stickersObject, extInfo);
        DouyinObjectHelper.addImageStickers(mDouyinApi, stickersObject, extInfo);
        shareParam.stickersObject = stickersObject;
        request.shareParam = shareParam;
        DouyinObjectHelper.addMicroAppExtraInfo(request, extInfo);

        // As in shareVideo, the value 2 combined with publish support sets shareToPublish.
        int landedPageType =  GLTools.getJsonInt(extInfo, "landedPageType");
        if(landedPageType == 2 && mDouyinApi.isAppSupportShareToPublish()){
            request.shareToPublish = true;
        }

        // The outcome reaches the caller through the DOUYIN_SHARE_CALLBACK or
        // DOUYIN_RECEIVER_SHARE_CALLBACK handler.
        mDouyinApi.share(request);
    }
}
