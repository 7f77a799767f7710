package com.zalvovan.kakao2;

public final class R {
    public static final class attr {
        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
        public static final int buttonSize = 2130837570;
        public static final int circleCrop = 2130837583;
        public static final int colorScheme = 2130837598;
        public static final int imageAspectRatio = 2130837664;
        public static final int imageAspectRatioAdjust = 2130837665;
        public static final int scopeUris = 2130837712;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130968639;
        public static final int common_google_signin_btn_text_dark_default = 2130968640;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968641;
        public static final int common_google_signin_btn_text_dark_focused = 2130968642;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968643;
        public static final int common_google_signin_btn_text_light = 2130968644;
        public static final int common_google_signin_btn_text_light_default = 2130968645;
        public static final int common_google_signin_btn_text_light_disabled = 2130968646;
        public static final int common_google_signin_btn_text_light_focused = 2130968647;
        public static final int common_google_signin_btn_text_light_pressed = 2130968648;
    }

    public static final class dimen {
        public static final int uiview_gnb_height = 2131034310;
        public static final int uiview_gnb_left_button_width = 2131034311;
        public static final int uiview_gnb_right_button_width = 2131034312;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131099765;
        public static final int common_google_signin_btn_icon_dark = 2131099766;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099767;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099768;
        public static final int common_google_signin_btn_icon_light = 2131099771;
        public static final int common_google_signin_btn_icon_light_focused = 2131099772;
        public static final int common_google_signin_btn_icon_light_normal = 2131099773;
        public static final int common_google_signin_btn_text_dark = 2131099775;
        public static final int common_google_signin_btn_text_dark_focused = 2131099776;
        public static final int common_google_signin_btn_text_dark_normal = 2131099777;
        public static final int common_google_signin_btn_text_light = 2131099780;
        public static final int common_google_signin_btn_text_light_focused = 2131099781;
        public static final int common_google_signin_btn_text_light_normal = 2131099782;
        public static final int ic_plusone_medium_off_client = 2131099787;
        public static final int ic_plusone_small_off_client = 2131099788;
        public static final int ic_plusone_standard_off_client = 2131099789;
        public static final int ic_plusone_tall_off_client = 2131099790;
        public static final int nm_dialog_background = 2131099902;
        public static final int nm_dialog_left_button = 2131099903;
        public static final int nm_dialog_right_button = 2131099904;
        public static final int nm_network_error_character = 2131099940;
        public static final int nm_progress = 2131099968;
        public static final int nm_promotion_checkbox = 2131099969;
        public static final int nm_promotion_checkbox_checked = 2131099970;
        public static final int nm_promotion_checkbox_drawable = 2131099971;
        public static final int nm_promotion_close_button = 2131099972;
        public static final int nm_promotion_close_button_drawable = 2131099973;
        public static final int nm_promotion_close_button_pressed = 2131099974;
        public static final int nm_promotion_progressbar = 2131099975;
        public static final int nm_promotion_progressbar_1 = 2131099976;
        public static final int nm_promotion_progressbar_2 = 2131099977;
        public static final int nm_promotion_progressbar_3 = 2131099978;
        public static final int nm_promotion_progressbar_4 = 2131099979;
        public static final int nm_promotion_title_background = 2131099980;
    }

    public static final class id {
        public static final int adjust_height = 2131165211;
        public static final int adjust_width = 2131165212;
        public static final int auto = 2131165218;
        public static final int dark = 2131165249;
        public static final int dialog_left_button = 2131165253;
        public static final int dialog_message_text = 2131165254;
        public static final int dialog_right_button = 2131165255;
        public static final int icon_only = 2131165270;
        public static final int light = 2131165278;
        public static final int nm_promotion_bottom_layout = 2131165430;
        public static final int nm_promotion_checkbox = 2131165431;
        public static final int nm_promotion_closebutton = 2131165432;
        public static final int nm_promotion_error_layout = 2131165433;
        public static final int nm_promotion_framelayout = 2131165434;
        public static final int nm_promotion_imageview_layout = 2131165435;
        public static final int nm_promotion_layout = 2131165436;
        public static final int nm_promotion_link_webview_framelayout = 2131165437;
        public static final int nm_promotion_loading = 2131165438;
        public static final int nm_promotion_scrollview = 2131165439;
        public static final int nm_promotion_textview = 2131165440;
        public static final int none = 2131165506;
        public static final int standard = 2131165555;
        public static final int wide = 2131165578;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230724;
    }

    public static final class layout {
        public static final int nm_confirm_dialog_no_titlebar = 2131296302;
        public static final int nm_network_error = 2131296313;
        public static final int nm_promotion_view = 2131296319;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131427388;
        public static final int common_google_play_services_enable_text = 2131427389;
        public static final int common_google_play_services_enable_title = 2131427390;
        public static final int common_google_play_services_install_button = 2131427391;
        public static final int common_google_play_services_install_title = 2131427393;
        public static final int common_google_play_services_notification_ticker = 2131427395;
        public static final int common_google_play_services_unknown_issue = 2131427396;
        public static final int common_google_play_services_unsupported_text = 2131427397;
        public static final int common_google_play_services_update_button = 2131427398;
        public static final int common_google_play_services_update_text = 2131427399;
        public static final int common_google_play_services_update_title = 2131427400;
        public static final int common_google_play_services_updating_text = 2131427401;
        public static final int common_google_play_services_wear_update_text = 2131427402;
        public static final int common_open_on_phone = 2131427403;
        public static final int common_signin_button_text = 2131427404;
        public static final int common_signin_button_text_long = 2131427405;
        public static final int nm_account_permission_denied = 2131427425;
        public static final int nm_account_permission_rationale = 2131427426;
        public static final int nm_failed_to_purchase = 2131427436;
        public static final int nm_promotion_not_show_today = 2131427440;
        public static final int nm_promotion_unexpected_error = 2131427441;
        public static final int nm_uiview_download_game_cancle = 2131427451;
        public static final int nm_uiview_download_game_confirm = 2131427452;
        public static final int nm_uiview_download_game_desc = 2131427453;
        public static final int nm_uiview_network_error = 2131427454;
        public static final int nm_uiview_ok = 2131427455;
        public static final int nm_uiview_start_game_cancle = 2131427456;
        public static final int nm_uiview_start_game_confirm = 2131427457;
        public static final int nm_uiview_start_game_desc = 2131427458;
        public static final int push_close = 2131427471;
        public static final int push_run = 2131427472;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131493162;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
