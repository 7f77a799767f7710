/*
 * Lazily created singleton that holds a context and the device's default NfcAdapter for the NFC
 * classes. init() must run first. Until then both fields are null, so isSupportedNFC() returns
 * false, and enableNFC() fails inside its catch and does nothing.
 */
package kr.co.seltetro.ShortRangeCommunications.nfc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;

public class N2NFCManager {

	private static kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCManager mInstance = null;
	
	private Context mContext = null;
	
	private NfcAdapter mNfcAdapter = null;

	private N2NFCManager() {

	}
	
	public static kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCManager getInstance() {
		if (mInstance == null) {
			mInstance = new kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCManager();
		}
		
		return mInstance;
	}
	
	public void init(Context context) {
		if (context == null)
			return;
		
		mContext = context;
		
		try {
			// A SecurityException leaves the adapter null, which isSupportedNFC() then reports as
			// unsupported.
			mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
		} catch (SecurityException e) {
			mNfcAdapter = null;
		}
	}
	
	
	public boolean isSupportedNFC() {
		
		if (mContext == null) {
			return false;
		}
		
		if (mNfcAdapter == null) {
			return false;
		}
		
		boolean result = false;
		
		// Both conditions must hold: API 14 or later and the NFC system feature.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
			result = true;
		}
		
		return result;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void enableNFC() {
		try {
			// The NFC settings action exists from API 16; older releases fall back to the general
			// wireless settings screen.
			if (Build.VERSION.SDK_INT >= 16) {
				Intent intent=new Intent(Settings.ACTION_NFC_SETTINGS);
				mContext.startActivity(intent);
	        } else {
	        	Intent intent=new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	    		mContext.startActivity(intent);
	        }
		} catch (Exception e) {}
	}
	
	public NfcAdapter getNfcAdapter() {
		return mNfcAdapter;
	}
	
}
