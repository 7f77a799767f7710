/*
 * Shows embedded web views over the main activity, each keyed by a caller-chosen integer id. Each
 * id owns a fill-parent LinearLayout added once to the activity's content, with a WebView inside
 * it. ShowWebView creates or reuses both and positions the view with margins, UpdateWebView loads
 * a URL into it, and CloseWebView detaches the view but keeps both objects for reuse. Every action
 * is posted through Gateway.UiThread, and Init must run first because both maps start as null.
 * Page links either stay in the view, go to the clipboard helper, or are handed to an external
 * activity through UrlLink.
 */
package kr.co.seltetro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;

import kr.co.seltetro.f3render.F3PlatformUtil;

@SuppressLint("UseSparseArrays")
public class Web {

	/**
	 * Entries are never removed, so an id that was closed reuses its layout on the next
	 * ShowWebView.
	 */
	static private HashMap<Integer, LinearLayout> mWebLayout = null;
	static private HashMap<Integer, WebView> mWebView = null;

	static public void Init()
	{
		// Calling Init again replaces both maps, which drops the id mappings of views already
		// shown; those views stay attached to the activity.
		mWebLayout = new HashMap<Integer, LinearLayout>();
		mWebView = new HashMap<Integer, WebView>();
	}

	// 특정 좌표와 사이즈를 가진 WebView를 보여주는 메소드
	static public void ShowWebView(final int id, final int x, final int y, final int width, final int height) {
		Gateway.UiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				LinearLayout webLayout;

				if(mWebLayout.containsKey(id) == true) {
					webLayout = mWebLayout.get(id);
				}
				else
				{
					// The container is added to the activity only once per id, on top of the
					// existing content, so later calls with the same id only reposition.
					webLayout = new LinearLayout(Gateway.GetMainActivity());
					Gateway.GetMainActivity().addContentView(webLayout, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT) );
					mWebLayout.put(id, webLayout);
				}


				WebView webview;
				if(mWebView.containsKey(id) == true) {
					webview = mWebView.get(id);
				}
				else
				{
					// Created once per id, so the settings below are applied only at creation and
					// do not reach views already cached.
					webview = new WebView(Gateway.GetMainActivity());
					webview.setBackgroundColor( Color.TRANSPARENT );
					webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 		// 캐시를 사용하지 않는다.
					webview.getSettings().setAppCacheEnabled(false);					// 애플리케이션 캐시를 지원하지 않는다.
					webview.getSettings().setJavaScriptEnabled(true);					// JS를 사용할 수 있도록 설정한다.
					webview.getSettings().setUseWideViewPort(true);
					// wide 콘텐츠를 로드할 수 있도록 설정한다.

					mWebView.put(id, webview);

				}

				// After CloseWebView the view has no parent and is added back here; without the
				// check, adding a view that already has a parent would throw.
				if (webview.getParent() == null) {
					webLayout.addView(webview);
				}

				// addView has already given the view LinearLayout params, so the cast holds. With
				// x=100, y=50, width=300, height=200, the view is a 300x200 box 100 px from the
				// container's left edge and 50 px from its top.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webview.getLayoutParams();
				params.leftMargin = x;
				params.topMargin = y;
				params.width = width;
				params.height = height;
				webview.setLayoutParams(params);


				webview.setWebViewClient(new WebViewClient(){

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// http and https URLs return false, so the WebView loads them itself. The
						// exception is a URL with view_popup=true anywhere in it, which goes to an
						// external app instead.
						if(url.startsWith("http:") == true ||
								url.startsWith("https:") == true ){

							if(url.matches(".*view_popup=true.*")){
								Web.UrlLink(url);
								return true;
							}
							return(false);
						}
						else if(url.contains("://copy"))
						{
							String CopyString[] = url.split(":");
							try
							{
								F3PlatformUtil.setClipboardString(CopyString[0]);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else{
							// Any other scheme is handed to UrlLink, and the return of true below
							// keeps the WebView from loading it.
							Web.UrlLink(url);
						}

						return true;
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						Log.d("Web", error.toString());
						StringBuilder sb = new StringBuilder();
						// All four known primary errors produce the same text; only an
						// unrecognized code gets the second message.
						switch (error.getPrimaryError()) {
							case SslError.SSL_UNTRUSTED: // 신뢰할 수 없는 CA
								sb.append("This site's authentication certificate cannot be trusted.\n");
								break;
							case SslError.SSL_NOTYETVALID: // 인증서가 아직 유효하지 않음
								sb.append("This site's authentication certificate cannot be trusted.\n");
								break;
							case SslError.SSL_EXPIRED: // 인증서가 만료됨
								sb.append("This site's authentication certificate cannot be trusted.\n");
								break;
							case SslError.SSL_IDMISMATCH: // 호스트 이름이 일치하지 않음
								sb.append("This site's authentication certificate cannot be trusted.\n");
								break;
							default:
								sb.append("There is an error with authentication certificate.\n");
								break;
						}

						// The handler stays pending until the user answers the dialog, which then
						// calls proceed or cancel.
						SslAlertDialog alertDialog = new SslAlertDialog(handler, Gateway.GetMainActivity(), sb.toString());
						alertDialog.show();
					}

				});
				// On touch down and touch up the view takes focus if it lacks it. Returning false
				// lets the WebView still handle the event normally.
				webview.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN :
							case MotionEvent.ACTION_UP :
								if(!v.hasFocus())
									v.requestFocus();
						}
						return false;
					}
				});




			}
		});
	}

	// 웹뷰의 URL을 지정하는 메소드
	static public void UpdateWebView(final int id, final String url)
	{
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView.containsKey(id) == true) {
					// Ids never shown are ignored silently; a detached view still loads the URL,
					// and it appears on the next ShowWebView.
					mWebView.get(id).loadUrl(url);
				}
			}
		});

	}

	// 특정 웹뷰를 닫는 메소드
	static public void CloseWebView(final int id)
	{
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				// Only detaches the view; it keeps its page and stays in both maps.
				if (mWebView.containsKey(id) == true && mWebLayout.containsKey(id) == true) {
					mWebLayout.get(id).removeView(mWebView.get(id));
				}
			}
		});
	}

	// 외부 웹 브라우저를 실행하는 메소드
	static public void UrlLink(final String url)
	{
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				// ACTION_VIEW lets the system choose the handling app; when none exists, the
				// exception is logged and nothing opens.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					Gateway.GetMainActivity().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.d("Web", e.toString());
				}
			}
		});

	}

	/**
	 * Wraps an AlertDialog that settles a pending SSL error: "yes" calls proceed and "no" calls
	 * cancel on the handler.
	 */
	public static class SslAlertDialog {
		private SslErrorHandler handler;
		private AlertDialog dialog;

		public SslAlertDialog(SslErrorHandler handler, Activity activity, String message) {
			this.handler = null;
			dialog = null;
			// If the handler or the activity is null, dialog stays null, and a later show() would
			// throw NullPointerException.
			if (handler == null || activity == null)
				return;

			this.handler = handler;

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message);
			builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					handler.proceed();
				}
			});

			builder.setNegativeButton("no", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});

			dialog = builder.create();
		}

		public void show() {
			dialog.show();
		}
	}


}
