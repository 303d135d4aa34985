package com.xingin.xhssharesdk.model.sharedata;

/** Stand-in for the note-share SDK's note: title, content and either images or a video. */
public class XhsNote {
    String title;
    String content;
    XhsImageInfo imageInfo;
    XhsVideoInfo videoInfo;

    public XhsNote setTitle(String title) {
        this.title = title;
        return this;
    }

    public XhsNote setContent(String content) {
        this.content = content;
        return this;
    }

    public XhsNote setImageInfo(XhsImageInfo imageInfo) {
        this.imageInfo = imageInfo;
        return this;
    }

    public XhsNote setVideoInfo(XhsVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public XhsImageInfo getImageInfo() {
        return imageInfo;
    }

    public XhsVideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public String toString() {
        return "XhsNote{title=" + title + ", content=" + content + ", images=" + imageInfo + ", video=" + videoInfo + "}";
    }
}
