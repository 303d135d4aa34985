package com.bytedance.sdk.open.aweme.base.openentity;

/** Stand-in for the short-video open SDK's hashtag placed in the title at start. */
public class HashtagTitleMarker {
    public String name;
    public int start;
}
