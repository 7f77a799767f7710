package com.zalvovan.termsofservice;

public final class R {
    public static final class styleable {
        public static final int[] AdsAttrs = {
            2130837538,
            2130837539,
            2130837540,
        };

        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;


        public static final int[] LoadingImageView = {
            2130837583,
            2130837664,
            2130837665
        };

        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

      
        // Google Login Button
        public static final int[] SignInButton = {
           2130837570,
           2130837598,
           2130837712
         };

        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
     }

    public static final class style {
        public static final int Theme_IAPTheme = 2131493162;
    }

    public static final class string {
        // Google message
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

        // UIView Promotion Message
        public final static int nm_promotion_not_show_today = 2131427440;
        public final static int nm_promotion_unexpected_error = 2131427441;

        // ToS Text
        public final static int nm_terms_of_service_title = 2131427450;
        public final static int nm_terms_of_service_permission_title = 2131427449;
        public final static int nm_terms_of_service_lbs_title = 2131427448;
        public final static int nm_terms_of_service_accept = 2131427446;
        public final static int nm_terms_of_service_cancel = 2131427447;

        public final static int nm_account_permission_denied = 2131427425;
        public final static int nm_account_permission_rationale = 2131427426;

        // UIView BuyPromotion
        public final static int nm_failed_to_purchase = 2131427436;

      // UIView
        public final static int nm_uiview_start_game_desc = 2131427458;
        public final static int nm_uiview_download_game_desc = 2131427453;
        public final static int nm_uiview_start_game_cancle = 2131427456;
        public final static int nm_uiview_start_game_confirm = 2131427457;
        public final static int nm_uiview_download_game_cancle = 2131427451;
        public final static int nm_uiview_download_game_confirm = 2131427452;

        public final static int nm_uiview_ok = 2131427455;
        public final static int nm_uiview_network_error = 2131427454;

        public static final int push_close = 2131427471;
        public static final int push_run = 2131427472;
    }

    public static final class layout {
        public final static int nm_confirm_dialog_no_titlebar = 2131296302;
        public final static int nm_promotion_view = 2131296319;
        public final static int nm_tos = 2131296324;
        public final static int nm_network_error = 2131296313;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230724;
    }

    public static final class id {
        public static final int adjust_height = 2131165211;
        public static final int adjust_width = 2131165212;
        public static final int auto = 2131165218;
        public static final int dark = 2131165249;
        public static final int icon_only = 2131165270;
        public static final int light = 2131165278;
        public static final int none = 2131165506;
        public static final int standard = 2131165555;
        public static final int wide = 2131165578;

        // UI View
        public final static int dialog_message_text = 2131165254;
        public final static int dialog_left_button = 2131165253;
        public final static int dialog_right_button = 2131165255;
        public final static int nm_tos_title = 2131165505;
        public final static int nm_tos_terms_layout = 2131165501;
        public final static int nm_tos_terms_imageview = 2131165500;
        public final static int nm_tos_terms_textview = 2131165503;
        public final static int nm_tos_terms_webview = 2131165504;
        public final static int nm_tos_personal_layout = 2131165492;
        public final static int nm_tos_personal_imageview = 2131165491;
        public final static int nm_tos_personal_textview = 2131165494;
        public final static int nm_tos_personal_webview = 2131165495;
        public final static int nm_tos_agree_layout = 2131165485;
        public final static int nm_tos_agree_total_layout = 2131165486;
        public final static int nm_tos_personal_button_layout = 2131165487;
        public final static int nm_tos_terms_button_layout = 2131165496;
        public final static int nm_tos_personal_cancel_button_layout = 2131165488;
        public final static int nm_tos_personal_cancel_imageview = 2131165489;
        public final static int nm_tos_personal_cancel_textview = 2131165490;
        public final static int nm_tos_terms_cancel_button_layout = 2131165497;
        public final static int nm_tos_terms_cancel_imageview = 2131165498;
        public final static int nm_tos_terms_cancel_textview = 2131165499;
        public final static int nm_promotion_framelayout = 2131165434;
        public final static int nm_promotion_layout = 2131165436;
        public final static int nm_promotion_textview = 2131165440;
        public final static int nm_promotion_scrollview = 2131165439;
        public final static int nm_promotion_imageview_layout = 2131165435;
        public final static int nm_promotion_bottom_layout = 2131165430;
        public final static int nm_promotion_checkbox = 2131165431;
        public final static int nm_promotion_closebutton = 2131165432;
        public final static int nm_promotion_link_webview_framelayout = 2131165437;
        public final static int nm_promotion_error_layout = 2131165433;
        public final static int nm_promotion_loading = 2131165438;
        public final static int nm_tos_terms_progressbar = 2131165502;
        public final static int nm_tos_personal_progressbar = 2131165493;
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

        // UI View
        public final static int nm_dialog_background = 2131099902;
        public final static int nm_dialog_left_button = 2131099903;
        public final static int nm_dialog_right_button = 2131099904;
        public final static int nm_network_error_character = 2131099940;
        public final static int nm_progress = 2131099968;
        public final static int nm_tos_agree_background = 2131100012;
        public final static int nm_tos_agree = 2131100011;
        public final static int nm_tos_agree_check = 2131100013;
        public final static int nm_tos_agree_check_pressed = 2131100014;
        public final static int nm_tos_agree_pressed = 2131100016;
        public final static int nm_tos_agree_drawable = 2131100015;
        public final static int nm_promotion_close_button = 2131099972;
        public final static int nm_promotion_close_button_pressed = 2131099974;
        public final static int nm_promotion_checkbox = 2131099969;
        public final static int nm_promotion_checkbox_checked = 2131099970;
        public final static int nm_promotion_progressbar = 2131099975;
        public final static int nm_promotion_progressbar_1 = 2131099976;
        public final static int nm_promotion_progressbar_2 = 2131099977;
        public final static int nm_promotion_progressbar_3 = 2131099978;
        public final static int nm_promotion_progressbar_4 = 2131099979;
        public final static int nm_promotion_close_button_drawable = 2131099973;
        public final static int nm_promotion_checkbox_drawable = 2131099971;
        public final static int nm_promotion_title_background = 2131099980;
    }

    public static final class dimen {
        public final static int uiview_gnb_height = 2131034310;
        public final static int uiview_gnb_left_button_width = 2131034311;
        public final static int uiview_gnb_right_button_width = 2131034312;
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
}
