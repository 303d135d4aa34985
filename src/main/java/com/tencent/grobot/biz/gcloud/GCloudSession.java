/*
 * GCloud form of the session: parse reuses XYSession.read for the shared XY keys, then readCommon,
 * then its own two keys. The player's id comes from "itopOpenId" rather than "openid", and openid,
 * loginInfo and checkValuePassed all use it, so a GCloud payload without itopOpenId fails the
 * check.
 */
package com.tencent.grobot.biz.gcloud;

import android.os.Parcel;
import android.text.TextUtils;

import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.biz.xy.XYLoginInfo;
import com.tencent.grobot.biz.xy.XYSession;
import com.tencent.grobot.biz.xy.XYUserInfo;

import org.json.JSONObject;

/**
 * The GCloud form of the user data: the XY form with the player's "itopOpenId" (its open id) and
 * the text-to-speech "voiceType".
 */
public class GCloudSession extends XYBaseSession {
    private String itopOpenId = "";
    private String voiceType = "";

    public static GCloudSession parse(String data) throws SessionsException {
        GCloudSession session = new GCloudSession();
        JSONObject o = XYSession.read(session, data);
        session.readCommon(o);
        session.itopOpenId = o.optString("itopOpenId", "");
        session.voiceType = o.optString("voiceType", "");
        return session;
    }

    public GCloudSession() {
    }

    /**
     * Reads the base fields first and then these two, matching the order writeToParcel writes
     * them.
     */
    protected GCloudSession(Parcel in) {
        super(in);
        itopOpenId = in.readString();
        voiceType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(itopOpenId);
        dest.writeString(voiceType);
    }

    /**
     * Android rebuilds the parcelled session through this field, so its exact type survives the
     * trip into the page activity.
     */
    public static final Creator<GCloudSession> CREATOR = new Creator<GCloudSession>() {
        @Override
        public GCloudSession createFromParcel(Parcel source) {
            return new GCloudSession(source);
        }

        @Override
        public GCloudSession[] newArray(int size) {
            return new GCloudSession[size];
        }
    };

    public String itopOpenId() {
        return itopOpenId;
    }

    public String voiceType() {
        return voiceType;
    }

    @Override
    public String openid() {
        return itopOpenId;
    }

    @Override
    public XYLoginInfo loginInfo() {
        // accessToken and loginType come from the XY keys filled in by XYSession.read.
        return new XYLoginInfo(itopOpenId, accessToken, loginType);
    }

    @Override
    public XYUserInfo userInfo() {
        // A new object is built on every call.
        return new XYUserInfo(roleId, userName, areaId, partitionId);
    }

    @Override
    public boolean checkValuePassed() {
        return !TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(itopOpenId);
    }
}
