/*
 * Normalises a quality to 1, 2 or 3 and derives a 16:9 portrait size from the width.
 */
package com.rallaria.pandora.srp.media.info;

/**
 * Video size of a quality, portrait: 1 540x960, 2 720x1280, 3 1080x1920. Any other value is taken
 * as 2.
 */
public class VideoQuality {
    public int mType;
    public int mVideoWidth;
    public int mVideoHeight;

    public VideoQuality(int type) {
        mType = (type == 1 || type == 3) ? type : 2;
        mVideoWidth = mType == 1 ? 540 : mType == 3 ? 1080 : 720;
        // Integer arithmetic, e.g. 720 * 16 / 9 = 1280.
        mVideoHeight = mVideoWidth * 16 / 9;
    }
}
