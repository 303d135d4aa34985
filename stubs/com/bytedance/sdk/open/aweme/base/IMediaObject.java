package com.bytedance.sdk.open.aweme.base;

/** Stand-in for the short-video open SDK's media kinds: what a MediaContent carries. */
public interface IMediaObject {
}
