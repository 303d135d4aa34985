/*
 * Base of the session forms: holds the fields every form shares, copies them through a Parcel and
 * fills the common ones from JSON. Subclasses extend the Parcel layout by calling super first and
 * then appending their own fields, so the read order and write order must stay mirrored.
 * readCommon leaves moduleId, moduleName, url, md5, openMode and the fallback fields to the
 * setters.
 */
package com.tencent.grobot.biz;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One opening of an assistant page: which bundle, from where and how it shows. Parcelled into the
 * page activity.
 */
public abstract class Session implements Parcelable {
    /**
     * Fields start as "" so a new session holds no null strings until a setter or the Parcel puts
     * one in.
     */
    protected String moduleId = "";
    protected String moduleName = "";
    protected String url = "";
    protected String md5 = "";
    protected String params = "";
    protected boolean isLandscape;
    protected boolean isForce;
    protected int openMode;
    protected String fallbackUrl = "";
    protected String fallbackExtraParams = "";
    protected boolean newActivity;
    protected boolean debugNB;
    protected boolean enableShakeReport;

    public Session() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; booleans travel as ints, with 1 meaning
     * true.
     */
    protected Session(Parcel in) {
        moduleId = in.readString();
        moduleName = in.readString();
        url = in.readString();
        md5 = in.readString();
        params = in.readString();
        isLandscape = in.readInt() == 1;
        isForce = in.readInt() == 1;
        openMode = in.readInt();
        fallbackUrl = in.readString();
        fallbackExtraParams = in.readString();
        newActivity = in.readInt() == 1;
        debugNB = in.readInt() == 1;
        enableShakeReport = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleId);
        dest.writeString(moduleName);
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeString(params);
        dest.writeInt(isLandscape ? 1 : 0);
        dest.writeInt(isForce ? 1 : 0);
        dest.writeInt(openMode);
        dest.writeString(fallbackUrl);
        dest.writeString(fallbackExtraParams);
        dest.writeInt(newActivity ? 1 : 0);
        dest.writeInt(debugNB ? 1 : 0);
        dest.writeInt(enableShakeReport ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Reads the keys every JSON form shares; a flag is 1 or true. */
    protected void readCommon(JSONObject o) {
        // params is "" when the key is absent; a non-string value is taken as its string form.
        params = o.optString("params", "");
        isLandscape = flag(o, "isLandscape");
        isForce = flag(o, "isForce");
        newActivity = flag(o, "newActivity");
        debugNB = flag(o, "debugNB");
        enableShakeReport = flag(o, "enableShakeReport");
    }

    private static boolean flag(JSONObject o, String key) {
        // optInt also parses numeric strings and optBoolean accepts the text "true", so 1, "1",
        // true and "true" all count; an absent key or 0 gives false.
        return o.optInt(key) == 1 || o.optBoolean(key);
    }

    @Override
    public String toString() {
        // Leaves out fallbackExtraParams and enableShakeReport.
        return "Session{moduleId='" + moduleId + "', moduleName='" + moduleName + "', url='" + url + "', md5='" + md5
                + "', params='" + params + "', isLandscape=" + isLandscape + ", isForce=" + isForce + ", openMode=" + openMode
                + ", fallbackUrl='" + fallbackUrl + "', newActivity=" + newActivity + ", debugNB=" + debugNB + "}";
    }

    public String moduleId() {
        return moduleId;
    }

    public void moduleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String moduleName() {
        return moduleName;
    }

    public void moduleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String url() {
        return url;
    }

    public void url(String url) {
        this.url = url;
    }

    public String md5() {
        return md5;
    }

    public void md5(String md5) {
        this.md5 = md5;
    }

    public String params() {
        return params;
    }

    public void params(String params) {
        this.params = params;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void isLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public boolean isForce() {
        return isForce;
    }

    public void isForce(boolean isForce) {
        this.isForce = isForce;
    }

    /** A Logger.GalateaOpenMode ordinal. */
    public int openMode() {
        return openMode;
    }

    public void openMode(int openMode) {
        this.openMode = openMode;
    }

    public String fallbackUrl() {
        return fallbackUrl;
    }

    public void fallbackUrl(String fallbackUrl) {
        // Null becomes "" here; the plain setters above store null as given.
        this.fallbackUrl = fallbackUrl == null ? "" : fallbackUrl;
    }

    public String fallbackExtraParams() {
        return fallbackExtraParams;
    }

    public void fallbackExtraParams(String fallbackExtraParams) {
        this.fallbackExtraParams = fallbackExtraParams == null ? "" : fallbackExtraParams;
    }

    /** True: the page shows in its own activity; false: over the game's window. */
    public boolean isNewActivity() {
        return newActivity;
    }

    public boolean debugNB() {
        return debugNB;
    }

    public boolean enableShakeReport() {
        return enableShakeReport;
    }

    /** The folder of the session's bundles. */
    public String pathId() {
        // By default there is one folder per module id; subclasses may override it to choose
        // another folder.
        return moduleId;
    }

    public boolean checkValuePassed() {
        // Every form passes here; subclasses override it to require their ids, and
        // XYBusiness.start reports 1001 when the check fails.
        return true;
    }
}
