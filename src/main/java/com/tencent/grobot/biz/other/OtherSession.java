/*
 * Parses the JSON string given to open into a session and checks the fields each type needs. Type
 * 0 must carry url and md5, type 1 must carry requestUrl, and any other type is rejected. Every
 * missing field or JSON error becomes SessionsException(0). It also carries type, request URL and
 * cached package URL and MD5 across a Parcel, after the base Session fields.
 */
package com.tencent.grobot.biz.other;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionsException;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他第三方入口，用于解析其他第三方协议数据
 *
 */
public final class OtherSession extends Session {
    private static final String TAG = "OtherSessions";

    public static final int TYPE_INVALID = -1;
    public static final int TYPE_NO_REQUEST = 0;
    public static final int TYPE_REQUEST = 1;

    /**
     * moduleName and moduleId are both required whatever the type, and both are stored on the
     * session before the check throws.
     */
    public static OtherSession parse(String dataStr) throws SessionsException {
        OtherSession session = new OtherSession();

        try {
            JSONObject body = new JSONObject(dataStr);
            String moduleName = body.optString("moduleName", "");
            session.moduleName(moduleName);
            String bizId = body.optString("moduleId", "");
            session.moduleId(bizId);
            // The landscape flag is set only when the key exists and is not null; a value of 1
            // means true, and any other number means false.
            if (!body.isNull("isLandscape")) {
                int isLandscape = body.optInt("isLandscape");
                session.isLandscape(isLandscape == 1);
            }
            if (TextUtils.isEmpty(bizId) || TextUtils.isEmpty(moduleName)) {
                throw new SessionsException(0);
            }

            // A missing type defaults to TYPE_INVALID, which reaches the final else and throws.
            int type = body.optInt("type", TYPE_INVALID);
            session.type(type);
            String params = body.optString("params", "");
            session.params(params);

            if (session.type() == TYPE_NO_REQUEST) {
                String url = body.optString("url", "");
                session.url(url);
                String md5 = body.optString("md5", "");
                session.md5(md5);
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
                    throw new SessionsException(0);
                }
            } else if (session.type() == TYPE_REQUEST) {

                String requestUrl = body.optString("requestUrl", "");
                session.requestUrl(requestUrl);

                if (TextUtils.isEmpty(requestUrl)) {
                    throw new SessionsException(0);
                }
            } else {
                throw new SessionsException(0);
            }
        } catch (JSONException e) {
            TLog.d(TAG, "parse failed." + e);
            throw new SessionsException(0);
        }

        return session;
    }


    private int type = TYPE_INVALID;
    private String requestUrl = "";

    /**
     * Both start empty and are filled later by OtherBusiness from shared preferences or after a
     * download finishes; empty means nothing is cached.
     */
    private String cacheUrl = "";
    private String cacheMd5 = "";


    /**
     * Instances come only from parse or from CREATOR.
     */
    private OtherSession() {
        super();
    }

    /**
     * The read order must match writeToParcel exactly: base fields first, then type, requestUrl,
     * cacheUrl and cacheMd5. Any change to one side must be made to the other.
     */
    private OtherSession(Parcel in) {
        super(in);
        type = in.readInt();
        requestUrl = in.readString();
        cacheUrl = in.readString();
        cacheMd5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeString(requestUrl);
        dest.writeString(cacheUrl);
        dest.writeString(cacheMd5);
    }

    public static final Parcelable.Creator<OtherSession> CREATOR = new Parcelable.Creator<OtherSession>() {
        @Override
        public OtherSession createFromParcel(Parcel source) {
            return new OtherSession(source);
        }

        @Override
        public OtherSession[] newArray(int size) {
            return new OtherSession[size];
        }
    };

    @Override
    public String toString() {
        return "OtherSession{" +
            "type=" + type +
            ", requestUrl='" + requestUrl + '\'' +
            ", cacheUrl='" + cacheUrl + '\'' +
            ", cacheMd5='" + cacheMd5 + '\'' +
            "} " + super.toString();
    }

    public void type(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }

    public void requestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String requestUrl() {
        return requestUrl;
    }

    public void cacheUrl(String url) {
        this.cacheUrl = url;
    }

    public String cacheUrl() {
        return cacheUrl;
    }

    public void cacheMd5(String md5) {
        this.cacheMd5 = md5;
    }

    public String cacheMd5() {
        return cacheMd5;
    }
}
