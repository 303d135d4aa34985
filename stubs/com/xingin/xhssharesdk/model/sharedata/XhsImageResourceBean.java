package com.xingin.xhssharesdk.model.sharedata;

/** Stand-in for the note-share SDK's image resource: a local path. */
public class XhsImageResourceBean {
    public final String url;

    private XhsImageResourceBean(String url) {
        this.url = url;
    }

    public static XhsImageResourceBean fromUrl(String url) {
        return new XhsImageResourceBean(url);
    }

    @Override
    public String toString() {
        return url;
    }
}
