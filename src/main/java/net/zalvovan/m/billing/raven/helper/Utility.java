package net.zalvovan.m.billing.raven.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Random;

import net.zalvovan.m.billing.raven.ext.NativeProxy;
import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONObject;

public class Utility {
	private static final String TAG = "Utility";
	private static final Random random = new Random();

	private static String adid = "";
	private static boolean isAdidRequested = false;

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Reads the Google advertising id once, on a background thread, when Google Play services'
	 * identifier library is in the app; without it the id stays "".
	 */
	public static void initADID(final Context context) {
		synchronized (Utility.class) {
			if (isAdidRequested)
				return;
			isAdidRequested = true;
		}

		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
					Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, appContext);
					Method getId = info.getClass().getMethod("getId");
					String id = (String) getId.invoke(info);
					if (id != null)
						adid = id;
				} catch (Throwable e) {
					IAP.logIAP(TAG, "advertising id unavailable : " + e);
				}
			}
		}).start();
	}

	public static String getADID() {
		return adid;
	}

	/** A string meta-data value of the application's manifest entry, null when absent. */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null)
				return String.valueOf(info.metaData.get(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isDevZone() {
		return "dev".equalsIgnoreCase(IAP.getZone());
	}

	/** A random positive number of the given count of digits (first digit not 0). */
	public static long generateTransactionId(int digits) {
		long low = 1;
		for (int i = 1; i < digits; i++)
			low *= 10;
		return low + (long) (random.nextDouble() * (low * 9));
	}

	/** True unless the SDK is driven from Unity, whose scripts come in through NativeProxy. */
	public static boolean isAndroidNative() {
		return NativeProxy.checkInstance() == null;
	}

	public static void setActivityBackgroundColor(Activity activity, int color) {
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
	}

	public static String mapToJsonString(Map<String, String> map) {
		return new JSONObject(map).toString();
	}
}
