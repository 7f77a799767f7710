/*
 * Hosts a WebView that shows the server login page and captures the login result from cookies.
 * onCreate builds the login URL from the session's loginUrl plus locale, game code, tracking ID,
 * device key and Android ID. When a navigation starts toward loginUrl plus "/catchLogin", the
 * cookies for that URL are stored as channel ID, channel token and persistent token, and the
 * activity finishes with RESULT_OK. A layout listener on the decor view also leaves fullscreen
 * while the soft keyboard is up and restores it afterwards, so the page can resize above the
 * keyboard.
 */
package com.zalvovan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.everynetmarble.EveryZalvovanDataManager;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.Locale;

public class LoginActivity extends Activity
{
	private final String TAG = LoginActivity.class.getName();
	/**
	 * Path appended to loginUrl; reaching it marks a finished login.
	 */
	private final String completeUrl = "/catchLogin";
	/**
	 * Set by onReceivedError and cleared by onPageStarted, so onPageFinished shows the error view
	 * only when the current load failed.
	 */
	private boolean isError = false;

	private String loginUrl;
	private View errorView;
	private View progress;
	private WebView webView;
	private TextView title;

	/**
	 * Reads the WebView cookies for the completion URL and stores the values the rest of the SDK
	 * uses. A null cookie string means nothing is saved, and the activity still finishes with
	 * RESULT_OK.
	 */
	private void getChannelInfo(String url)
	{
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String cookies = cookieManager.getCookie(url);

		Log.v(TAG, "cookies exist : " + (cookies != null));
		if (cookies == null)
		{
			return;
		}

		// Every pair after the first keeps a leading space, such as " UserNumber", so the checks
		// below use contains rather than equals.
		String[] tokens = cookies.split(";");

		for (String token : tokens)
		{
			// Only the first "=" separates name from value, so a value may itself contain "=".
			// Pairs with no "=" or an empty value are skipped.
			String[] values = token.split("=", 2);
			
			if (values.length > 1 && !values[1].isEmpty())
			{
				String key = values[0];
			
				// Branches are tried in order, so a key that contains more than one of these names
				// is handled only by the first match.
				if (key.contains("UserNumber"))
				{
					String channelID = values[1];
					Log.v(TAG, "channelID : " + channelID);
					ChannelDataManager.setConnectedChannelID(getApplicationContext(), "EveryZalvovan", channelID);
				}
				else if (key.contains("PublicToken"))
				{
					Log.v(TAG, "channelToken received");
					ChannelDataManager.setChannelToken(getApplicationContext(), "EveryZalvovan", values[1]);
				}
				else if (key.contains("PersistentToken"))
				{
					String PersistentToken = values[1];
					Log.v(TAG, "PersistentToken received");
					EveryZalvovanDataManager.setPersistentToken(getApplicationContext(), PersistentToken);
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUi()
	{
		setContentView(Utils.getLayoutId(getApplicationContext(), "nm_login_activity"));

		errorView = findViewById(Utils.getViewId(getApplicationContext(), "nm_sign_activity_error"));
		progress = findViewById(Utils.getViewId(getApplicationContext(), "nm_sign_activity_progress_bar"));

		webView = (WebView)findViewById(Utils.getViewId(getApplicationContext(), "nm_sign_activity_webview"));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setNeedInitialFocus(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSaveFormData(false);

		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				Log.v(TAG, "onPageStarted " + url);
				isError = false;
				
				// Both sides have their scheme removed, so an http page and an https page with the
				// same host and path both count as the completion page.
				if (url.contains(getUrlWithoutProtocol(loginUrl + completeUrl)))
				{
					// Cookies are saved before the result is set and the activity finishes, so the
					// caller can read them once it sees RESULT_OK.
					getChannelInfo(url);
					LoginActivity.this.setResult(Activity.RESULT_OK);
					LoginActivity.this.finish();
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				Log.v(TAG, "onPageFinished " + url);

				String t = view.getTitle();
				title.setText(t);

				if (isError)
				{
					webView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
				else
				{
					webView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.v(TAG, "shouldOverrideUrlLoading " + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				Log.v(TAG, "onReceivedError " + failingUrl);
				isError = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				Log.v(TAG, "onJsAlert "+message);

				// When the activity is finishing, no dialog is shown, and cancelling at once means
				// the page never waits on a dialog that never appears.
				if (isFinishing())
				{
					Log.w(TAG, "onJsAlert. activity is finishing");
					result.cancel();
					return true;
				}

				// Returning true means the app owns the dialog, and the JsResult must then be
				// confirmed or cancelled; ok confirms, and a back-key cancel cancels.
				new AlertDialog.Builder(LoginActivity.this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog)
					{
						result.cancel();
					}
				}).create().show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
			{
				Log.v(TAG, "onJsConfirm "+message);

				if (isFinishing())
				{
					Log.w(TAG, "onJsConfirm. activity is finishing");
					result.cancel();
					return true;
				}

				new AlertDialog.Builder(LoginActivity.this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog)
					{
						result.cancel();
					}
				}).create().show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// The bar is hidden only once loading reaches 100 and is shown again for every
				// lower value.
				if (100 <= newProgress)
				{
					progress.setVisibility(View.GONE);
				}
				else
				{
					progress.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		title = (TextView)findViewById(Utils.getViewId(getApplicationContext(), "nm_base_header_title"));

		((Button)findViewById(Utils.getViewId(getApplicationContext(), "nm_base_header_backpress_button"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (webView.canGoBack())
				{
					webView.goBack();
				}
				else
				{
					finish();
				}
			}
		});

		((Button)findViewById(Utils.getViewId(getApplicationContext(), "nm_base_header_refresh_button"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				webView.reload();
			}
		});
	}

	/**
	 * Leaves fullscreen and switches to resize mode, so the WebView shrinks above the keyboard
	 * instead of lying under it.
	 */
	private void keyboradOn()
	{
		Window window = getWindow();
		if (window == null)
		{
			Log.e(TAG, "window is null");
			return;
		}

		// A flag change lays the window out again (and calls the layout listener), so it is changed only when it differs.
		if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	private void keyboardOff()
	{
		Window window = getWindow();
		if (window == null)
		{
			Log.e(TAG, "window is null");
			return;
		}

		if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
		{
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Enters fullscreen and attaches the listener that moves between keyboard and fullscreen
	 * modes. It does nothing when Configuration.IS_CLEAR_FULLSCREEN is false.
	 */
	private void calculateSize()
	{
		if (Configuration.IS_CLEAR_FULLSCREEN == false)
		{
			Log.e(TAG, "Configuration.IS_CLEAR_FULLSCREEN is changed : false");
			return;
		}

		Window window = getWindow();
		if (window == null)
		{
			Log.e(TAG, "window is null");
			return;
		}

		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final View decorView = window.getDecorView();

		if (decorView == null)
		{
			Log.e(TAG, "decordView is null");
			return;
		}

		ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
		if (viewTreeObserver == null)
		{
			Log.e(TAG, "decordView is null");
			return;
		}

		ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);

				int rootViewHight = decorView.getRootView().getHeight();
				// Height of the screen area below the visible frame, which is mostly the keyboard.
				int viewHeight = rootViewHight - rect.bottom;

				final double visibilityThreshold = 0.15; // approximately 15%
				// For example, with a 2000 px root and a visible bottom of 1500, 500 exceeds 300,
				// which is 15 percent, so the keyboard counts as open; with a bottom of 1900, 100
				// is below 300, so it counts as closed.
				if (viewHeight > rootViewHight * visibilityThreshold)
				{
					keyboradOn();
				}
				else
				{
					keyboardOff();
				}
			}
		};

		try
		{
			viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		calculateSize();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which setUi calls, or Android
		// rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		calculateSize();
		setUi();

		SessionImpl session = SessionImpl.getInstance();
		// Read before loadUrl, because onPageStarted compares every URL against loginUrl plus
		// completeUrl.
		loginUrl = session.getUrl("loginUrl");
	
		CookieManager cookieManager = CookieManager.getInstance();
	
		// This cookie is only logged; the stored values are read later in getChannelInfo.
		String cookies = cookieManager.getCookie(loginUrl);
		Log.v(TAG, "cookie exists : " + (cookies != null));

		StringBuffer sb = new StringBuffer();
		sb.append(loginUrl).append("/login?");
		sb.append("locale=").append(Locale.getDefault().toString()).append("&");
		sb.append("gameCode=").append(Configuration.getGameCode()).append("&");
		sb.append("trackingId=").append(session.getTrackingID()).append("&");
		sb.append("encryptedDeviceKey=").append(session.getDeviceKey()).append("&");
		sb.append("nmDeviceKey=").append(Utils.getAndroidID(getApplicationContext()));
		webView.loadUrl(sb.toString());
	}

	@Override
	public void onBackPressed()
	{
		// Back first walks the WebView history and closes the activity only when that history is
		// empty, just like the header back button.
		if (webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	private String getUrlWithoutProtocol(String url)
	{
		String noProtocolUrl;
		noProtocolUrl = url;
		if (null == url)
		{
			return null;
		}
		int index = url.indexOf(':');
		if (-1 != index)
		{
			noProtocolUrl = url.substring(index);
		}
		return noProtocolUrl;
	}
}
