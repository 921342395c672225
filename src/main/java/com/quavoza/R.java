package com.quavoza;

public final class R {
    public static final class anim {
        public static final int out_down = 2131034133;
        public static final int out_up = 2131034134;
        public static final int slide_down = 2131034136;
        public static final int slide_up = 2131034141;
    }

    public static final class color {
        public static final int app_green_color = 2131689487;
        public static final int app_orange_color = 2131689488;
        public static final int app_primary_color = 2131689489;
        public static final int app_primary_color_dark = 2131689490;
        public static final int dialog_bg_border = 2131689562;
        public static final int dialog_bg_color = 2131689563;
        public static final int dialog_bg_color_dark = 2131689564;
        public static final int text_color_bright = 2131689630;
        public static final int text_color_dark = 2131689631;
        public static final int transparent = 2131689635;
    }

    public static final class dimen {
        public static final int empty_space = 2131427510;
        public static final int font_large = 2131427523;
        public static final int font_medium = 2131427524;
        public static final int font_small = 2131427525;
        public static final int font_x_large = 2131427526;
        public static final int large_space = 2131427539;
        public static final int line_space = 2131427540;
        public static final int medium_space = 2131427541;
        public static final int small_space = 2131427569;
        public static final int xlarge_space = 2131427593;
        public static final int xxlarge_space = 2131427594;
    }

    public static final class drawable {
        public static final int dialog_bg_cover = 2130837717;
        public static final int dialog_button_negative = 2130837719;
        public static final int dialog_button_positive = 2130837720;
        public static final int dialog_title_bg = 2130837723;
    }

    public static final class id {
        public static final int btn_negative = 2131821024;
        public static final int btn_positive = 2131821025;
        public static final int dialog_content = 2131821023;
        public static final int tv_message = 2131821022;
        public static final int tv_title = 2131821021;
    }

    public static final class layout {
        public static final int dialog_message_layout = 2130968654;
    }

    public static final class style {
        public static final int CustomDialog = 2131493089;
        public static final int DialogAnimationSlideDown = 2131493090;
        public static final int DialogAnimationSlideUp = 2131493091;
        public static final int SimpleDialog = 2131493097;
        public static final int app_setting_dialog = 2131493297;
        public static final int dialog_button_negative = 2131493310;
        public static final int dialog_button_positive = 2131493311;
        public static final int dialog_title = 2131493312;
        public static final int dialog_title_with_bg = 2131493313;
    }
}
