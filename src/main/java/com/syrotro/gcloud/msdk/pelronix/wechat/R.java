package com.syrotro.gcloud.msdk.pelronix.wechat;

public final class R {
    private R() {
    }

    public static final class id {
        public static int qrcode_bt = 2131296481;
        public static int qrcode_iv = 2131296482;
        public static int qrcode_status_tv = 2131296483;
        public static int qrcode_status_tv_prompt = 2131296484;

        private id() {
        }
    }

    public static final class layout {
        public static int com_tencent_msdkpix_qrcode_window = 2131492899;

        private layout() {
        }
    }

    public static final class string {
        public static int msdkpix_app_name = 2131558500;
        public static int msdkpix_wx_qrcode_status_ready = 2131558501;
        public static int msdkpix_wx_qrcode_status_scanned = 2131558502;
        public static int msdkpix_wx_qrcode_status_scanned_prompt = 2131558503;

        private string() {
        }
    }

    public static final class xml {
        public static int file_provider_paths = 2131755010;

        private xml() {
        }
    }
}
