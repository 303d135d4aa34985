package com.bytedance.sdk.open.aweme.base.openentity;

/** Stand-in for the short-video open SDK's hashtag sticker. */
public class HashtagSticker extends Sticker {
    public String name;
}
