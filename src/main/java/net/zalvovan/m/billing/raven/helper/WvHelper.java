package net.zalvovan.m.billing.raven.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import net.zalvovan.m.billing.raven.helper.WvHelperListener.WvHelperResponse;

/**
 * The web view of the pay page: loads the page with GET parameters, reports page events to a
 * WvHelperListener and calls the page's JavaScript functions.
 */
public class WvHelper extends WebView {
	private WvHelperListener mListener;

	public WvHelper(Context context) {
		super(context);
	}

	/**
	 * @param useCache whether pages may come from the web view's cache
	 * @param useJavaScript whether the page runs JavaScript (the pay bridge needs it)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void init(Activity activity, WvHelperListener listener, boolean useCache, boolean useJavaScript) {
		mListener = listener;
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(useJavaScript);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mListener.onPaymentFinish(new WvHelperResponse(WvHelperResponse.OK, "page finished"), url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				if (request.isForMainFrame())
					mListener.onPaymentError(new WvHelperResponse(WvHelperResponse.ERROR, String.valueOf(error.getDescription())),
							request.getUrl().toString());
			}
		});
		mListener.onInitialize(new WvHelperResponse(WvHelperResponse.OK, "initialized"), activity.getClass().getName());
	}

	@SuppressLint("JavascriptInterface")
	public void enableJavascriptInterface(Object bridge, String name) {
		addJavascriptInterface(bridge, name);
	}

	public void purchaseWithGetData(String url, Map<String, String> params) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		loadUrl(builder.build().toString());
	}

	/** Calls fn('arg1', 'arg2', ...) in the page; the arguments are passed as string literals. */
	public void execJavaScript(String fn, String... args) {
		StringBuilder script = new StringBuilder(fn).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0)
				script.append(',');
			script.append('\'').append(args[i].replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
					.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")).append('\'');
		}
		evaluateJavascript(script.append(')').toString(), null);
	}
}
