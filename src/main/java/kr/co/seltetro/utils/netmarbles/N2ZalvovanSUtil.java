/*
 * Fetches the time zone and device key from the SDK's Util class and sends game logs through its
 * Log class. Each entry point posts its work through runOnUiThread. The two getters then post
 * again through runOnRenderingThread and pass the string and its length in chars to a native
 * callback. The JnetmarbleSLog overloads differ only in whether the item-type map arrives as JSON
 * or as a Map.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class N2ZalvovanSUtil {

	static public void JgetTimeZone()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String timeZone = com.zalvovan.Util.getTimeZone();

				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						// length() counts UTF-16 chars, not encoded bytes.
						nativeGetTimeZone(timeZone, timeZone.length());
					}
				});
			}
		});
	}

	static public void JgetNMDeviceKey()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String NMDeviceKey = com.zalvovan.Util.getNMDeviceKey();

				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						nativeGetNMDeviceKey(NMDeviceKey, NMDeviceKey.length());
					}
				});
			}
		});
	}

	static public void JnetmarbleSLog(final int kind, final int key, final String buyItemName, final String buyItemType)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>(){}.getType();
				// Object values make Gson return numbers as Double, so {"price":100} gives 100.0.
				// A malformed string throws inside the posted runnable.
				Map<String, Object> buyItemTypeMap = gson.fromJson(buyItemType, type);

				com.zalvovan.Log.sendGameLog(kind, key, buyItemName, buyItemTypeMap);
			}
		});
	}

	static public void JnetmarbleSLog(final int kind, final int key, final String buyItemName, final Map<String, Object> buyItemType)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.zalvovan.Log.sendGameLog(kind, key, buyItemName, buyItemType);
			}
		});
	}


	//==================================================================================================================================
	//NATIVE
	//==================================================================================================================================
	static native public void nativeGetTimeZone(String timeZone, int length);

	static native public void nativeGetNMDeviceKey(String NMDeviceKey, int length);
}
