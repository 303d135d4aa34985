/*
 * Builds Midas payment request objects from JSON text passed in as strings. getRequest picks a
 * builder by a request-type name. Each builder parses the text and lets handleBaseRequestField
 * fill the fields shared by all request types, including optional UI, discount and other settings
 * nested in an "extras" JSON string. The builder then adds its own type-specific fields. A
 * JSONException is logged and the request is still returned with whatever was filled before the
 * failure, while keyvalues2Map separately turns an ampersand-separated key=value string into a
 * map.
 */
package com.tencent.midas.unity;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APMidasMonthRequest;
import com.tencent.midas.api.request.APMidasSubscribeRequest;
import com.tencent.midas.comm.APLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class APRequestFactory {
    private static final String TAG = "APRequestFactory";

    /**
     * Fills only the shared fields, so unlike gameRequest it never sets gameLogo; malformed JSON
     * is logged and yields a request with its default field values.
     */
    static APMidasGameRequest initReq(String message) {
        APMidasGameRequest request = new APMidasGameRequest();

        try {
            JSONObject obj = new JSONObject(message);
            handleBaseRequestField(request, obj);

        } catch (JSONException e1) {
            e1.printStackTrace();
            APLog.e(TAG, "initReq error json!");
        }
        return request;
    }

    /**
     * Copies the fields common to every request type from the parsed message. Keys missing from
     * the JSON become empty strings, false or 0 through the opt getters, so whatever the request
     * held in those fields is replaced. A null request or JSON object is logged and left
     * unchanged.
     */
    private static <T extends APMidasBaseRequest> void handleBaseRequestField(T request, JSONObject json) {
        if (request == null) {
            APLog.e(TAG, "handleBaseRequestField null request!");
            return;
        }

        if (json == null) {
            APLog.e(TAG, "handleBaseRequestField null JSONObject!");
            return;
        }

        request.offerId = json.optString("offerId");
        request.openId = json.optString("openId");
        request.openKey = json.optString("openKey");
        request.zoneId = json.optString("zoneId");
        request.sessionId = json.optString("sessionId");
        request.sessionType = json.optString("sessionType");
        request.pf = json.optString("pf");
        request.pfKey = json.optString("pfKey");
        request.saveValue = json.optString("saveValue");
        // The account type is fixed here and is never read from the message.
        request.acctType = "common";

        request.mpInfo.payChannel = json.optString("payChannel");
        // The same appExtends text goes into both reserv and mpInfo.extras.
        request.reserv = json.optString("appExtends");
        request.mpInfo.extras = json.optString("appExtends");

        // extras is itself a JSON object carried as a string, so it is parsed separately. If that
        // parse fails, the error is printed and every nested section below is skipped, while the
        // top-level fields set above remain.
        String extras = json.optString("extras");
        APLog.d(TAG, "extras = " + extras);
        if (!TextUtils.isEmpty(extras)) {
            JSONObject extraJson = null;
            try {
                extraJson = new JSONObject(extras);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (extraJson != null) {
                // Each of the three nested sections is optional and read independently; a missing
                // section leaves the matching request fields untouched.
                JSONObject uiJson = extraJson.optJSONObject("uiconfig");
                if (uiJson != null) {
                    request.extendInfo.unit = uiJson.optString("unit");
                    request.extendInfo.isShowNum = uiJson.optBoolean("isShowNum");
                    request.extendInfo.isShowListOtherNum = uiJson.optBoolean("isShowListOtherNum");
                    request.isCanChange = uiJson.optBoolean("isCanChange");
                    // resData arrives as Base64 text; a missing key gives an empty string and so
                    // an empty byte array.
                    request.resData = Base64.decode(uiJson.optString("resData"), Base64.DEFAULT);
                    request.resId = (uiJson.optInt("resId"));
                }

                JSONObject drmJson = extraJson.optJSONObject("drmConfig");
                if (drmJson != null) {
                    request.mpInfo.discountType = drmJson.optString("discountType");
                    request.mpInfo.discountUrl = drmJson.optString("discountUrl");
                    request.mpInfo.discoutId = drmJson.optString("discoutId");
                    request.mpInfo.drmInfo = drmJson.optString("drmInfo");
                }

                JSONObject otherJson = extraJson.optJSONObject("others");
                if (otherJson != null) {
                    request.mallType = otherJson.optInt("mallType");
                    request.h5Url = otherJson.optString("h5Url");
                }


                // mobileInfo and mobileInfoLen come from the top-level message, not from extras,
                // yet they are copied only when extras is present and parses. An empty value keeps
                // the request's current value.
                try {
                    String mobileInfo = json.optString("mobileInfo");
                    if (!TextUtils.isEmpty(mobileInfo)) {
                        request.mobileInfo = mobileInfo;
                    }
                    String mobileInfoLen = json.optString("mobileInfoLen");
                    if (!TextUtils.isEmpty(mobileInfoLen)) {
                        request.mobileInfoLen = mobileInfoLen;
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    APLog.e(TAG, "mobile info json error!");
                }
            }
        }
    }


    /**
     * Adds the mall logo from extras.uiconfig.mallLogo, parsing extras a second time. Because
     * handleBaseRequestField has already run, a JSONException at this point still returns the
     * request with its shared fields filled.
     */
    private static APMidasGameRequest gameRequest(String message) {
        APMidasGameRequest request = new APMidasGameRequest();

        try {
            JSONObject json = new JSONObject(message);
            handleBaseRequestField(request, json);

            String extras = json.optString("extras");
            if (!TextUtils.isEmpty(extras)) {
                JSONObject extraJson = new JSONObject(extras);
                JSONObject uiJson = extraJson.optJSONObject("uiconfig");
                if (uiJson != null) {
                    request.gameLogo = uiJson.optInt("mallLogo");
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            APLog.e(TAG, "gameRequest error json!");
        }

        return request;
    }

    /**
     * Goods purchases also take the product id, token type, token URL, developer payload and
     * receipt mode from the top level of the message. Missing keys give empty strings, 0 or false.
     */
    private static APMidasGoodsRequest goodsRequest(String message) {
        APMidasGoodsRequest request = new APMidasGoodsRequest();

        try {
            JSONObject json = new JSONObject(message);
            handleBaseRequestField(request, json);

            request.prodcutId = json.optString("productId");
            request.tokenType = json.optInt("tokenType");
            request.goodsTokenUrl = json.optString("goodsTokenUrl");
            request.developerPayload = json.optString("developerPayload");
            request.mIsReceiptMode = json.optBoolean("isReceiptMode");

            String extras = json.optString("extras");
            if (!TextUtils.isEmpty(extras)) {
                JSONObject extraJson = new JSONObject(extras);
                JSONObject uiJson = extraJson.optJSONObject("uiconfig");
                if (uiJson != null) {
                    request.gameLogo = (uiJson.optInt("mallLogo"));
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            APLog.e(TAG, "goodsRequest error json!");
        }
        return request;
    }

    /**
     * Monthly requests take the service fields and autoPay from the top level. The remark is
     * looked up under the key "remark" in the appExtends text through APUnityWrapperUtils.
     */
    private static APMidasMonthRequest monthRequest(String message) {
        APMidasMonthRequest request = new APMidasMonthRequest();

        try {
            JSONObject json = new JSONObject(message);
            handleBaseRequestField(request, json);

            request.serviceCode = json.optString("serviceCode");
            request.serviceName = json.optString("serviceName");
            request.serviceType = json.optInt("serviceType");
            request.autoPay = json.optBoolean("autoPay");

            String app = json.optString("appExtends");
            request.remark = APUnityWrapperUtils.getValueFromKVArray("remark", app);

            String extras = json.optString("extras");
            if (!TextUtils.isEmpty(extras)) {
                JSONObject extraJson = new JSONObject(extras);
                JSONObject uiJson = extraJson.optJSONObject("uiconfig");
                if (uiJson != null) {
                    request.gameLogo = (uiJson.optInt("mallLogo"));
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            APLog.e(TAG, "monthRequest error json!");
        }

        return request;
    }

    /**
     * Subscription requests read the same fields as monthRequest, plus productId.
     */
    private static APMidasSubscribeRequest subscribeRequest(String message) {
        APMidasSubscribeRequest request = new APMidasSubscribeRequest();

        try {
            JSONObject json = new JSONObject(message);
            handleBaseRequestField(request, json);

            request.serviceCode = json.optString("serviceCode");
            request.serviceName = json.optString("serviceName");
            request.serviceType = json.optInt("serviceType");
            request.autoPay = json.optBoolean("autoPay");
            request.productId = json.optString("productId");

            String app = json.optString("appExtends");
            request.remark = APUnityWrapperUtils.getValueFromKVArray("remark", app);

            String extras = json.optString("extras");
            if (!TextUtils.isEmpty(extras)) {
                JSONObject extraJson = new JSONObject(extras);
                JSONObject uiJson = extraJson.optJSONObject("uiconfig");
                if (uiJson != null) {
                    request.gameLogo = (uiJson.optInt("mallLogo"));
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            APLog.e(TAG, "subscribeRequest error json!");
        }

        return request;
    }



    /**
     * Splits on '&', then each part on '='; for example "a=1&b=2" gives {a=1, b=2}. key and value
     * are declared outside the loop, so in "a=1&c" the part "c" becomes key c paired with 1 from
     * the previous part. A part like "=5" has an empty key and is skipped. In "k=v=w" only v is
     * kept, and a repeated key keeps its last value. An empty or null input returns an empty map.
     */
    public static HashMap<String, String> keyvalues2Map(String keyValues) {
        HashMap<String, String> maps = new HashMap<>();
        String key = "";
        String value = "";
        try {
            if (!TextUtils.isEmpty(keyValues)) {
                String[] tempKeyVa = keyValues.split("\\&");
                for (int i = 0; i < tempKeyVa.length; i++) {
                    try {
                        key = tempKeyVa[i].split("\\=")[0];
                        value = tempKeyVa[i].split("\\=")[1];
                    } catch (Exception e) {
                        // a pair without a value leaves value unchanged
                    }
                    if (!TextUtils.isEmpty(key)) {
                        maps.put(key, value);
                    }
                }
            } else {
                APLog.i("keyvalue2Map", "keyvalue2Map后参数为空");
            }
        } catch (Exception e) {
            APLog.w("keyvalue2Map", e.toString());
        }
        return maps;
    }

    /**
     * Without a type name, the message is built as a game request.
     */
    static APMidasBaseRequest getRequest(String reqData) {
        return getRequest("APMidasGameRequest", reqData);
    }

    /**
     * Type names are matched exactly and case-sensitively. Any other name is logged and yields
     * null instead of a request, so the result has to be checked before use.
     */
    static APMidasBaseRequest getRequest(String bizType, String reqData) {
        APLog.d(TAG, "Pay message req: " + reqData);
        APLog.d(TAG, "Pay message bizType: " + bizType);
        if (bizType.equals("APMidasGameRequest")) {
            APMidasGameRequest gameRequest = gameRequest(reqData);
            return gameRequest;
        } else if (bizType.equals("APMidasGoodsRequest")) {
            APMidasGoodsRequest goodsRequest = goodsRequest(reqData);
            return goodsRequest;
        } else if (bizType.equals("APMidasSubscribeRequest")) {
            APMidasSubscribeRequest subscribeRequest = subscribeRequest(reqData);
            return subscribeRequest;
        } else if (bizType.equals("APMidasMonthRequest")) {
            APMidasMonthRequest monthRequest = monthRequest(reqData);
            return monthRequest;
        } else {
            APLog.e(TAG, "Not supported bizType!");
            return null;
        }
    }
}
