package com.minomex.tdm;

/**
 * Contains references to project resources
 */
public final class R {

    private R() {
    }

    public static final class string {
        public static final int TDMDisableDeviceInfo = 0x7f0b0000;

        private string() {
        }
    }

}
