package com.tencent.grobot;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int fade_in = 2130771992;
        public static int fade_out = 2130771993;
        public static int modal_animated_fade_in = 2130771995;
        public static int modal_animated_fade_out = 2130771996;
        public static int modal_animated_slide_fade_in = 2130771997;
        public static int modal_animated_slide_fade_out = 2130771998;
        public static int modal_animated_slide_in = 2130771999;
        public static int modal_animated_slide_out = 2130772000;
        public static int slide_down = 2130772012;
        public static int slide_up = 2130772013;

        private anim() {
        }
    }

    public static final class attr {
        public static int antiAlias = 2130968620;
        public static int bgArcColor = 2130968637;
        public static int bgArcWidth = 2130968638;
        public static int border_color = 2130968639;
        public static int border_width = 2130968640;
        public static int maxValue = 2130968784;
        public static int minValue = 2130968787;
        public static int progress = 2130968806;
        public static int progressColors = 2130968809;
        public static int progressWidth = 2130968810;
        public static int scalableType = 2130968828;
        public static int startAngle = 2130968849;
        public static int sweepAngle = 2130968859;

        private attr() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131099701;
        public static int colorPrimary = 2131099705;
        public static int colorPrimaryDark = 2131099706;
        public static int dialog_text_color = 2131099713;
        public static int dialog_title_color = 2131099714;
        public static int tips_title_color = 2131099787;
        public static int toast_text_color = 2131099790;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_top = 2131230801;
        public static int close_overlay = 2131230810;
        public static int common_bg = 2131230811;
        public static int dialog_btn_savepic = 2131230813;
        public static int dialog_fail_icon = 2131230814;
        public static int dialog_full_bg = 2131230815;
        public static int dialog_full_bg_transparent = 2131230816;
        public static int dialog_pic_focus = 2131230817;
        public static int dialog_pic_focus_square = 2131230818;
        public static int dialog_pic_unfocus = 2131230819;
        public static int dialog_pic_unfocus_square = 2131230820;
        public static int dialog_suc_icon = 2131230821;
        public static int icon_back = 2131230822;
        public static int main_common_bg = 2131230824;
        public static int nb_loading_progress = 2131230862;
        public static int toast_text_bg = 2131230901;
        public static int translate = 2131230904;

        private drawable() {
        }
    }

    public static final class id {
        public static int back_button = 2131296324;
        public static int center = 2131296334;
        public static int centerBottom = 2131296335;
        public static int centerBottomCrop = 2131296336;
        public static int centerCrop = 2131296337;
        public static int centerInside = 2131296338;
        public static int centerTop = 2131296339;
        public static int centerTopCrop = 2131296340;
        public static int content_layout = 2131296354;
        public static int debug_info_detail = 2131296359;
        public static int debug_info_title = 2131296360;
        public static int edit_web_url = 2131296367;
        public static int endInside = 2131296370;
        public static int fitCenter = 2131296379;
        public static int fitEnd = 2131296380;
        public static int fitStart = 2131296381;
        public static int fitXY = 2131296382;
        public static int glide_tag = 2131296388;
        public static int indicator = 2131296399;
        public static int iv_close = 2131296403;
        public static int launch_webview = 2131296406;
        public static int leftBottom = 2131296408;
        public static int leftBottomCrop = 2131296409;
        public static int leftCenter = 2131296410;
        public static int leftCenterCrop = 2131296411;
        public static int leftTop = 2131296412;
        public static int leftTopCrop = 2131296413;
        public static int message_view = 2131296420;
        public static int none = 2131296461;
        public static int photoBrowsing = 2131296474;
        public static int progress_bar = 2131296477;
        public static int rightBottom = 2131296493;
        public static int rightBottomCrop = 2131296494;
        public static int rightCenter = 2131296495;
        public static int rightCenterCrop = 2131296496;
        public static int rightTop = 2131296497;
        public static int rightTopCrop = 2131296498;
        public static int root = 2131296501;
        public static int root_layout = 2131296502;
        public static int savePhoto = 2131296503;
        public static int startInside = 2131296536;
        public static int test_cpp_crash = 2131296558;
        public static int test_java_crash = 2131296559;
        public static int title = 2131296565;
        public static int toast_image = 2131296569;
        public static int toast_text = 2131296570;
        public static int toast_title = 2131296571;
        public static int topLayout = 2131296574;
        public static int wb = 2131296595;
        public static int web = 2131296596;

        private id() {
        }
    }

    public static final class layout {
        public static int act_isolate_webview = 2131492892;
        public static int act_isolate_webview_no_navigation = 2131492893;
        public static int debug_dialog = 2131492901;
        public static int dialog_nb_loading = 2131492902;
        public static int dialog_photo_browsing = 2131492903;
        public static int embed_webview = 2131492904;
        public static int layout_video = 2131492910;
        public static int tbs_webview = 2131492946;
        public static int toast_picture_layout = 2131492947;
        public static int toast_text_layout = 2131492948;
        public static int xy_hippy_layout = 2131492953;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131558429;
        public static int dialog_save_photo_fail = 2131558455;
        public static int dialog_save_photo_suc = 2131558456;
        public static int need_open_album_permission = 2131558508;

        private string() {
        }
    }

    public static final class style {
        public static int GRobotTheme = 2131624098;
        public static int Theme_DevDialog = 2131624234;
        public static int Theme_RecordingDialog = 2131624235;
        public static int modal_style_theme_animated_fade = 2131624314;
        public static int modal_style_theme_animated_slide = 2131624315;
        public static int modal_style_theme_animated_slide_fade = 2131624316;

        private style() {
        }
    }

    public static final class styleable {
        public static int CircleImageView_border_color;
        public static int CircleImageView_border_width = 1;
        public static int CircleProgressBar_antiAlias;
        public static int CircleProgressBar_bgArcColor = 1;
        public static int CircleProgressBar_bgArcWidth = 2;
        public static int CircleProgressBar_maxValue = 3;
        public static int CircleProgressBar_minValue = 4;
        public static int CircleProgressBar_progress = 5;
        public static int CircleProgressBar_progressColors = 6;
        public static int CircleProgressBar_progressWidth = 7;
        public static int CircleProgressBar_startAngle = 8;
        public static int CircleProgressBar_sweepAngle = 9;
        public static int scaleStyle_scalableType;
        public static int[] CircleImageView = {2130968639, 2130968640};
        public static int[] CircleProgressBar = {2130968620, 2130968637, 2130968638, 2130968784, 2130968787, 2130968806,
                2130968809, 2130968810, 2130968849, 2130968859};
        public static int[] scaleStyle = {2130968828};

        private styleable() {
        }
    }
}
