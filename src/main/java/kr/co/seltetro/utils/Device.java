/*
 * Static device queries: country, language and locale, network state, IP address and total memory,
 * plus helpers for setting the text field and terminating the app through Gateway. Init must run
 * first, because it stores the activity, a copy of the default locale and the WifiManager that the
 * other methods read. The locale is captured once, so later system locale changes are not seen
 * until Init runs again. Two native methods are declared for the native side to implement.
 */
package kr.co.seltetro.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class Device {
	private static Activity mActivity = null;
	private static int keyboardhight = 0;
	private static Locale mLocale;
	private static WifiManager wifiManager; 

	public static void Init(Activity activity)
	{
		Device.mActivity = activity;
		Device.mLocale = ((Locale) Locale.getDefault().clone());
		Device.wifiManager = ((WifiManager)Device.mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)); 
	}

	public static String GetCountryCode()
	{
		String countryCode = null;
		// Prefers the network country ISO from telephony. It falls back to the country of the
		// Init-time locale when there is no telephony service or the code is null or empty.
		TelephonyManager teleMgr = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (teleMgr != null) {
			countryCode = teleMgr.getNetworkCountryIso();
		}
		if(countryCode == null || countryCode.length() == 0)
			countryCode = Device.mLocale.getCountry();
		return countryCode;
	}

	public static String GetDeviceLanguage() { return Device.mLocale.getLanguage(); }

	public static String GetDeviceLocale(){ return Device.mLocale.toString(); }

	/**
	 * Takes a ConnectivityManager TYPE_* constant. Returns true only when that network is
	 * connected or connecting and also available; an unknown type returns false.
	 */
	public static boolean isConnected(int networkType) {
		boolean result = false;
		NetworkInfo networkInfo = null;

		// Wi-Fi reports false while it is disabled.
		if(networkType == ConnectivityManager.TYPE_WIFI && !Device.wifiManager.isWifiEnabled()){
			return result;
		}

		ConnectivityManager connManager = (ConnectivityManager) Device.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);	
		networkInfo = connManager.getNetworkInfo(networkType);
		if(networkInfo == null){
			return false;
		}else if(networkInfo.isConnectedOrConnecting() && networkInfo.isAvailable()) {
			result= true;
		}
		return result;
	}

	public static boolean isWifiConnected() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * True if either a mobile or a WiMAX network is up.
	 */
	public static boolean isMobileConnected(){
		return isConnected(ConnectivityManager.TYPE_MOBILE) 
		|| isConnected(ConnectivityManager.TYPE_WIMAX);
	}

	/**
	 * Reads only the first line of /proc/meminfo, e.g. "MemTotal: 3867520 kB". Removing the
	 * spaces, the label and "kB" leaves "3867520", and dividing by 1024 gives 3776 MB. Returns 0
	 * if the file is missing or unreadable, or if the line does not parse.
	 */
	public static int GetMemoryInfo() {
		StringBuffer sb = new StringBuffer();
		if (new File("/proc/meminfo").exists()) {
			BufferedReader br;
			try {
				br = new BufferedReader(new FileReader(new File("/proc/meminfo")));
				if (br != null) {
					sb.append(br.readLine());
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			}

		}
		String memString = sb.toString();

		memString = memString.replace(" ", "");
		memString = memString.replace("MemTotal:", "");
		memString = memString.replace("kB", "");
		long memInfo = 0;
		try {
			memInfo = Long.parseLong(memString, 10) / 1024L;			
		} catch (NumberFormatException e) {
			return 0;
		}
		return (int)memInfo;			
	}

	/**
	 * Runs on the UI thread: replaces the field's text with imeText and moves the cursor to its
	 * end.
	 */
	public static void RefreshImeFocus(final String imeText) {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				String currentText = imeText;
				android.widget.EditText textfield = Gateway.GetEditText();
				textfield.setText(currentText);
				textfield.setSelection(textfield.getText().length());
			}
		});
	}

	public static void Terminate() {
		Gateway.Terminate();
	}
	
	/**
	 * On Wi-Fi, the WifiManager's integer address is formatted in dotted form. Otherwise every
	 * interface is scanned, and the last non-loopback address found is kept, which may be IPv6.
	 * Returns "" when nothing is found or the enumeration throws.
	 */
	public static String getIP(){
		String ipAddress = "";
		if(isWifiConnected()){
			int  ipValue = Device.wifiManager.getConnectionInfo().getIpAddress();
			ipAddress = Formatter.formatIpAddress(ipValue); 
		}else{
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							ipAddress = inetAddress.getHostAddress().toString();
						}
					}
				}
			} catch (SocketException ex) {
				Log.e("Network", ex.toString());
			}
		}
		return ipAddress;
	}
	
	public native static void NativeKeyboardHight(float keyboardHight); 
	public native static void nativeChangeWifiInfo(int state);
}
