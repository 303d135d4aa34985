package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Stand-in for the short-video open SDK's images (content URIs or paths). */
public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;
}
