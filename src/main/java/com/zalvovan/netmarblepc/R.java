package com.zalvovan.netmarblepc;

public final class R {
  public static final class attr {
    /** <p>Must be a string value, using '\\;' to escape characters such as
	''' or '\\'.
	
	<p>May be a reference to another resource, in the form
	"<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>".
	@attr description
	@attr ref com.zalvovan.netmarblepc.R.styleable#AdsAttrs_adSize
	*/
    public static final int adSize=0x7f020022;
    /** <p>Must be a string value, using '\\;' to escape characters such as
	''' or '\\'.
	
	<p>May be a reference to another resource, in the form
	"<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>".
	@attr description
	@attr ref com.zalvovan.netmarblepc.R.styleable#AdsAttrs_adSizes
	*/
    public static final int adSizes=0x7f020023;
    /** <p>Must be a string value, using '\\;' to escape characters such as
	''' or '\\'.
	
	<p>May be a reference to another resource, in the form
	"<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>".
	@attr description
	@attr ref com.zalvovan.netmarblepc.R.styleable#AdsAttrs_adUnitId
	*/
    public static final int adUnitId=0x7f020024;
    /** <p>May be a reference to another resource, in the form
	"<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>".
	@attr description
	@attr ref com.zalvovan.netmarblepc.R.styleable#SignInButton_buttonSize
	*/
    public static final int buttonSize=0x7f020042;
    /** <p>May be a reference to another resource, in the form
	"<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>".
	@attr description
	@attr ref com.zalvovan.netmarblepc.R.styleable#LoadingImageView_circleCrop
	*/
    public static final int circleCrop=0x7f02004f;
    /** <p>May be a reference to another resource, in the form
	"<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>".
	@attr description
	@attr ref com.zalvovan.netmarblepc.R.styleable#SignInButton_colorScheme
	*/
    public static final int colorScheme=0x7f02005e;
    /** <p>May be a reference to another resource, in the form
	"<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>".
	@attr description
	@attr ref com.zalvovan.netmarblepc.R.styleable#LoadingImageView_imageAspectRatio
	*/
    public static final int imageAspectRatio=0x7f0200a0;
    /** <p>May be a reference to another resource, in the form
	"<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>".
	@attr description
	@attr ref com.zalvovan.netmarblepc.R.styleable#LoadingImageView_imageAspectRatioAdjust
	*/
    public static final int imageAspectRatioAdjust=0x7f0200a1;
    /** <p>May be a reference to another resource, in the form
	"<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>".
	@attr description
	@attr ref com.zalvovan.netmarblepc.R.styleable#SignInButton_scopeUris
	*/
    public static final int scopeUris=0x7f0200d0;
  };
  public static final class color {
    public static final int common_google_signin_btn_text_dark=0x7f04003f;
    public static final int common_google_signin_btn_text_dark_default=0x7f040040;
    public static final int common_google_signin_btn_text_dark_disabled=0x7f040041;
    public static final int common_google_signin_btn_text_dark_focused=0x7f040042;
    public static final int common_google_signin_btn_text_dark_pressed=0x7f040043;
    public static final int common_google_signin_btn_text_light=0x7f040044;
    public static final int common_google_signin_btn_text_light_default=0x7f040045;
    public static final int common_google_signin_btn_text_light_disabled=0x7f040046;
    public static final int common_google_signin_btn_text_light_focused=0x7f040047;
    public static final int common_google_signin_btn_text_light_pressed=0x7f040048;
  };
  public static final class dimen {
    public static final int nm_zalvovan_pc_gnb_button_height=0x7f05009c;
    public static final int nm_zalvovan_pc_gnb_button_width=0x7f05009d;
    public static final int nm_zalvovan_pc_gnb_height=0x7f05009e;
    public static final int uiview_gnb_height=0x7f0500c6;
    public static final int uiview_gnb_left_button_width=0x7f0500c7;
    public static final int uiview_gnb_right_button_width=0x7f0500c8;
  };
  public static final class drawable {
    /** Button UI */
    public static final int common_full_open_on_phone=0x7f060075;
    public static final int common_google_signin_btn_icon_dark=0x7f060076;
    public static final int common_google_signin_btn_icon_dark_focused=0x7f060077;
    public static final int common_google_signin_btn_icon_dark_normal=0x7f060078;
    public static final int common_google_signin_btn_icon_light=0x7f06007b;
    public static final int common_google_signin_btn_icon_light_focused=0x7f06007c;
    public static final int common_google_signin_btn_icon_light_normal=0x7f06007d;
    public static final int common_google_signin_btn_text_dark=0x7f06007f;
    public static final int common_google_signin_btn_text_dark_focused=0x7f060080;
    public static final int common_google_signin_btn_text_dark_normal=0x7f060081;
    public static final int common_google_signin_btn_text_light=0x7f060084;
    public static final int common_google_signin_btn_text_light_focused=0x7f060085;
    public static final int common_google_signin_btn_text_light_normal=0x7f060086;
    public static final int ic_plusone_medium_off_client=0x7f06008b;
    public static final int ic_plusone_small_off_client=0x7f06008c;
    public static final int ic_plusone_standard_off_client=0x7f06008d;
    public static final int ic_plusone_tall_off_client=0x7f06008e;
    public static final int nm_dialog_background=0x7f0600fe;
    public static final int nm_dialog_left_button=0x7f0600ff;
    public static final int nm_dialog_right_button=0x7f060100;
    public static final int nm_zalvovan_pc_back_button=0x7f060122;
    public static final int nm_zalvovan_pc_close_button=0x7f060123;
    /** Networ error UI */
    public static final int nm_network_error_character=0x7f060124;
    /** Web View progressbar */
    public static final int nm_progress=0x7f060140;
    public static final int nm_promotion_checkbox=0x7f060141;
    public static final int nm_promotion_checkbox_checked=0x7f060142;
    public static final int nm_promotion_checkbox_drawable=0x7f060143;
    public static final int nm_promotion_close_button=0x7f060144;
    public static final int nm_promotion_close_button_drawable=0x7f060145;
    public static final int nm_promotion_close_button_pressed=0x7f060146;
    public static final int nm_promotion_progressbar=0x7f060147;
    public static final int nm_promotion_progressbar_1=0x7f060148;
    public static final int nm_promotion_progressbar_2=0x7f060149;
    public static final int nm_promotion_progressbar_3=0x7f06014a;
    public static final int nm_promotion_progressbar_4=0x7f06014b;
    public static final int nm_promotion_title_background=0x7f06014c;
  };
  public static final class id {
    public static final int adjust_height=0x7f07001b;
    public static final int adjust_width=0x7f07001c;
    public static final int auto=0x7f070022;
    /** Signin button style */
    public static final int dark=0x7f070041;
    public static final int dialog_left_button=0x7f070045;
    public static final int dialog_message_text=0x7f070046;
    public static final int dialog_right_button=0x7f070047;
    public static final int icon_only=0x7f070056;
    public static final int light=0x7f07005e;
    /** WebView UI */
    public static final int nm_zalvovan_pc_stroke_view=0x7f0700dc;
    public static final int nm_zalvovan_pc_view_close=0x7f0700dd;
    public static final int nm_zalvovan_pc_view_error_layout=0x7f0700de;
    public static final int nm_zalvovan_pc_view_progressbar=0x7f0700df;
    public static final int nm_zalvovan_pc_view_title=0x7f0700e0;
    public static final int nm_zalvovan_pc_view_webview=0x7f0700e1;
    public static final int nm_promotion_bottom_layout=0x7f0700f6;
    public static final int nm_promotion_checkbox=0x7f0700f7;
    public static final int nm_promotion_closebutton=0x7f0700f8;
    public static final int nm_promotion_error_layout=0x7f0700f9;
    public static final int nm_promotion_framelayout=0x7f0700fa;
    public static final int nm_promotion_imageview_layout=0x7f0700fb;
    public static final int nm_promotion_layout=0x7f0700fc;
    public static final int nm_promotion_link_webview_framelayout=0x7f0700fd;
    public static final int nm_promotion_loading=0x7f0700fe;
    public static final int nm_promotion_scrollview=0x7f0700ff;
    public static final int nm_promotion_textview=0x7f070100;
    public static final int nm_push_content=0x7f07011b;
    public static final int nm_push_content_image=0x7f07011c;
    public static final int nm_push_content_layout=0x7f07011d;
    public static final int nm_push_custom_notification=0x7f07011e;
    public static final int nm_push_icon_image=0x7f07011f;
    public static final int nm_push_time=0x7f070120;
    public static final int nm_push_title=0x7f070121;
    public static final int none=0x7f070142;
    public static final int standard=0x7f070173;
    public static final int wide=0x7f07018a;
  };
  public static final class integer {
    public static final int google_play_services_version=0x7f080004;
  };
  public static final class layout {
    public static final int nm_confirm_dialog_no_titlebar=0x7f09002e;
    public static final int nm_zalvovan_pc_view=0x7f090038;
    /** Network error UI */
    public static final int nm_network_error=0x7f090039;
    /** Promotion UI */
    public static final int nm_promotion_view=0x7f09003f;
    public static final int nm_push_custom_notification_folded_view=0x7f090040;
    public static final int nm_push_custom_notification_unfolded_image_view=0x7f090041;
    public static final int nm_push_custom_notification_unfolded_text_view=0x7f090042;
  };
  public static final class string {
    public static final int common_google_play_services_enable_button=0x7f0b003c;
    public static final int common_google_play_services_enable_text=0x7f0b003d;
    public static final int common_google_play_services_enable_title=0x7f0b003e;
    public static final int common_google_play_services_install_button=0x7f0b003f;
    public static final int common_google_play_services_install_title=0x7f0b0041;
    public static final int common_google_play_services_notification_ticker=0x7f0b0043;
    public static final int common_google_play_services_unknown_issue=0x7f0b0044;
    public static final int common_google_play_services_unsupported_text=0x7f0b0045;
    public static final int common_google_play_services_update_button=0x7f0b0046;
    public static final int common_google_play_services_update_text=0x7f0b0047;
    public static final int common_google_play_services_update_title=0x7f0b0048;
    public static final int common_google_play_services_updating_text=0x7f0b0049;
    public static final int common_google_play_services_wear_update_text=0x7f0b004a;
    public static final int common_open_on_phone=0x7f0b004b;
    public static final int common_signin_button_text=0x7f0b004c;
    public static final int common_signin_button_text_long=0x7f0b004d;
    public static final int nm_account_permission_denied=0x7f0b0061;
    public static final int nm_account_permission_rationale=0x7f0b0062;
    public static final int nm_failed_to_purchase=0x7f0b006c;
    public static final int nm_promotion_not_show_today=0x7f0b0070;
    public static final int nm_promotion_unexpected_error=0x7f0b0071;
    public static final int nm_uiview_download_game_cancle=0x7f0b007b;
    public static final int nm_uiview_download_game_confirm=0x7f0b007c;
    public static final int nm_uiview_download_game_desc=0x7f0b007d;
    public static final int nm_uiview_network_error=0x7f0b007e;
    public static final int nm_uiview_ok=0x7f0b007f;
    public static final int nm_uiview_start_game_cancle=0x7f0b0080;
    public static final int nm_uiview_start_game_confirm=0x7f0b0081;
    public static final int nm_uiview_start_game_desc=0x7f0b0082;
    public static final int push_close=0x7f0b008f;
    public static final int push_run=0x7f0b0090;
  };
  public static final class style {
    public static final int Theme_IAPTheme=0x7f0c012a;
  };
  public static final class styleable {
    /**  Attributes for the AdView 
	@attr description
	
	<p>This symbol is the offset where the {@link com.zalvovan.netmarblepc.R.attr#adSize}
	attribute's value can be found in the {@link #AdsAttrs} array.
	
	@attr name com.zalvovan.netmarblepc:adSize
	*/
    public static final int AdsAttrs_adSize=0;
    /**  Must be a string value like AdView.BANNER_AD_SIZE or AdView.SMART_BANNER,
	 or to define one custom ad size.
	@attr description
	
	<p>This symbol is the offset where the {@link com.zalvovan.netmarblepc.R.attr#adSizes}
	attribute's value can be found in the {@link #AdsAttrs} array.
	
	@attr name com.zalvovan.netmarblepc:adSizes
	*/
    public static final int AdsAttrs_adSizes=1;
    /** 
	@attr description
	
	<p>This symbol is the offset where the {@link com.zalvovan.netmarblepc.R.attr#adUnitId}
	attribute's value can be found in the {@link #AdsAttrs} array.
	
	@attr name com.zalvovan.netmarblepc:adUnitId
	*/
    public static final int AdsAttrs_adUnitId=2;
    /** 
	@attr description
	
	<p>This symbol is the offset where the {@link com.zalvovan.netmarblepc.R.attr#circleCrop}
	attribute's value can be found in the {@link #LoadingImageView} array.
	
	@attr name com.zalvovan.netmarblepc:circleCrop
	*/
    public static final int LoadingImageView_circleCrop=0;
    /** 
	@attr description
	
	<p>This symbol is the offset where the {@link com.zalvovan.netmarblepc.R.attr#imageAspectRatio}
	attribute's value can be found in the {@link #LoadingImageView} array.
	
	@attr name com.zalvovan.netmarblepc:imageAspectRatio
	*/
    public static final int LoadingImageView_imageAspectRatio=1;
    /** 
	@attr description
	
	<p>This symbol is the offset where the {@link com.zalvovan.netmarblepc.R.attr#imageAspectRatioAdjust}
	attribute's value can be found in the {@link #LoadingImageView} array.
	
	@attr name com.zalvovan.netmarblepc:imageAspectRatioAdjust
	*/
    public static final int LoadingImageView_imageAspectRatioAdjust=2;
    /** 
	@attr description
	
	<p>This symbol is the offset where the {@link com.zalvovan.netmarblepc.R.attr#buttonSize}
	attribute's value can be found in the {@link #SignInButton} array.
	
	@attr name com.zalvovan.netmarblepc:buttonSize
	*/
    public static final int SignInButton_buttonSize=0;
    /** 
	@attr description
	
	<p>This symbol is the offset where the {@link com.zalvovan.netmarblepc.R.attr#colorScheme}
	attribute's value can be found in the {@link #SignInButton} array.
	
	@attr name com.zalvovan.netmarblepc:colorScheme
	*/
    public static final int SignInButton_colorScheme=1;
    /** 
	@attr description
	
	<p>This symbol is the offset where the {@link com.zalvovan.netmarblepc.R.attr#scopeUris}
	attribute's value can be found in the {@link #SignInButton} array.
	
	@attr name com.zalvovan.netmarblepc:scopeUris
	*/
    public static final int SignInButton_scopeUris=2;
    /**  Attributes for the AdView 
@attr ref com.zalvovan.netmarblepc.R.styleable#AdsAttrs_adSize
@attr ref com.zalvovan.netmarblepc.R.styleable#AdsAttrs_adSizes
@attr ref com.zalvovan.netmarblepc.R.styleable#AdsAttrs_adUnitId
	*/
    public static final int[] AdsAttrs={
      0x7f020022, 0x7f020023, 0x7f020024
    };
    /**  Attributes for the LoadingImageView 
@attr ref com.zalvovan.netmarblepc.R.styleable#LoadingImageView_circleCrop
@attr ref com.zalvovan.netmarblepc.R.styleable#LoadingImageView_imageAspectRatio
@attr ref com.zalvovan.netmarblepc.R.styleable#LoadingImageView_imageAspectRatioAdjust
	*/
    public static final int[] LoadingImageView={
      0x7f02004f, 0x7f0200a0, 0x7f0200a1
    };
    /**  Attributes for the SignInButton 
@attr ref com.zalvovan.netmarblepc.R.styleable#SignInButton_buttonSize
@attr ref com.zalvovan.netmarblepc.R.styleable#SignInButton_colorScheme
@attr ref com.zalvovan.netmarblepc.R.styleable#SignInButton_scopeUris
	*/
    public static final int[] SignInButton={
      0x7f020042, 0x7f02005e, 0x7f0200d0
    };
  };
}
