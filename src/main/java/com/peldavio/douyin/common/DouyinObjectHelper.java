/*
 * Converts the JSON extra string sent with a Douyin share into SDK objects: title hashtag markers,
 * hashtag and image stickers, micro app info, micro app and HTML contact objects, and product
 * extras on a Share.Request. Each method reads its own key through GLTools and builds one object,
 * or adds to one the caller passes in. Missing optional data gives an empty or plain result.
 * Malformed data is logged, and either ends the method early or returns null, depending on the
 * method. Image stickers route their file paths through DouyinFileProvider.getFileUri, so they
 * need the same current activity.
 */
package com.peldavio.douyin.common;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.MicroAppObject;
import com.bytedance.sdk.open.aweme.base.StickersObject;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.base.openentity.CustomSticker;
import com.bytedance.sdk.open.aweme.base.openentity.HashtagSticker;
import com.bytedance.sdk.open.aweme.base.openentity.HashtagTitleMarker;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;
import com.peldavio.tools.GLLog;
import com.peldavio.tools.GLTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DouyinObjectHelper {
    /**
     * Reads the productExtraInfo key, which must hold a nested JSON string with a numeric
     * micro_app_task_id and an agent_client_key. On success the two values are copied into
     * request.extras; on any failure the request is left untouched.
     */
    public static void addMicroAppExtraInfo(Share.Request request, String extra) {
        String microAppInfoStr = GLTools.getJsonString(extra, DouyinConst.DOUYIN_EXTRA_KEY_PRODUCT_EXTRA_INFO);
        if (microAppInfoStr.isEmpty()) {
            return;
        }
        long micro_app_task_id;
        String agent_client_key;
        try {
            JSONObject microAppInfoJo = new JSONObject(microAppInfoStr);
            // getLong throws JSONException when the key is absent or is not a number, so the catch
            // below also covers missing fields.
            micro_app_task_id = microAppInfoJo.getLong("micro_app_task_id");
            agent_client_key = microAppInfoJo.getString("agent_client_key");
        } catch (JSONException e) {
            GLLog.e("error passing json");
            return;
        }
        // A task id of 0 is rejected. For example, {"micro_app_task_id":0,"agent_client_key":"k"}
        // parses but adds nothing.
        if (micro_app_task_id == 0 || agent_client_key.isEmpty()) {
            GLLog.e("wrong paramters");
            return;
        }
        GLLog.d("add micro app product info");
        // The Bundle is created only when absent, so extras already set on the request are kept.
        if (request.extras == null) {
            request.extras = new Bundle();
        }
        request.extras.putLong("micro_app_task_id", micro_app_task_id);
        request.extras.putString("agent_client_key", agent_client_key);
    }
    /**
     * Each array entry becomes a HashtagSticker: text maps to name, and locationX and locationY to
     * the offsets. For example, {"text":"trip","locationX":0.5,"locationY":0.3} gives a sticker
     * named trip at 0.5, 0.3. A missing key leaves the stickers object unchanged.
     */
    public static void addHashtagStickers(StickersObject stickersObject, String extra) {
        JSONArray hashtagStickersJa = GLTools.getArrayFromJson(extra, DouyinConst.DOUYIN_EXTRA_KEY_HASHTAG_STICKERS);
        if (hashtagStickersJa == null) {
            return;
        }
        try {
            for (int i = 0; i < hashtagStickersJa.length(); i++) {
                HashtagSticker hashtagSticker = new HashtagSticker();
                JSONObject hashtagJson = hashtagStickersJa.getJSONObject(i);
                String text = hashtagJson.getString("text");
                float locationX = (float) hashtagJson.getDouble("locationX");
                float locationY = (float) hashtagJson.getDouble("locationY");

                hashtagSticker.name = text;
                hashtagSticker.offsetX = locationX;
                hashtagSticker.offsetY = locationY;
                stickersObject.addSticker(hashtagSticker);
            }
        } catch (Exception e) {
            GLLog.e("error passing json");
            return;
        }
    }

    /**
     * Works like addHashtagStickers, but each entry needs all nine fields. localIdentifier is a
     * local file path, which is converted before being stored as the sticker path.
     */
    public static void addImageStickers(DouYinOpenApi openApi, StickersObject stickersObject, String extra) {
        JSONArray imageStickersJa = GLTools.getArrayFromJson(extra, DouyinConst.DOUYIN_EXTRA_KEY_IMAGE_STICKERS);
        if (imageStickersJa == null) {
            return;
        }
        try {
            for (int i = 0; i < imageStickersJa.length(); i++) {
                CustomSticker stickerObject = new CustomSticker();
                JSONObject hashtagJson = imageStickersJa.getJSONObject(i);
                String localIdentifier = hashtagJson.getString("localIdentifier");
                float offsetX = (float) hashtagJson.getDouble("offsetX");
                float offsetY = (float) hashtagJson.getDouble("offsetY");
                float normalizedSizeX = (float) hashtagJson.getDouble("normalizedSizeX");
                float normalizedSizeY = (float) hashtagJson.getDouble("normalizedSizeY");
                float scale = (float) hashtagJson.getDouble("scale");
                int startTime = hashtagJson.getInt("startTime");
                int endTime = hashtagJson.getInt("endTime");
                float rotate = (float) hashtagJson.getDouble("rotate");

                // A missing file makes getFileUri return "", and the sticker is still added with
                // an empty path.
                stickerObject.path = DouyinFileProvider.getFileUri(openApi, localIdentifier);
                stickerObject.startTime = startTime;
                stickerObject.endTime = endTime;
                stickerObject.rotate = rotate;
                stickerObject.offsetX = offsetX;
                stickerObject.offsetY = offsetY;
                stickerObject.scale = scale;
                stickerObject.normalizedSizeX = normalizedSizeX;
                stickerObject.normalizedSizeY = normalizedSizeY;
                stickersObject.addSticker(stickerObject);
            }
        } catch (Exception e) {
            GLLog.e("error passing json");
            return;
        }
    }

    /**
     * Each hashtags entry becomes a marker whose start is the entry's index. For example, title
     * "go #trip" with {"hashtag":"trip","index":3} marks trip from position 3. A missing key gives
     * a title with no markers, but a malformed entry returns null, so callers must handle null.
     */
    public static TitleObject createTitleObject(String title, String extra) {
        TitleObject titleObject = new TitleObject();
        titleObject.title = title;
        JSONArray hashtagsJa = GLTools.getArrayFromJson(extra, DouyinConst.DOUYIN_EXTRA_KEY_HASHTAGS);
        if (hashtagsJa == null) {
            // ok to pass null hashtags
            return titleObject;
        }
        try {
            for (int i = 0; i < hashtagsJa.length(); i++) {
                JSONObject hashtagJson = hashtagsJa.getJSONObject(i);
                String hashtag = hashtagJson.getString("hashtag");
                int index = hashtagJson.getInt("index");
                HashtagTitleMarker hashtagTitleMarker = new HashtagTitleMarker();
                hashtagTitleMarker.name = hashtag;
                hashtagTitleMarker.start = index;
                titleObject.addMarker(hashtagTitleMarker);
            }
        } catch (Exception e) {
            GLLog.e("error passing json");
            return null;
        }
        return titleObject;
    }

    /**
     * Collects only the hashtag names from the same hashtags array that createTitleObject reads. A
     * missing key gives an empty list, while a malformed entry gives null.
     */
    public static ArrayList<String> createHashtags(String extra) {
        ArrayList<String> hashTags = new ArrayList<>();
        JSONArray hashtagsJa = GLTools.getArrayFromJson(extra, DouyinConst.DOUYIN_EXTRA_KEY_HASHTAGS);
        if (hashtagsJa == null) {
            return hashTags;
        }
        try {
            for (int i = 0; i < hashtagsJa.length(); i++) {
                JSONObject hashtagJson = hashtagsJa.getJSONObject(i);
                String hashtag = hashtagJson.getString("hashtag");
                hashTags.add(hashtag);
            }
        } catch (Exception e) {
            GLLog.e("error passing json");
            return null;
        }
        return hashTags;
    }

    /**
     * The microAppInfo value is itself a JSON string, parsed a second time for its four fields.
     * Nothing is validated, so each field is whatever getJsonString returns for it.
     */
    public static MicroAppInfo createMicroAppInfo(String extra) {
        String microAppInfoString = GLTools.getJsonString(extra, DouyinConst.DOUYIN_EXTRA_KEY_MICRO_APP_INFO);
        String microAppId = GLTools.getJsonString(microAppInfoString, "microAppId");
        String microAppTitle = GLTools.getJsonString(microAppInfoString, "microAppTitle");
        String microAppDesc = GLTools.getJsonString(microAppInfoString, "microAppDesc");
        String microAppUrl = GLTools.getJsonString(microAppInfoString, "microAppUrl");
        MicroAppInfo microAppInfo = new MicroAppInfo();
        microAppInfo.setAppId(microAppId);
        microAppInfo.setAppTitle(microAppTitle);
        microAppInfo.setDescription(microAppDesc);
        microAppInfo.setAppUrl(microAppUrl);
        return microAppInfo;
    }

    /**
     * Unlike createMicroAppInfo, the fields are read from the top level of extra rather than from
     * a nested key. title and appId are required, while path, query and imageID pass through as
     * read. A null title throws on isEmpty.
     */
    public static MicroAppObject createMicroAppObject(String title, String extra) {
        if (title.isEmpty()) {
            GLLog.d("missing required parameters");
            return null;
        }
        String appId = GLTools.getJsonString(extra, "appId");
        String path = GLTools.getJsonString(extra, "path");
        String query = GLTools.getJsonString(extra, "query");
        String imageID = GLTools.getJsonString(extra, "imageID");

        if (appId.isEmpty()) {
            GLLog.d("missing required parameters");
            return null;
        }

        MicroAppObject microAppObject = new MicroAppObject();
        microAppObject.appId = appId;
        microAppObject.title = title;
        microAppObject.path = path;
        microAppObject.query = query;
        microAppObject.imageId = imageID;
        return microAppObject;
    }

    /**
     * html, title, extra and the linkDescription inside extra are required, and a null argument
     * throws on isEmpty. The cover URL is optional and may be stored empty.
     */
    public static ContactHtmlObject createContactHtmlObject(String html, String title, String extra) {
        if (html.isEmpty() || title.isEmpty() || extra.isEmpty()) {
            GLLog.d("missing required paramters");
            return null;
        }
        String linkDescription = GLTools.getJsonString(extra, "linkDescription");
        String linkCoverURLString = GLTools.getJsonString(extra, "linkCoverURLString");

        if (linkDescription.isEmpty()) {
            GLLog.d("missing required paramters");
            return null;
        }

        ContactHtmlObject contactHtmlObject = new ContactHtmlObject();
        contactHtmlObject.setHtml(html);
        contactHtmlObject.setTitle(title);
        contactHtmlObject.setDiscription(linkDescription);
        contactHtmlObject.setThumbUrl(linkCoverURLString);
        return contactHtmlObject;
    }
}
