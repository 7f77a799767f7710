package com.zalvovan.everynetmarble;

public final class R {
    public static final class attr {
        /** <p>Must be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         <thead>
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         </thead>
         <tr><td><code>BANNER</code></td><td>0</td><td></td></tr>
         <tr><td><code>FULL_BANNER</code></td><td>1</td><td></td></tr>
         <tr><td><code>LEADERBOARD</code></td><td>2</td><td></td></tr>
         <tr><td><code>SMALL_BANNER</code></td><td>3</td><td></td></tr>
         <tr><td><code>WIDE_SKYSCRAPER</code></td><td>4</td><td></td></tr>
         <tr><td><code>SKYSCRAPER</code></td><td>5</td><td></td></tr>
         <tr><td><code>LARGE_BANNER</code></td><td>6</td><td></td></tr>
         <tr><td><code>MEDIUM_RECTANGLE</code></td><td>7</td><td></td></tr>
         <tr><td><code>SEARCH</code></td><td>8</td><td></td></tr>
         <tr><td><code>SMART_BANNER</code></td><td>9</td><td></td></tr>
         </table>
         */
        public static final int adSize = 0x7f020022;
        public static final int adSizes = 0x7f020023;
        public static final int adUnitId = 0x7f020024;
        /** <p>Must be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         <thead>
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         </thead>
         <tr><td><code>wide</code></td><td>0</td><td>A wide version of the sign-in button.</td></tr>
         <tr><td><code>standard</code></td><td>1</td><td>A standard button size.</td></tr>
         <tr><td><code>icon_only</code></td><td>2</td><td>A button with the icon only.</td></tr>
         </table>
         */
        public static final int buttonSize = 0x7f020042;
        public static final int circleCrop = 0x7f02004f;
        /** <p>Must be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         <thead>
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         </thead>
         <tr><td><code>light</code></td><td>0</td><td>A light button, in which the dark Google logo should be used.</td></tr>
         <tr><td><code>dark</code></td><td>1</td><td>A dark button, in which the light Google logo should be used.</td></tr>
         <tr><td><code>auto</code></td><td>2</td><td>An automatic button, which adapts to the screen background.  The colors will be platform-dependent.</td></tr>
         </table>
         */
        public static final int colorScheme = 0x7f02005e;
        public static final int imageAspectRatio = 0x7f0200a0;
        public static final int imageAspectRatioAdjust = 0x7f0200a1;
        public static final int scopeUris = 0x7f0200d0;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f04003f;
        public static final int common_google_signin_btn_text_dark_default = 0x7f040040;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f040041;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f040042;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f040043;
        public static final int common_google_signin_btn_text_light = 0x7f040044;
        public static final int common_google_signin_btn_text_light_default = 0x7f040045;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f040046;
        public static final int common_google_signin_btn_text_light_focused = 0x7f040047;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f040048;
    }
    public static final class dimen {
        /** Uiview Header(grey area)'s height. 


         This is for ZalvovanSdkUI
         */
        public static final int uiview_gnb_height = 0x7f0500c6;
        /** Uiview left-side-button(the refresh button) width.


         This is for ZalvovanSdkUI
         */
        public static final int uiview_gnb_left_button_width = 0x7f0500c7;
        /** Uiview right-side-button(the completed button) width.


         This is for ZalvovanSdkUI
         */
        public static final int uiview_gnb_right_button_width = 0x7f0500c8;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f060075;
        public static final int common_google_signin_btn_icon_dark = 0x7f060076;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f060077;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f060078;
        public static final int common_google_signin_btn_icon_light = 0x7f06007b;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f06007c;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f06007d;
        public static final int common_google_signin_btn_text_dark = 0x7f06007f;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f060080;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f060081;
        public static final int common_google_signin_btn_text_light = 0x7f060084;
        public static final int common_google_signin_btn_text_light_focused = 0x7f060085;
        public static final int common_google_signin_btn_text_light_normal = 0x7f060086;

        /** A image drawable for the shadow of the Action bar


         This is for ZalvovanSdkUI
         */
        public static final int gnb_bottom_shadow = 0x7f060088;
        public static final int ic_plusone_medium_off_client = 0x7f06008b;
        public static final int ic_plusone_small_off_client = 0x7f06008c;
        public static final int ic_plusone_standard_off_client = 0x7f06008d;
        public static final int ic_plusone_tall_off_client = 0x7f06008e;

        /** 새로고침 UI입니다.


         This is for ZalvovanSdkUI
         */
        public static final int navigation_refresh = 0x7f0600a5;

        /** 새로고침 UI입니다.



         This is for ZalvovanSdkUI
         */
        public static final int navigation_refresh_highlighted = 0x7f0600a6;

        /** 새로고침 UI입니다.



         This is for ZalvovanSdkUI
         */
        public static final int navigation_refresh_normal = 0x7f0600a7;

        /** This View is for 넷마블 로그인 -> 일반 로그인 화면의 뒤로가기 버튼입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_back_button_drawable = 0x7f0600a8;

        /** This View is for 넷마블 로그인 -> 일반 로그인 화면의 뒤로가기 버튼입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_backpressed = 0x7f0600a9;

        /** This View is for 넷마블 로그인 -> 일반 로그인 화면의 뒤로가기 버튼입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_backpressed_pressed = 0x7f0600aa;

        /** This View is for 넷마블 로그인 -> 일반 로그인 화면의 상단 Header(회색 영역)입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_base_header_background = 0x7f0600ab;

        /** A Dialog Background drawable


         This is for ZalvovanSdkUI
         */
        public static final int nm_dialog_background = 0x7f0600fe;
        public static final int nm_dialog_left_button = 0x7f0600ff;
        public static final int nm_dialog_right_button = 0x7f060100;

        /** 네트워크 에러 발생 시, 화면 최상단에 나타나는 캐릭터 이미지입니다.



         This is for ZalvovanSdkUI
         */
        public static final int nm_network_error_character = 0x7f060124;
        public static final int nm_progress = 0x7f060140;

        /** 프로모션 웹뷰에 가려지는 체크박스입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_checkbox = 0x7f060141;
        public static final int nm_promotion_checkbox_checked = 0x7f060142;

        /** 프로모션 웹뷰에 가려지는 체크박스 셀렉터입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_checkbox_drawable = 0x7f060143;

        /** 프로모션 웹뷰 타이틀 우측에 있는 닫기 버튼 뷰입니다. (onTouchMode Drawable)


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_close_button = 0x7f060144;

        /** 프로모션 웹뷰 타이틀 우측에 있는 닫기 버튼 뷰입니다. (onTouchMode Drawable)


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_close_button_drawable = 0x7f060145;

        /** 프로모션 웹뷰 타이틀 우측에 있는 닫기 버튼 뷰입니다. (onTouchMode Drawable)


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_close_button_pressed = 0x7f060146;

        /** Progress Drawable


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_progressbar = 0x7f060147;
        public static final int nm_promotion_progressbar_1 = 0x7f060148;
        public static final int nm_promotion_progressbar_2 = 0x7f060149;
        public static final int nm_promotion_progressbar_3 = 0x7f06014a;
        public static final int nm_promotion_progressbar_4 = 0x7f06014b;
        public static final int nm_promotion_title_background = 0x7f06014c;
    }
    public static final class id {
        /**







         This is for ZalvovanSdkUI
         */
        public static final int adjust_height = 0x7f07001b;

        /**







         This is for ZalvovanSdkUI
         */
        public static final int adjust_width = 0x7f07001c;

        /**







         This is for ZalvovanSdkUI
         */
        public static final int auto = 0x7f070022;

        /**







         This is for ZalvovanSdkUI
         */
        public static final int dark = 0x7f070041;

        /** 로그인 관련 다이얼로그의 왼쪽 버튼입니다. (선택/확인 등)

         init -> State Normal or Pressed or Hover(If Android TV) or Disabled
         Click -> Selected

         This is for ZalvovanSdkUI
         */
        public static final int dialog_left_button = 0x7f070045;

        /** 로그인 관련 다이얼로그의 본문 텍스트입니다.

         Guideline margin left: 20 / Right: 20

         This is for ZalvovanSdkUI
         */
        public static final int dialog_message_text = 0x7f070046;

        /** 로그인 관련 다이얼로그의 오른쪽 버튼입니다.(선택/확인 등)

         init -> State Normal or Pressed or Hover(If Android TV) or Disabled
         Click -> Selected

         This is for ZalvovanSdkUI
         */
        public static final int dialog_right_button = 0x7f070047;

        /** Button only with icon







         This is for ZalvovanSdkUI
         */
        public static final int icon_only = 0x7f070056;

        /**







         This is for ZalvovanSdkUI
         */
        public static final int light = 0x7f07005e;

        /** 전체 화면 중 왼쪽 상단 뒤로가기 버튼입니다.

         init -> State Normal or Pressed or Hover(If Android TV) or Disabled
         Click -> Selected

         This is for ZalvovanSdkUI
         */
        public static final int nm_base_header_backpress_button = 0x7f070074;

        /** 전체 화면 중 오른쪽 상단 새로고침 버튼입니다.



         This is for ZalvovanSdkUI
         */
        public static final int nm_base_header_refresh_button = 0x7f070075;

        /** 전체 화면 중 가운데 위치 하는 타이틀 텍스트입니다.



         This is for ZalvovanSdkUI
         */
        public static final int nm_base_header_title = 0x7f070076;
        public static final int nm_promotion_bottom_layout = 0x7f0700f6;

        /** 프로모션 웹뷰에 가려지는 체크박스입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_checkbox = 0x7f0700f7;

        /** 프로모션 웹뷰 타이틀 우측에 있는 닫기 버튼을 감싸고있는 뷰입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_closebutton = 0x7f0700f8;

        /** 프로모션의 코드별 에러 뷰를 감싸고있는 뷰입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_error_layout = 0x7f0700f9;

        /** 프로모션 웹뷰를 감싸고있는 뷰입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_framelayout = 0x7f0700fa;

        /** 프로모션 웹뷰를 감싸고있는 이미지뷰입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_imageview_layout = 0x7f0700fb;

        /**

         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_layout = 0x7f0700fc;

        /** Intent_URL 을 위한 WebView 루트뷰입니다. 액티비티가 구성되어있습니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_link_webview_framelayout = 0x7f0700fd;
        public static final int nm_promotion_loading = 0x7f0700fe;

        /** 프로모션 Activtiy를 감싸고 있는 스크롤뷰입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_scrollview = 0x7f0700ff;
        public static final int nm_promotion_textview = 0x7f070100;

        /** 로그인을 진행 중인 액티비티의 에러 컨테이너입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_sign_activity_error = 0x7f070128;

        /** 로그인을 진행 중인 액티비티의 헤더 컨테이너입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_sign_activity_head_layout = 0x7f070129;

        /** 로그인을 진행 중인 액티비티의 컨테인너입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_sign_activity_main_layout = 0x7f07012a;

        /** 로그인을 진행 중인 액티비티의 프로그래스바입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_sign_activity_progress_bar = 0x7f07012b;

        /** 로그인을 진행 중인 액티비티의 WebView 입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_sign_activity_webview = 0x7f07012c;

        /**







         This is for ZalvovanSdkUI
         */
        public static final int none = 0x7f070142;

        /** A button with icon and text







         This is for ZalvovanSdkUI
         */
        public static final int standard = 0x7f070173;

        /**






         This is for ZalvovanSdkUI
         */
        public static final int wide = 0x7f07018a;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f080004;
    }
    public static final class layout {
        /** A Minimal Dialog


         This is for ZalvovanSdkUI
         */
        public static final int nm_confirm_dialog_no_titlebar = 0x7f09002e;

        /** This Activity is 넷마블 계정 로그인(WebView)



         This is for ZalvovanSdkUI
         */
        public static final int nm_login_activity = 0x7f090037;

        /** 네트워크 에러 발생 시, 팝업의 타이틀 이미지입니다.



         This is for ZalvovanSdkUI
         */
        public static final int nm_network_error = 0x7f090039;

        /** Progress bar for ZalvovanLogin






         This is for ZalvovanSDKUI
         */
        public static final int nm_progress = 0x7f09003c;

        /** 넷마블 로그인 WebView 에서 사용할 Promotion 액티비티입니다.


         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_view = 0x7f09003f;
    }
    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f0b003c;
        public static final int common_google_play_services_enable_text = 0x7f0b003d;
        public static final int common_google_play_services_enable_title = 0x7f0b003e;
        public static final int common_google_play_services_install_button = 0x7f0b003f;
        public static final int common_google_play_services_install_title = 0x7f0b0041;
        public static final int common_google_play_services_notification_ticker = 0x7f0b0043;
        public static final int common_google_play_services_unknown_issue = 0x7f0b0044;
        public static final int common_google_play_services_unsupported_text = 0x7f0b0045;
        public static final int common_google_play_services_update_button = 0x7f0b0046;
        public static final int common_google_play_services_update_text = 0x7f0b0047;
        public static final int common_google_play_services_update_title = 0x7f0b0048;
        public static final int common_google_play_services_updating_text = 0x7f0b0049;
        public static final int common_google_play_services_wear_update_text = 0x7f0b004a;
        public static final int common_open_on_phone = 0x7f0b004b;
        public static final int common_signin_button_text = 0x7f0b004c;
        public static final int common_signin_button_text_long = 0x7f0b004d;

        /** ZalvovanPermission 에서 권한이 거부되었습니다.
         백버튼 클릭 이벤트를 받으면 표시됩니다.



         This is for ZalvovanPermission
         */
        public static final int nm_account_permission_denied = 0x7f0b0061;

        /** 넷마블SDK 에서 필요한 실행권한에 대한 설명입니다.



         This is for ZalvovanPermission
         */
        public static final int nm_account_permission_rationale = 0x7f0b0062;

        /** When an exception occurs during purchase processing, the text is generally displayed.



         This is for Purchase
         */
        public static final int nm_failed_to_purchase = 0x7f0b006c;

        /** this text is show when promotion is not show.



         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_not_show_today = 0x7f0b0070;

        /** this text is display when promotion result is unexpected error



         This is for ZalvovanSdkUI
         */
        public static final int nm_promotion_unexpected_error = 0x7f0b0071;

        /** A String for false-button in the download-game dialog.



         This is for ZalvovanSdkUI
         */
        public static final int nm_uiview_download_game_cancle = 0x7f0b007b;

        /** A String for ok-button in the download-game dialog.



         This is for ZalvovanSdkUI
         */
        public static final int nm_uiview_download_game_confirm = 0x7f0b007c;

        /** A String for describing to download-game.



         This is for ZalvovanSdkUI
         */
        public static final int nm_uiview_download_game_desc = 0x7f0b007d;

        /** Network Error 발생 시, 팝업 타이틀입니다.



         This is for ZalvovanSdkUI
         */
        public static final int nm_uiview_network_error = 0x7f0b007e;

        /** Confrim Button에 설정되는 기본 텍스트 스트링입니다.



         This is for ZalvovanSdkUI
         */
        public static final int nm_uiview_ok = 0x7f0b007f;

        /** A String for false-button in the start-game dialog.



         This is for ZalvovanSdkUI
         */
        public static final int nm_uiview_start_game_cancle = 0x7f0b0080;

        /** A String for ok-button in the start-game dialog.



         This is for ZalvovanSdkUI
         */
        public static final int nm_uiview_start_game_confirm = 0x7f0b0081;

        /** A String for describing to start-game.



         This is for ZalvovanSdkUI
         */
        public static final int nm_uiview_start_game_desc = 0x7f0b0082;

        /** A String for push-close-button in the push-popup dialog.



         This is for ZalvovanSdkUI
         */
        public static final int push_close = 0x7f0b008f;

        /** A String for push-ok-button in the push-popup dialog.



         This is for ZalvovanSdkUI
         */
        public static final int push_run = 0x7f0b0090;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f0c012a;
    }
    public static final class styleable {
        /** A theme that is applied to the AdsLoadingView



         This is for ads
         */
        public static final int[] AdsAttrs = {
            0x7f020022, 0x7f020023, 0x7f020024
        };
        /**
         <p>This symbol is the offset where the {@link com.zalvovan.everynetmarble.R.attr#adSize}
         attribute's value can be found in the {@link #AdsAttrs} array.


         @attr description
         */
        public static final int AdsAttrs_adSize = 0;
        /**
         <p>This symbol is the offset where the {@link com.zalvovan.everynetmarble.R.attr#adSizes}
         attribute's value can be found in the {@link #AdsAttrs} array.


         @attr description
         */
        public static final int AdsAttrs_adSizes = 1;
        /**
         <p>This symbol is the offset where the {@link com.zalvovan.everynetmarble.R.attr#adUnitId}
         attribute's value can be found in the {@link #AdsAttrs} array.


         */
        public static final int AdsAttrs_adUnitId = 2;
        /** Styles that are applied to the LoadingImageView.



         This is for LoadingImageView
         */
        public static final int[] LoadingImageView = {
            0x7f02004f, 0x7f0200a0, 0x7f0200a1
        };
        /**
         <p>This symbol is the offset where the {@link com.zalvovan.everynetmarble.R.attr#circleCrop}
         attribute's value can be found in the {@link #LoadingImageView} array.


         */
        public static final int LoadingImageView_circleCrop = 0;
        /**
         <p>This symbol is the offset where the {@link com.zalvovan.everynetmarble.R.attr#imageAspectRatio}
         attribute's value can be found in the {@link #LoadingImageView} array.


         @attr description
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        /** The view attributes that we expose to app.


         This is for SignInButton
         */
        public static final int[] SignInButton = {
            0x7f020042, 0x7f02005e, 0x7f0200d0
        };
        /**
         <p>This symbol is the offset where the {@link com.zalvovan.everynetmarble.R.attr#buttonSize}
         attribute's value can be found in the {@link #SignInButton} array.


         @attr description
         */
        public static final int SignInButton_buttonSize = 0;
        /**
         <p>This symbol is the offset where the {@link com.zalvovan.everynetmarble.R.attr#colorScheme}
         attribute's value can be found in the {@link #SignInButton} array.


         @attr description
         */
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
