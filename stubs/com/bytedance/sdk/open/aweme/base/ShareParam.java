package com.bytedance.sdk.open.aweme.base;

/** Stand-in for the short-video open SDK's publish-page settings: title and stickers. */
public class ShareParam {
    public TitleObject titleObject;
    public StickersObject stickersObject;
}
