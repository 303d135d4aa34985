package com.bytedance.sdk.open.aweme.base;

import com.bytedance.sdk.open.aweme.base.openentity.HashtagTitleMarker;

import java.util.ArrayList;

/** Stand-in for the short-video open SDK's publish title with its hashtag markers. */
public class TitleObject {
    public String title;
    public final ArrayList<HashtagTitleMarker> markers = new ArrayList<>();

    public void addMarker(HashtagTitleMarker marker) {
        markers.add(marker);
    }
}
