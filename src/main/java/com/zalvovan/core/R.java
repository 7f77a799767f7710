package com.zalvovan.core;

public final class R {
    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130837646, 2130837647, 2130837648, 2130837649, 2130837650, 2130837651};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130837644, 2130837652, 2130837653};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] LoadingImageView = new int[]{2130837583, 2130837664, 2130837665};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{2130837570, 2130837598, 2130837712};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493128;
        public static final int TextAppearance_Compat_Notification_Info = 2131493129;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493130;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493131;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493132;
        public static final int TextAppearance_Compat_Notification_Media = 2131493133;
        public static final int TextAppearance_Compat_Notification_Time = 2131493134;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493135;
        public static final int TextAppearance_Compat_Notification_Title = 2131493136;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493137;
        public static final int Widget_Compat_NotificationActionContainer = 2131493242;
        public static final int Widget_Compat_NotificationActionText = 2131493243;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131427388;
        public static final int common_google_play_services_enable_text = 2131427389;
        public static final int common_google_play_services_enable_title = 2131427390;
        public static final int common_google_play_services_install_button = 2131427391;
        public static final int common_google_play_services_install_text = 2131427392;
        public static final int common_google_play_services_install_title = 2131427393;
        public static final int common_google_play_services_notification_channel_name = 2131427394;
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
        public static final int fcm_fallback_notification_channel_label = 2131427410;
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
        public static final int nm_uiview_upload_extension_error = 2131427459;
        public static final int nm_uiview_upload_size_error = 2131427460;
        public static final int push_close = 2131427471;
        public static final int push_run = 2131427472;
        public static final int status_bar_notification_info_overflow = 2131427499;
    }

    public static final class layout {
        public static final int nm_confirm_dialog_no_titlebar = 2131296302;
        public static final int nm_network_error = 2131296313;
        public static final int nm_promotion_view = 2131296319;
        public static final int nm_push_custom_notification_folded_view = 2131296320;
        public static final int nm_push_custom_notification_unfolded_image_view = 2131296321;
        public static final int nm_push_custom_notification_unfolded_text_view = 2131296322;
        public static final int notification_action = 2131296325;
        public static final int notification_action_tombstone = 2131296326;
        public static final int notification_media_action = 2131296327;
        public static final int notification_media_cancel_action = 2131296328;
        public static final int notification_template_big_media = 2131296329;
        public static final int notification_template_big_media_custom = 2131296330;
        public static final int notification_template_big_media_narrow = 2131296331;
        public static final int notification_template_big_media_narrow_custom = 2131296332;
        public static final int notification_template_custom_big = 2131296333;
        public static final int notification_template_icon_group = 2131296334;
        public static final int notification_template_lines_media = 2131296335;
        public static final int notification_template_media = 2131296336;
        public static final int notification_template_media_custom = 2131296337;
        public static final int notification_template_part_chronometer = 2131296338;
        public static final int notification_template_part_time = 2131296339;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int google_play_services_version = 2131230724;
        public static final int status_bar_notification_info_maxnum = 2131230725;
    }

    public static final class id {
        public static final int action0 = 2131165190;
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int adjust_height = 2131165211;
        public static final int adjust_width = 2131165212;
        public static final int async = 2131165217;
        public static final int auto = 2131165218;
        public static final int blocking = 2131165221;
        public static final int cancel_action = 2131165227;
        public static final int chronometer = 2131165231;
        public static final int dark = 2131165249;
        public static final int dialog_left_button = 2131165253;
        public static final int dialog_message_text = 2131165254;
        public static final int dialog_right_button = 2131165255;
        public static final int end_padder = 2131165261;
        public static final int forever = 2131165264;
        public static final int icon = 2131165268;
        public static final int icon_group = 2131165269;
        public static final int icon_only = 2131165270;
        public static final int info = 2131165273;
        public static final int italic = 2131165275;
        public static final int light = 2131165278;
        public static final int line1 = 2131165279;
        public static final int line3 = 2131165280;
        public static final int media_actions = 2131165293;
        public static final int none = 2131165506;
        public static final int normal = 2131165507;
        public static final int notification_background = 2131165509;
        public static final int notification_main_column = 2131165510;
        public static final int notification_main_column_container = 2131165511;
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
        public static final int nm_push_content = 2131165467;
        public static final int nm_push_content_image = 2131165468;
        public static final int nm_push_content_layout = 2131165469;
        public static final int nm_push_custom_notification = 2131165470;
        public static final int nm_push_icon_image = 2131165471;
        public static final int nm_push_time = 2131165472;
        public static final int nm_push_title = 2131165473;
        public static final int right_icon = 2131165526;
        public static final int right_side = 2131165527;
        public static final int standard = 2131165555;
        public static final int status_bar_latest_event_content = 2131165557;
        public static final int tag_transition_group = 2131165561;
        public static final int text = 2131165562;
        public static final int text2 = 2131165563;
        public static final int time = 2131165567;
        public static final int title = 2131165569;
        public static final int wide = 2131165578;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131099765;
        public static final int common_google_signin_btn_icon_dark = 2131099766;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099767;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099768;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131099769;
        public static final int common_google_signin_btn_icon_disabled = 2131099770;
        public static final int common_google_signin_btn_icon_light = 2131099771;
        public static final int common_google_signin_btn_icon_light_focused = 2131099772;
        public static final int common_google_signin_btn_icon_light_normal = 2131099773;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131099774;
        public static final int common_google_signin_btn_text_dark = 2131099775;
        public static final int common_google_signin_btn_text_dark_focused = 2131099776;
        public static final int common_google_signin_btn_text_dark_normal = 2131099777;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131099778;
        public static final int common_google_signin_btn_text_disabled = 2131099779;
        public static final int common_google_signin_btn_text_light = 2131099780;
        public static final int common_google_signin_btn_text_light_focused = 2131099781;
        public static final int common_google_signin_btn_text_light_normal = 2131099782;
        public static final int common_google_signin_btn_text_light_normal_background = 2131099783;
        public static final int googleg_disabled_color_18 = 2131099785;
        public static final int googleg_standard_color_18 = 2131099786;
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
        public static final int notification_action_background = 2131100017;
        public static final int notification_bg = 2131100018;
        public static final int notification_bg_low = 2131100019;
        public static final int notification_bg_low_normal = 2131100020;
        public static final int notification_bg_low_pressed = 2131100021;
        public static final int notification_bg_normal = 2131100022;
        public static final int notification_bg_normal_pressed = 2131100023;
        public static final int notification_icon_background = 2131100024;
        public static final int notification_template_icon_bg = 2131100025;
        public static final int notification_template_icon_low_bg = 2131100026;
        public static final int notification_tile_bg = 2131100027;
        public static final int notify_panel_notification_icon_bg = 2131100028;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034205;
        public static final int compat_button_inset_vertical_material = 2131034206;
        public static final int compat_button_padding_horizontal_material = 2131034207;
        public static final int compat_button_padding_vertical_material = 2131034208;
        public static final int compat_control_corner_material = 2131034209;
        public static final int notification_action_icon_size = 2131034287;
        public static final int notification_action_text_size = 2131034288;
        public static final int notification_big_circle_margin = 2131034289;
        public static final int notification_content_margin_start = 2131034290;
        public static final int notification_large_icon_height = 2131034291;
        public static final int notification_large_icon_width = 2131034292;
        public static final int notification_main_column_padding_top = 2131034293;
        public static final int notification_media_narrow_margin = 2131034294;
        public static final int notification_right_icon_size = 2131034295;
        public static final int notification_right_side_padding_top = 2131034296;
        public static final int notification_small_icon_background_padding = 2131034297;
        public static final int notification_small_icon_size_as_large = 2131034298;
        public static final int notification_subtext_size = 2131034299;
        public static final int notification_top_pad = 2131034300;
        public static final int notification_top_pad_large_text = 2131034301;
        public static final int uiview_gnb_height = 2131034310;
        public static final int uiview_gnb_left_button_width = 2131034311;
        public static final int uiview_gnb_right_button_width = 2131034312;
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
        public static final int common_google_signin_btn_tint = 2130968649;
        public static final int notification_action_color_filter = 2130968671;
        public static final int notification_icon_bg_color = 2130968672;
        public static final int notification_material_background_media_default_color = 2130968673;
        public static final int primary_text_default_material_dark = 2130968678;
        public static final int ripple_material_light = 2130968683;
        public static final int secondary_text_default_material_dark = 2130968684;
        public static final int secondary_text_default_material_light = 2130968685;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;
    }

    public static final class attr {
        public static final int buttonSize = 2130837570;
        public static final int circleCrop = 2130837583;
        public static final int colorScheme = 2130837598;
        public static final int font = 2130837644;
        public static final int fontProviderAuthority = 2130837646;
        public static final int fontProviderCerts = 2130837647;
        public static final int fontProviderFetchStrategy = 2130837648;
        public static final int fontProviderFetchTimeout = 2130837649;
        public static final int fontProviderPackage = 2130837650;
        public static final int fontProviderQuery = 2130837651;
        public static final int fontStyle = 2130837652;
        public static final int fontWeight = 2130837653;
        public static final int imageAspectRatio = 2130837664;
        public static final int imageAspectRatioAdjust = 2130837665;
        public static final int scopeUris = 2130837712;
    }
}
