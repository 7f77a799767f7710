/*
 * Wires the Adjust attribution SDK into the app. Init reads the app token from manifest meta-data,
 * picks production or sandbox from Gateway.NativeCheckReal, and starts the SDK with the launching
 * intent's data URI. Any exception in Init sets the shared mIsException flag; after that the
 * lifecycle forwarders and both TrackEvent overloads return without touching Adjust, so Init has
 * to run before any of them. Events are built and sent on the UI thread through Gateway.UiThread.
 */
package kr.co.seltetro.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

public class AdjustSDK {
	/**
	 * Set only by a failed Init and never cleared, so tracking stays off for the rest of the
	 * process.
	 */
	static boolean mIsException;

	public static void Init() {
		try {
			ApplicationInfo app = Gateway.GetMainActivity().getPackageManager().
					getApplicationInfo(Gateway.GetPackageName(), PackageManager.GET_META_DATA);
			
			Bundle bundle = app.metaData;
			String token = bundle.getString("com.adjust.sdk.AppToken");
			
			String env = null;
			if(Gateway.NativeCheckReal())
			{
				env = AdjustConfig.ENVIRONMENT_PRODUCTION;
			}else {
				env = AdjustConfig.ENVIRONMENT_SANDBOX;
			}
			AdjustConfig config = new AdjustConfig(Gateway.GetMainActivity(), token, env);
			
			Adjust.onCreate(config);
			Adjust.appWillOpenUrl(Gateway.GetMainActivity().getIntent().getData());
		} catch (Exception e) {
			mIsException = true;
			Log.e("AdjustSDK", e.getMessage());
		}
	}

	public static void OnResume() {
		if(mIsException) return;
		Adjust.onResume();
	}

	public static void OnPause() {
		if(mIsException) return;
		Adjust.onPause();
	}

	public static void TrackEvent(final String token) {
		if(mIsException) return;
		// An empty token skips tracking, while a null token throws NullPointerException on this
		// check.
		if( !token.isEmpty() ) {
			Gateway.UiThread(new Runnable() {
				@Override
				public void run() {
					Adjust.trackEvent(new AdjustEvent(token));
				}
			});
		}
	}

	public static void TrackEvent(final String token, final float revenue) {
		if(mIsException) return;
		if( !token.isEmpty() ) {
			Gateway.UiThread(new Runnable() {
				@Override
				public void run() {
					AdjustEvent event = new AdjustEvent(token);
					// The currency comes from the "com.adjust.sdk.Currency" meta-data entry. If
					// reading it throws, the error is logged and the event is still sent, just
					// without revenue.
					try {
						ApplicationInfo app = Gateway.GetMainActivity().getPackageManager().
								getApplicationInfo(Gateway.GetPackageName(), PackageManager.GET_META_DATA);

						Bundle bundle = app.metaData;
						String currency = bundle.getString("com.adjust.sdk.Currency");
						event.setRevenue(revenue, currency);
					} catch (Exception e) {
						Log.e("AdjustSDK", e.getMessage());
					}

					Adjust.trackEvent(event);
				}
			});
		}
	}
}
