/*
 * Shows a full-screen dialog that loads a terms page and a personal-information page into two
 * WebViews, each with its own agree and cancel toggle buttons. Each layout pass, on create and on
 * configuration change, re-inflates the layout and re-runs the init steps in a fixed order. A
 * timer for each non-empty URL reloads its page every ten seconds until the shared WebViewClient
 * marks that page finished. Every toggle calls checkAllAgree, which records consent through
 * TosDataManager, passes location agreements on to TosNetwork when a URL is available, and
 * dismisses the dialog. onStop cancels the timers.
 */
package com.zalvovan.uiview.tos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovan.Log;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TermsOfServiceDialog extends ZalvovanDialog {
	private static final String TAG = TermsOfServiceDialog.class.getName();

	/**
	 * These tags let the single shared webViewClient tell which WebView raised a callback.
	 */
	private final String TERMS_WEBVIEW_TAG = "TERMS_WEBVIEW_TAG";
	private final String PERSONAL_WEBVIEW_TAG = "PERSONAL_WEBVIEW_TAG";

	private Activity activity;
	private String termsURL;
	private String personalURL;
	/**
	 * Compared against TermsOfService.TERMS_OF_SERVICE and TermsOfService.LOCATION_INFO; it picks
	 * the title, whether the cancel buttons show, and what checkAllAgree stores.
	 */
	private int location;
	private TextView titleTextView;

	private WebView termsWebView;
	private WebView personalWebView;

	private FrameLayout termsAgreeButtonLayout; // Accept
	private ImageView termsAgreeCheckImageView;
	private TextView termsAgreeTextView;

	private FrameLayout termsAgreeCancelButtonLayout; // cancel

	private ImageView termsAgreeCancelCheckImageView;
	private TextView termsAgreeCancelTextView;
	private FrameLayout personalAgreeButtonLayout;

	private ImageView personalAgreecheckImageView;
	private TextView personalAgreeTextView;

	private FrameLayout personalAgreeCancelButtonLayout; // cancel

	private ImageView personalAgreeCancelcheckImageView;
	private TextView personalAgreeCancelTextView;

	/**
	 * Set to true in pairs by checkAllAgree just before dismiss(); nothing here resets them to
	 * false.
	 */
	public boolean isSelectedTermsOfService;
	public boolean isSelectedPersonal;
	public boolean isSelectedTermsOfServiceCancel;
	public boolean isSelectedPersonalCancel;

	private LinearLayout tosAgreeLayout;
	private LinearLayout termsAgreeLayout;
	private LinearLayout personalAgreeLayout;
	private LinearLayout tosAgreeTotalLayout;

	private ProgressBar termsProgressBar;
	private ProgressBar personalProgressBar;

	/**
	 * Written by onPageFinished on the UI thread and read by the timer tasks on their timer
	 * threads; once a flag is true, the next tick stops that page's retry timer.
	 */
	private boolean finishTermsWebViewLoad;
	private boolean finishPersonalWebViewLoad;

	private Timer termsTimer;
	private Timer personalTimer;

	/**
	 * Captured from the host activity's decor view, so onWindowFocusChanged can reapply the same
	 * system UI flags to the dialog window.
	 */
	private int systemUiVisibility;

	private final int TERMS_OF_SERVICE_TOAST_TIME = Toast.LENGTH_LONG;

	public TermsOfServiceDialog(Activity activity, String termsOfServiceURL, String personalURL, int location) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.activity = activity;
		this.termsURL = termsOfServiceURL;
		this.personalURL = personalURL;
		this.location = location;

		// getSystemUiVisibility needs Honeycomb or later; on older platforms the field stays 0 and
		// is never applied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.systemUiVisibility = this.activity.getWindow().getDecorView().getSystemUiVisibility();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adjustLayout();
	}

	@Override
	public void onConfigurationChanged() {
		super.onConfigurationChanged();
		adjustLayout();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the activity's captured flags each time the dialog window regains focus.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().getDecorView().setSystemUiVisibility(this.systemUiVisibility);
		}
	}

	@Override
	protected void onStop() {
		// Timers are cancelled before super.onStop, so no retry task keeps reloading pages once
		// the dialog has stopped.
		cancelTimers();
		super.onStop();
	}

	/**
	 * Order matters: setContentView must come before every findViewById. initButtonLayout must run
	 * before initButton, which sets a background on termsAgreeButtonLayout, and before initLayout,
	 * which selects buttons. initTimer must run before initWebView schedules tasks on the timers.
	 * A rebuild inflates fresh views, so earlier button selections are not carried over.
	 */
	private void adjustLayout() {
		setContentView(Utils.getResourceId(this.activity.getApplicationContext(), "layout", "nm_tos"));
		initTimer();
		initTitleTextView();
		initButtonLayout();
		initButton();
		initLayout();
		initProgressBar();
		initWebView();
	}

	/**
	 * Cancels any timers from an earlier layout pass, then creates a timer only for a non-empty
	 * URL; a null timer later means that page gets no retries.
	 */
	private void initTimer() {
		cancelTimers();
		if (!TextUtils.isEmpty(this.termsURL)) {
			termsTimer = new Timer();
		}
		if (!TextUtils.isEmpty(this.personalURL)) {
			personalTimer = new Timer();
		}
	}

	/**
	 * Reads each field into a local before cancelling it, and leaves both fields null; a second
	 * call finds both null and does nothing.
	 */
	private void cancelTimers() {
		Timer t = termsTimer;
		if (null != t) {
			t.cancel();
		}
		termsTimer = null;
		t = personalTimer;
		if (null != t) {
			t.cancel();
		}
		personalTimer = null;
	}

	private void initLayout() {
		tosAgreeTotalLayout = (LinearLayout) findViewById(Utils.getViewId(this.activity.getApplicationContext(), "nm_tos_agree_total_layout"));
		tosAgreeLayout = (LinearLayout) findViewById(Utils.getViewId(this.activity.getApplicationContext(), "nm_tos_agree_layout"));
		termsAgreeLayout = (LinearLayout) findViewById(Utils.getViewId(this.activity.getApplicationContext(), "nm_tos_terms_layout"));
		personalAgreeLayout = (LinearLayout) findViewById(Utils.getViewId(this.activity.getApplicationContext(), "nm_tos_personal_layout"));

    /* URL 이 없을 때 레이아웃이 보이으로 나올 시 레이아웃 변경 */
		if (true == TextUtils.isEmpty(this.termsURL)) {
			// A missing page counts as already agreed and already cancelled: its section is hidden
			// and both of its buttons are preselected, so checkAllAgree waits only on the other
			// page. For example, with an empty personalURL, one tap on the terms agree button
			// completes consent.
			termsAgreeLayout.setVisibility(View.GONE);
			termsAgreeButtonLayout.setSelected(true);
			termsTimer = null;
			termsAgreeCancelButtonLayout.setSelected(true);
		}

		if (true == TextUtils.isEmpty(this.personalURL)) {
			personalAgreeLayout.setVisibility(View.GONE);
			personalAgreeButtonLayout.setSelected(true);
			personalTimer = null;
			personalAgreeCancelButtonLayout.setSelected(true);
		}

		// Outside the location case the cancel buttons are hidden but marked selected.
		// checkAllAgree's cancel branch also requires LOCATION_INFO, so in these cases the dialog
		// is dismissed only through agreement.
		if (TermsOfService.LOCATION_INFO != this.location) {
			termsAgreeCancelButtonLayout.setVisibility(View.GONE);
			termsAgreeCancelButtonLayout.setSelected(true);

			personalAgreeCancelButtonLayout.setVisibility(View.GONE);
			personalAgreeCancelButtonLayout.setSelected(true);
		}

		// With only the terms section left, the weight sum becomes 1.0. A 50-pixel padding goes on
		// the top and bottom in portrait, or on the left and right in landscape.
		if (true == TextUtils.isEmpty(this.personalURL)) {
			tosAgreeLayout.setWeightSum((float) 1.0);
			tosAgreeLayout.setGravity(Gravity.NO_GRAVITY);

			if (this.activity.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				tosAgreeTotalLayout.setPadding(0, 50, 0, 50);
			} else {
				tosAgreeTotalLayout.setPadding(50, 0, 50, 0);
			}
		}
	}

	/**
	 * Tolerates null because initProgressBar only logs a warning when a progress bar is absent
	 * from the layout.
	 */
	private void setTermsProgressBar(int visibility) {
		if (null == termsProgressBar) {
			Log.w(TAG, "termsProgressBar is null");
			return;
		}
		termsProgressBar.setVisibility(visibility);
	}

	private void setPersonalProgressBar(int visibility) {
		if (null == personalProgressBar) {
			Log.w(TAG, "personalProgressBar is null");
			return;
		}
		personalProgressBar.setVisibility(visibility);
	}

	private void initProgressBar() {
		termsProgressBar = (ProgressBar) findViewById(Utils.getViewId(this.activity.getApplicationContext(),
				"nm_tos_terms_progressbar"));
		if (null == termsProgressBar) {
			Log.w(TAG, "nm_tos_view_progressbar is not found. nm_tos.xml is modified?");
		}

		personalProgressBar = (ProgressBar) findViewById(Utils.getViewId(this.activity.getApplicationContext(),
				"nm_tos_personal_progressbar"));
		if (null == personalProgressBar) {
			Log.w(TAG, "nm_tos_view_progressbar is not found. nm_tos.xml is modified?");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		termsWebView = (WebView) findViewById(Utils.getViewId(this.activity.getApplicationContext(),
				"nm_tos_terms_webview"));
		// Unlike a missing progress bar, which is only logged, a missing WebView aborts the layout
		// pass with an Error.
		if (null == termsWebView) {
			throw new Error("nm_tos_terms_webview is not found. nm_tos.xml is modified?");
		}

		termsWebView.getSettings().setJavaScriptEnabled(true);
		termsWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		termsWebView.getSettings().setSupportMultipleWindows(true);

		termsWebView.setTag(TERMS_WEBVIEW_TAG);
		termsWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		termsWebView.setWebViewClient(webViewClient);
		termsWebView.setWebChromeClient(webChromeClient);
		// loadUrl also runs when the URL is empty; initLayout has already hidden that section.
		termsWebView.loadUrl(this.termsURL);

		// termsTimer is null here when termsURL is empty, so that page is never retried.
		if (null != termsTimer) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// This runs on the Timer thread, so the reload is posted to the UI thread with
					// runOnUiThread, since WebView calls belong on the UI thread. Once the page
					// has finished, the task cancels and clears its own timer.
					if (false == finishTermsWebViewLoad) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								termsWebView.loadUrl(termsURL);
							}
						});
					} else {
						if (null != termsTimer) {
							termsTimer.cancel();
							termsTimer = null;
						}
					}
				}
			};
			// The first check runs after 10000 ms and later checks every 10000 ms. A page not
			// finished by 10 s is reloaded, and reloads repeat every 10 s until a check finds
			// finishTermsWebViewLoad true.
			termsTimer.schedule(task, 10000, 10000);
		}

		personalWebView = (WebView) findViewById(Utils.getViewId(this.activity.getApplicationContext(),
				"nm_tos_personal_webview"));
		if (null == personalWebView) {
			throw new Error("nm_tos_personal_webview is not found. nm_tos.xml is modified?");
		}

		personalWebView.getSettings().setJavaScriptEnabled(true);
		personalWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		personalWebView.getSettings().setSupportMultipleWindows(true);

		personalWebView.setTag(PERSONAL_WEBVIEW_TAG);
		personalWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		personalWebView.setWebViewClient(webViewClient);
		personalWebView.setWebChromeClient(webChromeClient);
		personalWebView.loadUrl(this.personalURL);

		// Same retry scheme as the terms page, keyed on finishPersonalWebViewLoad and
		// personalTimer.
		if (null != personalTimer) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (false == finishPersonalWebViewLoad) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								personalWebView.loadUrl(personalURL);
							}
						});
					} else {
						if (null != personalTimer) {
							personalTimer.cancel();
							personalTimer = null;
						}
					}
				}
			};
			personalTimer.schedule(task, 10000, 10000);
		}
	}

	/**
	 * Shared by both WebViews; any view whose tag is not the terms tag is treated as the personal
	 * one.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (view.getTag().equals(TERMS_WEBVIEW_TAG)) {
				setTermsProgressBar(View.VISIBLE);
			} else { /** PERSONAL_WEBVIEW_TAG */
				setPersonalProgressBar(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			if (webView.getTag().equals(TERMS_WEBVIEW_TAG)) {
				setTermsProgressBar(View.GONE);
				// Setting this flag is what stops the terms retry timer at its next tick.
				finishTermsWebViewLoad = true;
			} else { /** PERSONAL_WEBVIEW_TAG */
				setPersonalProgressBar(View.GONE);
				finishPersonalWebViewLoad = true;
			}
			super.onPageFinished(webView, url);
		}
	};

	/**
	 * Installed on both WebViews with no callbacks overridden.
	 */
	WebChromeClient webChromeClient = new WebChromeClient() {};

	private void initTitleTextView() {
		titleTextView = (TextView) findViewById(Utils.getViewId(this.activity.getApplicationContext(), "nm_tos_title"));
		if (null == titleTextView) {
			Log.w(TAG, "nm_termsOfService_view_title is not found. nm_tos_view.xml is modified?");
			return;
		}

		// Only the location case gets the location-specific title string; every other location
		// value falls back to the default title.
		int resId = 0;
		if (TermsOfService.LOCATION_INFO == this.location) {
			resId = Utils.getResourceId(
					this.activity.getApplicationContext(), "string", "nm_terms_of_service_lbs_title");
		} else { /** default */
			resId = Utils.getResourceId(
					this.activity.getApplicationContext(), "string", "nm_terms_of_service_title");
		}

		String title = this.activity.getApplicationContext().getResources().getString(resId);
		titleTextView.setText(title);
	}

	private void initButtonLayout() {
		termsAgreeButtonLayout = (FrameLayout) findViewById(Utils.getViewId(
			this.activity.getApplicationContext(), "nm_tos_terms_button_layout"));
		personalAgreeButtonLayout = (FrameLayout) findViewById(Utils.getViewId(
			this.activity.getApplicationContext(), "nm_tos_personal_button_layout"));

		termsAgreeCancelButtonLayout = (FrameLayout) findViewById(Utils.getViewId(
				this.activity.getApplicationContext(), "nm_tos_terms_cancel_button_layout"));
		personalAgreeCancelButtonLayout = (FrameLayout) findViewById(Utils.getViewId(
				this.activity.getApplicationContext(), "nm_tos_personal_cancel_button_layout"));

		// All four listeners follow one pattern. The layout's selected state toggles, the check
		// image switches between nm_tos_agree_check when unselected and nm_tos_agree_check_pressed
		// when selected, and checkAllAgree re-evaluates. checkAllAgree reads the layouts' selected
		// state, not the images.
		termsAgreeButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "termsAgreeButtonLayout click");
				if (true == termsAgreeButtonLayout.isSelected()) {
					int resId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
					termsAgreeCheckImageView.setBackgroundResource(resId);
					termsAgreeButtonLayout.setSelected(false);
				} else {
					int resId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
					termsAgreeCheckImageView.setBackgroundResource(resId);
					termsAgreeButtonLayout.setSelected(true);
				}
				checkAllAgree();
			}
		});

		termsAgreeCancelButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (true == termsAgreeCancelButtonLayout.isSelected()) {
					int resId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
					termsAgreeCancelCheckImageView.setBackgroundResource(resId);
					termsAgreeCancelButtonLayout.setSelected(false);
				} else {
					int resId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
					termsAgreeCancelCheckImageView.setBackgroundResource(resId);
					termsAgreeCancelButtonLayout.setSelected(true);
				}
				checkAllAgree();
			}
		});


		personalAgreeButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (true == personalAgreeButtonLayout.isSelected()) {
					int resId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
					personalAgreecheckImageView.setBackgroundResource(resId);
					personalAgreeButtonLayout.setSelected(false);
				} else {
					int resId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
					personalAgreecheckImageView.setBackgroundResource(resId);
					personalAgreeButtonLayout.setSelected(true);
				}
				checkAllAgree();
			}
		});

		personalAgreeCancelButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (true == personalAgreeCancelButtonLayout.isSelected()) {
					int resId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
					personalAgreeCancelcheckImageView.setBackgroundResource(resId);
					personalAgreeCancelButtonLayout.setSelected(false);
				} else {
					int resId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
					personalAgreeCancelcheckImageView.setBackgroundResource(resId);
					personalAgreeCancelButtonLayout.setSelected(true);
				}
				checkAllAgree();
			}
		});
	}

	private void initButton() {
		termsAgreeCheckImageView = (ImageView) findViewById(Utils.getViewId(
				this.activity.getApplicationContext(), "nm_tos_terms_imageview"));
		personalAgreecheckImageView = (ImageView) findViewById(Utils.getViewId(
				this.activity.getApplicationContext(), "nm_tos_personal_imageview"));

		termsAgreeCancelCheckImageView = (ImageView) findViewById(Utils.getViewId(
				this.activity.getApplicationContext(), "nm_tos_terms_cancel_imageview"));
		personalAgreeCancelcheckImageView = (ImageView) findViewById(Utils.getViewId(
				this.activity.getApplicationContext(), "nm_tos_personal_cancel_imageview"));

		termsAgreeTextView = (TextView) findViewById(Utils.getViewId(
				this.activity.getApplicationContext(), "nm_tos_terms_textview"));
		int resId = Utils.getResourceId(this.activity.getApplicationContext(), "string", "nm_terms_of_service_accept");
		String yesBtnText = this.activity.getApplicationContext().getResources().getString(resId);
		termsAgreeTextView.setText(yesBtnText);

		termsAgreeCancelTextView = (TextView) findViewById(Utils.getViewId(
				this.activity.getApplicationContext(), "nm_tos_terms_cancel_textview"));
		int resIdCancel = Utils.getResourceId(this.activity.getApplicationContext(), "string", "nm_terms_of_service_cancel");
		String noBtnText = this.activity.getApplicationContext().getResources().getString(resIdCancel);
		termsAgreeCancelTextView.setText(noBtnText);

		personalAgreeTextView = (TextView) findViewById(Utils.getViewId(
				this.activity.getApplicationContext(), "nm_tos_personal_textview"));
		personalAgreeTextView.setText(yesBtnText);
		personalAgreeCancelTextView = (TextView) findViewById(Utils.getViewId(
				this.activity.getApplicationContext(), "nm_tos_personal_cancel_textview"));

		// In the location case the terms agree button starts with the pressed-style background and
		// black text.
		if (TermsOfService.LOCATION_INFO == this.location) {
			int pressResId = Utils.getResourceId(this.activity, "drawable", "nm_tos_agree_pressed");
			termsAgreeButtonLayout.setBackgroundResource(pressResId);
			termsAgreeTextView.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Agreement wins over cancellation: when both agree layouts are selected the dialog is
	 * dismissed as accepted, whatever the cancel layouts show. The cancel path applies only in the
	 * location case and only when both cancel layouts are selected. For example, in the location
	 * case with an empty personalURL, the personal buttons are preselected, so a tap on terms
	 * agree alone accepts and a tap on terms cancel alone cancels.
	 */
	private void checkAllAgree() {
		if (true == termsAgreeButtonLayout.isSelected() && true == personalAgreeButtonLayout.isSelected()) {
			isSelectedTermsOfService = true;
			isSelectedPersonal = true;

			if (TermsOfService.TERMS_OF_SERVICE == this.location) {
				// Stored as a per-player flag in default shared preferences through
				// TosDataManager.
				TosDataManager.setAgreeTermsOfServicePermission(this.activity, SessionImpl.getInstance().getPlayerID());
			} else if (TermsOfService.LOCATION_INFO == this.location) {
				TosDataManager.setLocalLBSAgreement(this.activity, SessionImpl.getInstance().getPlayerID());
				// The local location flag is always saved; the server call is made only when the
				// session supplies an agreementUrl.
				String agreementUrl = SessionImpl.getInstance().getUrl("agreementUrl");
				if (null != agreementUrl) {
					Log.i(TAG, "agreementUrl : " + agreementUrl);
					TosNetwork.registerLBSAgreement(agreementUrl,
							SessionImpl.getInstance().getPlayerID(),
							ConfigurationImpl.getInstance().getGameCode(),
							SessionImpl.getInstance().getGameToken());
				} else {
					Log.i(TAG, "agreementUrl is null");
				}
			}

			// Only in the terms case with country code "KR", a long toast shows the app's label
			// and today's date (from getCurrentTime) in a fixed message.
			if ((TermsOfService.TERMS_OF_SERVICE == this.location)
					&& (SessionImpl.getInstance().getCountryCode().equals("KR"))) {
				int appLabelName = this.activity.getApplicationInfo().labelRes;
				String gameName = this.activity.getString(appLabelName);
				String msg = "[ " + gameName + " ] " +
						getCurrentTime() + " 푸시 알림 수신 동의가 처리되었습니다.";
				Toast.makeText(this.activity, msg, TERMS_OF_SERVICE_TOAST_TIME).show();
			}

			dismiss();
		} else if (true == termsAgreeCancelButtonLayout.isSelected() && true == personalAgreeCancelButtonLayout.isSelected()
				&& TermsOfService.LOCATION_INFO == this.location) {
			isSelectedTermsOfServiceCancel = true;
			isSelectedPersonalCancel = true;
			dismiss();
		}
	}

	/**
	 * Formats the current local date with the pattern "yyyy. MM. dd": four-digit year, two-digit
	 * month and two-digit day, separated by ". ".
	 */
	private String getCurrentTime() {
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy. MM. dd");
		String time = sdfNow.format(date);
		return time;
	}
}
