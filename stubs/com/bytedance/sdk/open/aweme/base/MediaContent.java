package com.bytedance.sdk.open.aweme.base;

/** Stand-in for the short-video open SDK's media of a request. */
public class MediaContent {
    public IMediaObject mMediaObject;
}
