/*
 * Keys looked up in the JSON extra-info string that accompanies a Douyin share or send. The
 * hashtag, sticker, micro app and product keys are read by DouyinObjectHelper, which parses each
 * one into SDK objects.
 */
package com.peldavio.douyin.common;

public class DouyinConst {

    public static final String DOUYIN_EXTRA_KEY_LANDED_PAGE_TYPE = "landedPageType"; // 落地页类型
    public static final String DOUYIN_EXTRA_KEY_SHARE_ID = "shareId"; // 分享id
    public static final String DOUYIN_EXTRA_KEY_HASHTAGS = "hashtags"; // 话题数组
    public static final String DOUYIN_EXTRA_KEY_HASHTAG_STICKERS = "hashtagStickers"; // 话题贴纸数组

    public static final String DOUYIN_EXTRA_KEY_MICRO_APP_INFO = "microAppInfo"; // 小程序链接
    public static final String DOUYIN_EXTRA_KEY_PRODUCT_EXTRA_INFO = "productExtraInfo"; // 电商分享

    public static final String DOUYIN_EXTRA_KEY_IMAGE_STICKERS = "imageStickers"; // 贴纸数组
    public static final String DOUYIN_EXTRA_KEY_IMAGE_ALBUM_MODE = "imageAlbumMode"; // 多图分享模式
}
