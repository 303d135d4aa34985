/*
 * Maps a quality to a video bit rate: 1 gives 2 Mb/s, 3 gives 8 Mb/s, and every other value 4
 * Mb/s.
 */
package com.rallaria.pandora.srp.media.info;

/** Video bit rate of a quality (see {@link VideoQuality}). */
public class MediaInfo {
    public static int getBitRate(int qualityType) {
        switch (qualityType) {
            case 1:
                return 2_000_000;
            case 3:
                return 8_000_000;
            default:
                return 4_000_000;
        }
    }
}
