/*
 * One callback for incoming BaseReq objects and one for BaseResp objects.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Receives the WeChat requests and responses that WeChatAgentActivity gets. */
public interface WeChatListener {
    void onReqListener(BaseReq baseReq);

    void onRespListener(BaseResp baseResp);
}
