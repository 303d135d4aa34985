package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Stand-in for the short-video open SDK's videos (content URIs or paths). */
public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;
}
