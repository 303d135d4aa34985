/*
 * Groups fixed string constants under a nested class; four keys share a dotted prefix, one is an
 * activity class key, one is a default value.
 */
package com.peldavio;

public class IR {

    /**
     * Fields are compile-time constants, so callers inline them and need recompiling after a value
     * changes.
     */
    public static class def {

        public static final String CUSTOM_MAIN_ACTIVITY = "GL_GAME_ACTIVITY_CLASS_NAME";
        public static final String DEFAULT_EMPTY = "";
        public static final String GAMELET_LITE_CHANNELS = "PeldaVio.Channels";
        public static final String GAMELET_LITE_SERVER = "PeldaVio.Server";
        public static final String GAMELET_LITE_DEBUG = "PeldaVio.Debug";
        public static final String GAMELET_LITE_DOUYIN_CLIENT_KEY = "PeldaVio.DouyinAppId";
    }
}
