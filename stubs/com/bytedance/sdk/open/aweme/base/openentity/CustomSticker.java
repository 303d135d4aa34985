package com.bytedance.sdk.open.aweme.base.openentity;

/** Stand-in for the short-video open SDK's image sticker, shown from startTime to endTime. */
public class CustomSticker extends Sticker {
    public String path;
    public int startTime;
    public int endTime;
    public float rotate;
    public float scale;
    public float normalizedSizeX;
    public float normalizedSizeY;
}
