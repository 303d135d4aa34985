package com.xingin.xhssharesdk.model.sharedata;

import java.util.List;

/** Stand-in for the note-share SDK's image list. */
public class XhsImageInfo {
    public final List<XhsImageResourceBean> images;

    public XhsImageInfo(List<XhsImageResourceBean> images) {
        this.images = images;
    }

    @Override
    public String toString() {
        return String.valueOf(images);
    }
}
