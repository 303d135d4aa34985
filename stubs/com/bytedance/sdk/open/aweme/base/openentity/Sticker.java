package com.bytedance.sdk.open.aweme.base.openentity;

/** Stand-in for the short-video open SDK's sticker base: its place on the media. */
public abstract class Sticker {
    public float offsetX;
    public float offsetY;
}
