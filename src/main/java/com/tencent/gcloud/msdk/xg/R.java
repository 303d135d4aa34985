package com.tencent.gcloud.msdk.xg;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 0x7f0b0028;
        private string() {}
    }
}
