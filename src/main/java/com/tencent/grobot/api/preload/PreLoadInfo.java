/*
 * Holds the ordered list of packages to preload, built either from a JSON array by parse or from
 * one set of values by from. Each Biz is a Parcelable record of module, game, page, package and
 * font fields. Its getDirSuffix gives the name NBPreloader uses for the storage directory and the
 * preference keys.
 */
package com.tencent.grobot.api.preload;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.grobot.api.common.ApiLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreLoadInfo {
    private static final String TAG = "PreLoadSession";
    /**
     * Read by index from NBPreloader; list order is the order in which packages are downloaded.
     */
    final List<Biz> bizList = new ArrayList<Biz>();

    /**
     * Null or empty data yields an empty list, and text that is not a JSON array throws
     * IllegalArgumentException wrapping the JSONException. Array items that are not objects or
     * lack "gameId" are skipped. Every other field defaults to "", with "package" mapped to url,
     * "moduleName" to name and "moduleId" to id.
     */
    public static PreLoadInfo parse(String data) throws IllegalArgumentException {
        PreLoadInfo result = new PreLoadInfo();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject pkgObj = array.optJSONObject(i);
                        if (pkgObj != null) {
                            Biz biz = new Biz();
                            biz.gameId = pkgObj.optString("gameId", "");
                            if (biz.gameId.isEmpty()) {
                                ApiLog.e(TAG, "empty gameId! origin json:" + data);
                                continue;
                            }
                            biz.pageId = pkgObj.optString("pageId", "");
                            biz.name = pkgObj.optString("moduleName", "");
                            biz.id = pkgObj.optString("moduleId", "");
                            biz.url = pkgObj.optString("package", "");
                            biz.md5 = pkgObj.optString("md5", "");
                            biz.oriented = pkgObj.optString("oriented", "");
                            biz.fontName = pkgObj.optString("fontName", "");
                            biz.fontUrl = pkgObj.optString("fontUrl", "");
                            result.bizList.add(biz);
                        }
                    }
                }
            } catch (JSONException e) {
                ApiLog.d(TAG, "parse, failed" + e);
                throw new IllegalArgumentException("parse json fail", e);
            }
        }
        return result;
    }

    /**
     * Returns null unless gameId, url and md5 are all non-empty. fontName and fontUrl are stored
     * as given, and pageId and oriented stay "".
     */
    public static PreLoadInfo from(String gameId, String url, String md5, String fontName, String fontUrl) {
        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
            Biz biz = new Biz();
            biz.gameId = gameId;
            biz.url = url;
            biz.md5 = md5;
            biz.fontName = fontName;
            biz.fontUrl = fontUrl;
            PreLoadInfo preLoadInfo = new PreLoadInfo();
            preLoadInfo.bizList.add(biz);
            return preLoadInfo;
        } else {
            return null;
        }
    }

    PreLoadInfo() {
    }

    protected static final class Biz implements Parcelable {
        public String name = "";
        public String id = "";
        public String gameId = "";
        public String pageId = "";
        public String url = "";
        public String md5 = "";
        public String oriented = "";
        public String fontName = "";
        public String fontUrl = "";

        private Biz() {
        }

        /**
         * Fields are read in the same order writeToParcel writes them; the two must stay in step.
         */
        private Biz(Parcel in) {
            name = in.readString();
            id = in.readString();
            gameId = in.readString();
            pageId = in.readString();
            url = in.readString();
            md5 = in.readString();
            oriented = in.readString();
            fontName = in.readString();
            fontUrl = in.readString();
        }

        /**
         * gameId "g" with empty pageId and oriented "land" gives "g_land", while pageId "p" gives
         * "g_p_land". Two entries with the same suffix share a directory and preference keys.
         */
        public String getDirSuffix() {
            String suffix = this.gameId;
            if (!TextUtils.isEmpty(this.pageId)) suffix += "_" + this.pageId;
            if (!TextUtils.isEmpty(this.oriented)) suffix += "_" + this.oriented;
            return suffix;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(id);
            dest.writeString(gameId);
            dest.writeString(pageId);
            dest.writeString(url);
            dest.writeString(md5);
            dest.writeString(oriented);
            dest.writeString(fontName);
            dest.writeString(fontUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable factory that rebuilds a Biz through the Parcel constructor.
         */
        public static final Creator<Biz> CREATOR = new Creator<Biz>() {
            @Override
            public Biz createFromParcel(Parcel in) {
                return new Biz(in);
            }

            @Override
            public Biz[] newArray(int size) {
                return new Biz[size];
            }
        };
    }

}
