/*
 * Carries one game user's parameters for an XY page, and round-trips them through a Parcel by
 * writing and reading every field in one fixed order after the base Session data. pathId() joins
 * gameId, pageId and oriented into the key the business uses for cached bundles and saved url and
 * md5. Subclasses supply login, open id and user info.
 */
package com.tencent.grobot.biz.xy;

import android.os.Parcel;
import android.text.TextUtils;

import com.tencent.grobot.biz.Session;

public abstract class XYBaseSession extends Session {
    protected String gameId = "";
    protected String source = "xy_sdk";
    protected int systemId = 1;
    protected int platId;
    protected int areaId;
    protected int regionId = 1;
    protected String partitionId = "";
    protected String roleId = "";
    protected String sig = "";
    protected String appid = "";
    @Deprecated
    protected String msdkEncodeParam = "";
    protected String headerUrlStr = "";

    protected String userName = "";
    protected String question = "";
    protected int enc;
    protected int loginType;
    protected String accessToken = "";
    protected String gameCode = "";

    /**
     * A value of 1 turns on debug log config and the test report host in XYBaseBusiness.
     */
    protected int debug = 0;
    protected int debugLog = 0;
    protected String serverEnv = "";
    protected String ext = "";

    protected String scene = "";
    protected int msdkEnv = 0;
    protected String oriented = "";
    /**
     * Part of pathId, so changing it makes the business look up a different cached bundle and
     * saved package.
     */
    private String pageId = "";
    protected int tbsDisable = 0;

    /**
     * Reads in exactly the order writeToParcel writes, after the base Session; a field added to
     * one must be added at the same position and with the same type in the other. Field
     * initializers run first and are then overwritten, so a null string written by writeToParcel
     * comes back null rather than the default.
     */
    public XYBaseSession(Parcel in) {
        super(in);
        gameId = in.readString();
        source = in.readString();
        systemId = in.readInt();
        platId = in.readInt();
        areaId = in.readInt();
        regionId = in.readInt();
        partitionId = in.readString();
        roleId = in.readString();
        sig = in.readString();
        appid = in.readString();
        msdkEncodeParam = in.readString();
        headerUrlStr = in.readString();
        userName = in.readString();
        question = in.readString();
        enc = in.readInt();
        loginType = in.readInt();
        accessToken = in.readString();
        gameCode = in.readString();
        debug = in.readInt();
        debugLog = in.readInt();
        serverEnv = in.readString();
        ext = in.readString();
        scene = in.readString();
        msdkEnv = in.readInt();
        oriented = in.readString();
        pageId = in.readString();
        tbsDisable = in.readInt();
    }

    /**
     * Only this constructor sets the module id; an instance built from a Parcel gets it from the
     * base Session data.
     */
    public XYBaseSession() {
        moduleId("GRobotSDK");
    }

    /**
     * super must be written first because the Parcel constructor reads the base data first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(gameId);
        dest.writeString(source);
        dest.writeInt(systemId);
        dest.writeInt(platId);
        dest.writeInt(areaId);
        dest.writeInt(regionId);
        dest.writeString(partitionId);
        dest.writeString(roleId);
        dest.writeString(sig);
        dest.writeString(appid);
        dest.writeString(msdkEncodeParam);
        dest.writeString(headerUrlStr);
        dest.writeString(userName);
        dest.writeString(question);
        dest.writeInt(enc);
        dest.writeInt(loginType);
        dest.writeString(accessToken);
        dest.writeString(gameCode);
        dest.writeInt(debug);
        dest.writeInt(debugLog);
        dest.writeString(serverEnv);
        dest.writeString(ext);
        dest.writeString(scene);
        dest.writeInt(msdkEnv);
        dest.writeString(oriented);
        dest.writeString(pageId);
        dest.writeInt(tbsDisable);
    }

    @Override
    public String toString() {
        return "XYBaseSession{" +
                "gameId='" + gameId + '\'' +
                ", source='" + source + '\'' +
                ", systemId=" + systemId +
                ", platId=" + platId +
                ", areaId=" + areaId +
                ", regionId=" + regionId +
                ", partitionId='" + partitionId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", sig='" + sig + '\'' +
                ", appid='" + appid + '\'' +
                ", msdkEncodeParam='" + msdkEncodeParam + '\'' +
                ", headerUrlStr='" + headerUrlStr + '\'' +
                ", userName='" + userName + '\'' +
                ", question='" + question + '\'' +
                ", enc=" + enc +
                ", loginType=" + loginType +
                ", accessToken='" + accessToken + '\'' +
                ", gameCode='" + gameCode + '\'' +
                ", debug=" + debug +
                ", debugLog=" + debugLog +
                ", serverEnv=" + serverEnv +
                ", ext='" + ext + '\'' +
                ", scene='" + scene + '\'' +
                ", msdkEnv=" + msdkEnv +
                ", oriented='" + oriented + '\'' +
                ", pageId='" + pageId + '\'' +
                "} " + super.toString();
    }

    /**
     * openid() must return non-empty for XYBaseBusiness.afterLoaded to send its load report.
     */
    public abstract XYLoginInfo loginInfo();
    public abstract String openid();
    public abstract XYUserInfo userInfo();

    /**
     * The module name is the game id alone, without the page and orientation suffixes of pathId.
     */
    @Override
    public String moduleName() {
        return gameId();
    }

    /**
     * Empty parts are skipped without a separator; for example gameId "g1", pageId "p2" and
     * oriented "" give "g1_p2", and adding oriented "land" gives "g1_p2_land".
     */
    @Override
    public String pathId() {
        String pathId = gameId();
        if (!TextUtils.isEmpty(pageId())) {
            pathId += "_" + pageId();
        }
        if (!TextUtils.isEmpty(oriented())) {
            pathId += "_" + oriented();
        }
        return pathId;
    }

    public void gameId(String gameId) {
        this.gameId = gameId;
    }
    public String gameId() {
        return gameId;
    }
    public String source() {
        return source;
    }
    public int systemId() {
        return systemId;
    }
    public int platId() {
        return platId;
    }
    public int areaId() {
        return areaId;
    }
    public int regionId() {
        return regionId;
    }
    public String partitionId() {
        return partitionId;
    }
    public String roleId() {
        return roleId;
    }
    public String sig() {
        return sig;
    }
    public String appid() {
        return appid;
    }
    public String msdkEncodeParam() {
        return msdkEncodeParam;
    }
    public String headerUrlStr() {
        return headerUrlStr;
    }
    public String userName() {
        return userName;
    }
    public String question() {
        return question;
    }
    public int enc() {
        return enc;
    }
    public int loginType() {
        return loginType;
    }
    public String accessToken() {
        return accessToken;
    }
    public String gameCode() {
        return gameCode;
    }
    public int debug() {
        return debug;
    }
    public int debugLog() {
        return debugLog;
    }
    public String serverEnv() {
        return serverEnv;
    }
    public String ext() {
        return ext;
    }
    public String scene() {
        return scene;
    }
    public int msdkEnv() {
        return msdkEnv;
    }
    public void oriented(String oriented) {
        this.oriented = oriented;
    }
    public String oriented() {
        return oriented;
    }
    public void pageId(String pageId) {
        this.pageId = pageId;
    }
    public String pageId() {
        return pageId;
    }

    /**
     * Only the value 1 means disabled; 0 or any other value returns false.
     */
    public boolean tbsDisable() {
        return tbsDisable == 1;
    }
}
