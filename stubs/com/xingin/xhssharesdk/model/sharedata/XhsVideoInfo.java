package com.xingin.xhssharesdk.model.sharedata;

/** Stand-in for the note-share SDK's video with its optional cover. */
public class XhsVideoInfo {
    public final XhsVideoResourceBean video;
    public final XhsImageResourceBean cover;

    public XhsVideoInfo(XhsVideoResourceBean video, XhsImageResourceBean cover) {
        this.video = video;
        this.cover = cover;
    }

    @Override
    public String toString() {
        return "video=" + video + ", cover=" + cover;
    }
}
