/*
 * Passes push-notification requests from native code to the SDK's Push API and reports the results
 * back through native callbacks. Each J-prefixed entry point posts its work through
 * N2ZalvovanSCommon.runOnUiThread, and Gson parses any JSON string argument into the typed value
 * the Push call needs. Results arrive either in one of the public static listener fields or, for
 * the allow switches, in an inline listener. That listener posts again through
 * runOnRenderingThread, serializes the Result and any extra data to JSON, and calls the matching
 * native method with the success flag, the JSON and its length. Scheduling or cancelling a local
 * notification reports nothing back.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovan.Push;
import com.zalvovan.Result;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class N2ZalvovanSPush {
	
	/**
	 * Plain holder whose public fields Gson would serialize under the keys result and isUse.
	 */
	static public class N2GetUsePushNotification {
		public Result result;
		public boolean isUse;
	}
	
	/**
	 * Lets the Result and the SDK's list of per-type use settings go to native code as one JSON
	 * object, with the keys result and usePushList. mGetUsePushNotificationListListener fills it.
	 */
	static public class N2GetUsePushNotificationList {
		public Result result;
		public List<Push.UsePush> usePushList;
	}

	
	/**
	 * The recipients arrive as a JSON array string: Gson turns ["a","b"] into a two-element
	 * List<String> before the send. Parsing happens inside the posted runnable, so a malformed
	 * string fails there and not in the caller. The outcome returns through
	 * mSendPushNotificationListener.
	 */
	static public void JsendPushNotification(String payload, final String to)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Gson gson = new Gson();
				Type type = new TypeToken<List<String>>(){}.getType();
				List<String> toList = gson.fromJson(to, type);
				
				Push.sendPushNotification(payload, toList, mSendPushNotificationListener);
			}
		});		
	}
	
	/**
	 * Same send as the string overload, except that the caller supplies the List and nothing is
	 * parsed.
	 */
	static public void JsendPushNotification(final String payload, final List<String> to)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Push.sendPushNotification(payload, to, mSendPushNotificationListener);
			}
		});					
	}

	/**
	 * The answer comes back through mGetUsePushNotificationListListener and then
	 * nativeGetUsePushNotificationList.
	 */
	static public void JgetUseLocalPushNotificationList()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Push.getUseLocalPushNotificationList(mGetUsePushNotificationListListener);	
			}
		});
	}
	
	/**
	 * Switches local notifications of one pushType on or off. mSetUsePushNotificationListener
	 * reports the Result.
	 */
	static public void JsetUseLocalNotification(final boolean isNotification, final int pushType)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Push.setUseLocalPushNotification(isNotification, pushType, mSetUsePushNotificationListener);	
			}
		});
	}
	
	/**
	 * Schedules a local notification delaySeconds ahead under pushID, the same id that
	 * JcancelPushNotification takes. customParamJson becomes a Map with Object values, so Gson
	 * yields numbers as Double: {"n":3} gives n = 3.0.
	 */
	static public void JsetLocalNotification(final int delaySeconds, final String msg, final int pushID, final String soundFileName, 
			final String customParamJson)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>(){}.getType();
				Map<String, Object> customParam = gson.fromJson(customParamJson, type);
				
				Push.setLocalNotification(delaySeconds, msg, pushID, soundFileName, customParam);	
			}
		});		
	}
	
	static public void JcancelPushNotification(final int pushID)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Push.cancelLocalNotification(pushID);
			}
		});		
	}
	
	/**
	 * Each of the three switches maps to true only when it equals ON. OFF, and also a null value,
	 * map to false.
	 */
	static public void JgetAllowPushNotification()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Push.getAllowPushNotification(new Push.GetAllowPushNotificationListener() {
					
					@Override
					public void onGet(final Result result, final Push.AllowPushNotification notice,
										final Push.AllowPushNotification game, final Push.AllowPushNotification night) {
						
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
							@Override
							public void run() {
								Gson gson = new Gson();
								String jsonResult = gson.toJson(result);
								nativeGetAllowPushNotification(result.isSuccess(), jsonResult.toString(), jsonResult.toString().length(),
										(notice == Push.AllowPushNotification.ON) ? true : false,
										(game == Push.AllowPushNotification.ON) ? true : false,
										(night == Push.AllowPushNotification.ON) ? true : false);
							}
						});
						
					}
				});
			}
		});		
	}
	
	/**
	 * Mirror of the read mapping: for notice, game and night, true sends ON and false sends OFF.
	 */
	static public void JsetAllowPushNotification(final boolean isNotice, final boolean isGame, final boolean isNight)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Push.setAllowPushNotification((isNotice == true) ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF,
						(isGame == true) ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF,
						(isNight == true) ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF,
						mSetAllowPushNotificationListener);
			}
		});			
	}
	
	//==================================================================================================================================
	//NATIVE
	//==================================================================================================================================
	static native public void nativeSendPushNotification(boolean isSuccess, String json, int length);
	/**
	 * Each callback receives the success flag, the JSON text and that text's length in chars, for
	 * example 2 for "{}".
	 */
	static native public void nativeGetUsePushNotificationList(boolean isSuccess, String json, int length);
	static native public void nativeSetUsePushNotification(boolean isSuccess, String json, int length);
	static native public void nativeSetAllowPushNotification(boolean isSuccess, String json, int length);
	static native public void nativeGetAllowPushNotification(boolean isSuccess, String json, int length, boolean isNotice, boolean isGame, boolean isNight);
	
	
	
	
	/**
	 * Both send overloads share this single instance. The parameter is copied into a final local
	 * so that the inner Runnable can capture it.
	 */
	public static Push.SendPushNotificationListener mSendPushNotificationListener = new Push.SendPushNotificationListener() {
		
		@Override
		public void onSend(Result result) {
			
			final Result readonly = result;
			
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					Gson gson = new Gson();
					String jsonResult = gson.toJson(readonly);
					nativeSendPushNotification(readonly.isSuccess(), jsonResult.toString(), jsonResult.toString().length());
				}								
			});
		}
	};
	
	/**
	 * Wraps the Result and the list in one N2GetUsePushNotificationList so they serialize
	 * together. The success flag still comes from the Result alone.
	 */
	public static Push.GetUsePushNotificationListListener mGetUsePushNotificationListListener = new Push.GetUsePushNotificationListListener() {
		
		@Override
		public void onGet(final Result result, final List<Push.UsePush> usePushList) {
			
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					N2GetUsePushNotificationList getUsePushList = new N2GetUsePushNotificationList();
					getUsePushList.result = result;
					getUsePushList.usePushList = usePushList;
					
					Gson gson = new Gson();
					String jsonResult = gson.toJson(getUsePushList);
					nativeGetUsePushNotificationList(result.isSuccess(), jsonResult.toString(), jsonResult.toString().length());
				}								
			});
		}
	};
	
	public static Push.SetUsePushNotificationListener mSetUsePushNotificationListener = new Push.SetUsePushNotificationListener() {
		
		@Override
		public void onSet(final Result result) {
			
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					Gson gson = new Gson();
					String jsonResult = gson.toJson(result);
					nativeSetUsePushNotification(result.isSuccess(), jsonResult.toString(), jsonResult.toString().length());
				}
			});		
		}
	};

	public static Push.SetAllowPushNotificationListener mSetAllowPushNotificationListener = new Push.SetAllowPushNotificationListener() {
		
		@Override
		public void onSet(final Result result) {

			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					Gson gson = new Gson();
					String jsonResult = gson.toJson(result);
					nativeSetAllowPushNotification(result.isSuccess(), jsonResult.toString(), jsonResult.toString().length());
				}		
			});
		}
	};
}
