package com.talravan.snackbar;

public final class R {
    public static final class attr {
        public static final int snack_bar_action_text_appearance = 2130772035;
        public static final int snack_bar_action_typeface = 2130772036;
        public static final int snack_bar_background_color = 2130772037;
        public static final int snack_bar_duration = 2130772038;
        public static final int snack_bar_interpolator = 2130772039;
        public static final int snack_bar_message_text_appearance = 2130772040;
        public static final int snack_bar_message_typeface = 2130772041;
        public static final int snack_bar_offset = 2130772042;
        public static final int snack_bar_text_action_color = 2130772043;
        public static final int snack_bar_text_color = 2130772044;
    }

    public static final class color {
        public static final int snack_bar_action_default = 2131689620;
        public static final int snack_bar_bg = 2131689621;
    }

    public static final class dimen {
        public static final int snack_bar_action_text_size = 2131427570;
        public static final int snack_bar_animation_position = 2131427571;
        public static final int snack_bar_bottom_padding = 2131427572;
        public static final int snack_bar_height = 2131427573;
        public static final int snack_bar_left_right_padding = 2131427574;
        public static final int snack_bar_max_height = 2131427575;
        public static final int snack_bar_text_size = 2131427576;
        public static final int snack_bar_top_padding = 2131427577;
    }

    public static final class drawable {
        public static final int snack_bar_bg = 2130838288;
    }

    public static final class id {
        public static final int action = 2131821244;
        public static final int container = 2131820999;
        public static final int message = 2131820822;
    }

    public static final class integer {
        public static final int snackbar_appear_animation_length = 2131623950;
        public static final int snackbar_disappear_animation_length = 2131623951;
        public static final int snackbar_duration_length = 2131623952;
        public static final int snackbar_ui_delay = 2131623953;
    }

    public static final class layout {
        public static final int snack_bar = 2130968716;
    }

    public static final class string {
        public static final int app_name = 2131361932;
    }

    public static final class style {
        public static final int SnackBar_TextAppearance_Medium = 2131492878;
        public static final int SnackBar_TextAppearance_Regular = 2131492879;
        public static final int Snack_Bar = 2131492876;
        public static final int Snack_Bar_Button = 2131493098;
        public static final int Snack_Bar_Title = 2131493099;
    }
}
