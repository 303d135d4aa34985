/*
 * XY form of the session: parse fills the XY fields through read, then the common Session keys
 * through readCommon, then "openid". read is shared with GCloudSession and returns the parsed
 * object so that each form can take its own extra keys; the Parcel form appends openid after the
 * base fields.
 */
package com.tencent.grobot.biz.xy;

import android.os.Parcel;
import android.text.TextUtils;

import com.tencent.grobot.biz.SessionsException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The XY form of the user data: a JSON object whose keys are the field names of XYBaseSession,
 * plus "openid" and the shared keys of Session (params, isLandscape, newActivity, debugNB, ...).
 */
public class XYSession extends XYBaseSession {
    protected String openid = "";

    public static XYSession parse(String data) throws SessionsException {
        XYSession session = new XYSession();
        JSONObject o = read(session, data);
        session.readCommon(o);
        session.openid = o.optString("openid", "");
        return session;
    }

    /** Fills the XY fields from the JSON text; invalid JSON throws. */
    public static JSONObject read(XYBaseSession s, String data) throws SessionsException {
        try {
            // Only text that is not a JSON object throws; every key is optional.
            JSONObject o = new JSONObject(data);
            s.gameId = o.optString("gameId", "");
            // source, systemId and regionId keep the session's current value when absent; every
            // other key resets to "" or 0, so calling read on a reused session clears its earlier
            // values.
            s.source = o.optString("source", s.source);
            s.systemId = o.optInt("systemId", s.systemId);
            s.platId = o.optInt("platId");
            s.areaId = o.optInt("areaId");
            s.regionId = o.optInt("regionId", s.regionId);
            s.partitionId = o.optString("partitionId", "");
            s.roleId = o.optString("roleId", "");
            s.sig = o.optString("sig", "");
            s.appid = o.optString("appid", "");
            s.headerUrlStr = o.optString("headerUrlStr", "");
            s.userName = o.optString("userName", "");
            s.question = o.optString("question", "");
            s.enc = o.optInt("enc");
            s.loginType = o.optInt("loginType");
            s.accessToken = o.optString("accessToken", "");
            s.gameCode = o.optString("gameCode", "");
            // optInt reads numbers and numeric strings, so "1" and 1 both give 1, and anything it
            // cannot parse gives 0.
            s.debug = o.optInt("debug");
            s.debugLog = o.optInt("debugLog");
            s.serverEnv = o.optString("serverEnv", "");
            s.ext = o.optString("ext", "");
            s.scene = o.optString("scene", "");
            s.msdkEnv = o.optInt("msdkEnv");
            s.oriented = o.optString("oriented", "");
            // pageId goes through its setter instead of a direct field write.
            s.pageId(o.optString("pageId", ""));
            s.tbsDisable = o.optInt("tbsDisable");
            return o;
        } catch (JSONException e) {
            // The JSONException itself is dropped; code 0 marks invalid JSON.
            throw new SessionsException(0);
        }
    }

    public XYSession() {
    }

    protected XYSession(Parcel in) {
        super(in);
        // Read after the base fields, mirroring writeToParcel.
        openid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(openid);
    }

    /**
     * Lets Android rebuild a full XYSession from a Parcel, not just its base class.
     */
    public static final Creator<XYSession> CREATOR = new Creator<XYSession>() {
        @Override
        public XYSession createFromParcel(Parcel source) {
            return new XYSession(source);
        }

        @Override
        public XYSession[] newArray(int size) {
            return new XYSession[size];
        }
    };

    @Override
    public String openid() {
        return openid;
    }

    @Override
    public XYLoginInfo loginInfo() {
        return new XYLoginInfo(openid(), accessToken, loginType);
    }

    @Override
    public XYUserInfo userInfo() {
        return new XYUserInfo(roleId, userName, areaId, partitionId);
    }

    @Override
    public boolean checkValuePassed() {
        // Both gameId and openid must be non-empty; otherwise XYBusiness.start reports 1001.
        return !TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(openid);
    }
}
