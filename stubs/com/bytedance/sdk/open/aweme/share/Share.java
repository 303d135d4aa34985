package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

/** Stand-in for the short-video open SDK's publish request and its response. */
public class Share {
    public static class Request extends BaseReq {
        public boolean newShare;
        public boolean shareToPublish;
        public String mState;
        public MediaContent mMediaContent;
        public MicroAppInfo mMicroAppInfo;
        public ArrayList<String> mHashTagList;
        public ShareParam shareParam;
    }

    public static class Response extends BaseResp {
    }
}
