package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

/**
 * Stand-in for the messenger SDK's factory. The messenger app (outside) calls the app back with an
 * intent to its entry activity whose extras carry: "_wxapi_command_type" (1 sign-in response,
 * 2 show-message request, 3 launch request, 19 mini-program launch response), "_wxapi_openid",
 * "_wxapi_code" (sign-in) and "_wxapi_ext_msg" (mini program). registerApp takes any non-empty
 * app id; handleIntent turns such an intent into the request or response and hands it to the
 * handler, and returns false for any other intent.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Any non-empty id registers here, with no check that the messenger app is
                // installed or signed as expected, unlike the real SDK, whose registerApp returns
                // false then; the context and checkSignature given to createWXAPI are ignored.
                return !TextUtils.isEmpty(id);
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String openId = intent.getStringExtra("_wxapi_openid");
                BaseReq req = null;
                BaseResp resp = null;
                switch (intent.getIntExtra("_wxapi_command_type", 0)) {
                    case 1:
                        SendAuth.Resp auth = new SendAuth.Resp();
                        auth.code = intent.getStringExtra("_wxapi_code");
                        resp = auth;
                        break;
                    case 2:
                        req = new ShowMessageFromWX.Req();
                        break;
                    case 3:
                        req = new LaunchFromWX.Req();
                        break;
                    case 19:
                        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                        mini.extMsg = intent.getStringExtra("_wxapi_ext_msg");
                        resp = mini;
                        break;
                    default:
                        return false;
                }
                if (req != null) {
                    req.openId = openId;
                    handler.onReq(req);
                } else {
                    resp.openId = openId;
                    handler.onResp(resp);
                }
                return true;
            }
        };
    }
}
