package com.xingin.xhssharesdk.model.sharedata;

/** Stand-in for the note-share SDK's video resource: a local path. */
public class XhsVideoResourceBean {
    public final String url;

    private XhsVideoResourceBean(String url) {
        this.url = url;
    }

    public static XhsVideoResourceBean fromUrl(String url) {
        return new XhsVideoResourceBean(url);
    }

    @Override
    public String toString() {
        return url;
    }
}
