package com.tencent.android.tpush;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the push SDK's registration result: the device token. */
public class XGPushRegisterResult {
    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("token", token);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
