/*
 * Bridges native game code to the Zalvovan Session. Native code calls the static methods, which
 * start Session operations. Each listener packs the outcome into JSON with Gson and returns it
 * through NativeOnResultOneShotTask to NativeOnResult, together with the caller's state. The
 * shared static fields are inherited (mActivity, mGLView, mSession, mConnectOption, mLogin,
 * mZoneReal), and initialize must run first. mSession and mConnectOption become usable only after
 * the constructor's UI-thread runnable has run. connectChannel fills mConnectOption on certain
 * failures, and selectChannelConnectOption then uses those entries. The activity lifecycle methods
 * forward to the session, and the three send methods submit game logs.
 */
package com.zalvovan.N2.ZalvovanS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.zalvovan.Configuration;
import com.zalvovan.GooglePlus;
import com.zalvovan.Result;
import com.zalvovan.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Native-facing wrapper around the Zalvovan Session. Every result goes back through
 * NativeOnResult on the GL thread, always with a non-null domain, message and JSON.
 */
public class ZalvovanS extends ZalvovanSBase 
{
	/**
	 * Holds the single shared instance: initialize replaces it, and getInstance creates it lazily
	 * when it is still null.
	 */
	private static ZalvovanS s_instance;
	/**
	 * Set from the native isRealBuild in the constructor's runnable. It stays false until then, so
	 * LogD writes logs in the meantime.
	 */
	private static boolean s_bRealBuild;
	
	/**
	 * Resets the shared static state and stores the activity and GL view before building the
	 * instance, because the constructor needs the activity. Calling it again drops the earlier
	 * session reference and connect options.
	 */
	public static void initialize(Activity activity, Cocos2dxGLSurfaceView GLView)
	{
		mZoneReal = false;
		mLogin = false;
		mSession = null;
		mConnectOption = null;
		mActivity = activity;
		mGLView = GLView;
		ZalvovanS.s_instance = new ZalvovanS(mActivity);
	}
	
	public static ZalvovanS getInstance()
	{
		if ( ZalvovanS.s_instance == null )
		{
			ZalvovanS.s_instance = new ZalvovanS(mActivity);
		}
		return ZalvovanS.s_instance;
	}
	
	static public void LogD(String strLog)
	{
		if ( ZalvovanS.s_bRealBuild == false )
			Log.d("ZalvovanS.Java", strLog);
	}
	
	/**
	 * The session setup runs inside runOnUiThread, which runs the Runnable at once when called on
	 * the UI thread and otherwise posts it. As a result, mSession and mConnectOption may still be
	 * null when the constructor returns.
	 */
	@SuppressLint("UseSparseArrays")
	ZalvovanS(final Activity activity)
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The native flag is read first because both Configuration.setUseLog and LogD
				// depend on it. The zone comes from the native isZoneReal and is set to "real" or
				// "dev".
				ZalvovanS.s_bRealBuild = ZalvovanS.isRealBuild();	
				Configuration.setZone(ZalvovanS.isZoneReal() ? "real" : "dev");
				Configuration.setUseLog(!ZalvovanS.s_bRealBuild);
				Session.createSession(activity);
				mSession = Session.getInstance();
				mConnectOption = new HashMap<Integer, Session.ChannelConnectOption>();
				GooglePlus.setAddPlusScope(true);
				Log.d("ZalvovanS.Java", "Session.createSession(activity);");
			}
		});
	}
	
	/**
	 * The session receives every activity result first. Then, only when the request code is 59001
	 * or 59002 and the result code is 10001, the Google Plus channel is disconnected and the
	 * outcome is reported to native code with state 4.
	 */
	public void OnActivityResult(int nRequestCode, int nResultCode, Intent intent)
	{
		LogD("ZalvovanS OnActivityResult");
		if ( mSession != null )
			mSession.onActivityResult(nRequestCode, nResultCode, intent);
		
		if ( (nRequestCode == 59001 || nRequestCode == 59002) && nResultCode == 10001 )
		{
			LogD("AchievementManager logout");
			disconnectChannel(4, EChannel.CHANNEL_GOOGLEPLUS.getChannelCode());
		}
	}
	
	public void OnResume()
	{
		LogD("ZalvovanS OnResume");
		// The null checks cover calls that arrive before the constructor's runnable has created
		// the session.
		if ( mSession != null )
			mSession.onResume();
		resumeGooglePlus();
	}
	
	public void OnPause()
	{
		LogD("ZalvovanS OnPause");
		if ( mSession != null )
			mSession.onPause();
	}
	
	public void OnStop()
	{
		LogD("ZalvovanS OnStop");
		if ( mSession != null )
			mSession.onStop();
	}
	
	public void OnDestroy()
	{
		LogD("ZalvovanS OnDestroy");
		if ( mSession != null )
			mSession.onDestroy();
		
	}
	
	/**
	 * A Google API client that exists but is neither connected nor connecting causes a Google Plus
	 * disconnect, reported with the same state 4 that OnActivityResult uses. When there is no
	 * client, nothing happens.
	 */
	public void resumeGooglePlus()
	{
		GoogleApiClient mGoogleApiClient = GooglePlus.getGoogleAPIClient();
		if( mGoogleApiClient != null){
			LogD("resumeGooglePlus.isConnecting() ->" + mGoogleApiClient.isConnecting());
			LogD("disconnectChannel is Connected-> " + mGoogleApiClient.isConnected());
			
			if( !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting() ){
				disconnectChannel(4, EChannel.CHANNEL_GOOGLEPLUS.getChannelCode());
			}
		}
	}
	
	/**
	 * Requires mSession to be set already. Reports code 0; the null arguments become empty strings
	 * in NativeOnResultOneShotTask.
	 */
	public static void logout(final int state)
	{
		mSession.resetSession();
		NativeOnResultOneShotTask(state, 0, null, null, null);
	}
	
	/**
	 * On success, this sets mLogin and returns playerID, gameToken, countryCode, and the Facebook
	 * and Google Plus channel IDs keyed by each EChannel value. On failure the JSON is empty, and
	 * only the code, domain and message carry the outcome.
	 */
	public static void login(final int state)
	{
		mSession.signIn( new Session.SignInListener()
		{
			@Override
			public void onSignIn(Result result) 
			{
				if ( result.isSuccess() )
				{
					mLogin = true;
					Map<String, Object> json = new HashMap<String, Object>();
					json.put("playerID", 	mSession.getPlayerID());
					json.put("gameToken", 	mSession.getGameToken());
					json.put("countryCode", mSession.getCountryCode());
					json.put(EChannel.CHANNEL_FACEBOOK.getValue(), 		mSession.getChannelID(EChannel.CHANNEL_FACEBOOK.getChannel()));
					json.put(EChannel.CHANNEL_GOOGLEPLUS.getValue(),	mSession.getChannelID(EChannel.CHANNEL_GOOGLEPLUS.getChannel()));
					Gson gson = new Gson();
					// By default Gson leaves out map entries whose value is null, so a channel
					// with no ID is simply absent from the JSON.
					String strJson = gson.toJson(json);
					NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), strJson);			
				}
				else
				{
					NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), null);
				}
			}
		});
	}
	
	/**
	 * Registers a listener rather than starting an operation. Each channel sign-in delivered to it
	 * afterwards goes to native code with this same state and a JSON of the channel code and
	 * channel ID.
	 */
	public static void setChannelSignIn(final int state)
	{
		mSession.setChannelSignInListener(new Session.ChannelSignInListener() {
			@Override
			public void onChannelSignIn(Result result, String channel)
			{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("channel", EChannel.getEChannel(channel).getChannelCode());
				params.put("channelID", mSession.getChannelID(channel));
				Gson gson = new Gson();
				String strJson = gson.toJson(params);
				NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), strJson);
			}
		});
	}
	
	
	/**
	 * Depends on connectChannel having filled mConnectOption; optionType must be one of the type
	 * values stored there, or the lookup passes null to the session. The reply always carries
	 * channel, channelID and the chosen optionType, and on success it also carries the same login
	 * fields as login.
	 */
	public static void selectChannelConnectOption(final int state, final int optionType)
	{
		mSession.selectChannelConnectOption(mConnectOption.get(optionType), new Session.SelectChannelConnectOptionListener() {
			
			@Override
			public void onSelect(Result result) {
				// The channel name is read before the clear, because after the clear the same
				// lookup would return null.
				String channel = mConnectOption.get(optionType).getChannelName();
				// The options are used once, so another connectChannel failure is needed before a
				// second choice can be made.
				mConnectOption.clear();
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("channel", EChannel.getEChannel(channel).getChannelCode());
				params.put("channelID", mSession.getChannelID(channel));
				params.put("ChannelConnectOption", optionType);
				
				if(result.isSuccess()){
					params.put("playerID",    mSession.getPlayerID());
					params.put("gameToken",   mSession.getGameToken());
					params.put("countryCode", mSession.getCountryCode());
					params.put(EChannel.CHANNEL_FACEBOOK.getValue(), 	  mSession.getChannelID(EChannel.CHANNEL_FACEBOOK.getChannel()));
					params.put(EChannel.CHANNEL_GOOGLEPLUS.getValue(),    mSession.getChannelID(EChannel.CHANNEL_GOOGLEPLUS.getChannel()));	
				}
				
				Gson gson = new Gson();
				String strJson = gson.toJson(params);
				LogD("selectChannelConnectOption 1 strJson -> " + strJson);
				LogD("selectChannelConnectOption 2 result -> " + result.getMessage());
				NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), strJson);
			}
		});		 
	}
	
	/**
	 * On success, reports the channel code and channel ID. On failure, the JSON holds the channel
	 * code, and for result codes 327682 or 327683 it also holds one entry per connect option,
	 * keyed by its type value. Each option is also saved in mConnectOption for
	 * selectChannelConnectOption.
	 */
	public static void connectChannel(final int state, final int channelCode)
	{
		final String channel = EChannel.getChannel(channelCode);
		mSession.connectToChannel(channel, new Session.ConnectToChannelListener() 
		{
			@Override
			public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) 
			{
				if ( result.isSuccess() )
				{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("channel", EChannel.getEChannel(channelCode).getChannelCode());
					params.put("channelID", mSession.getChannelID(channel));
					Gson gson = new Gson();
					String strJson = gson.toJson(params);
					NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), strJson);
				}
				else
				{
					// Uses Object keys because this map mixes the "channel" string key with the
					// option type keys. Gson writes every key as a string, for example
					// {"1":{"type":1,"playerID":"p","channelID":"c"},"channel":2}.
					Map<Object, Object> params = new HashMap<Object, Object>();
					if ( 327682 == result.getCode() || 327683 == result.getCode() ) // 이미 로그인한 계정이 있음
					{
						// Clearing first keeps options from an earlier attempt from mixing with
						// this list.
						mConnectOption.clear();
						for ( Session.ChannelConnectOption channelConnectOption : channelConnectOptionList )
						{
							mConnectOption.put(channelConnectOption.getType().getValue(), channelConnectOption);
							Map<String, Object> paramsArray = new HashMap<String, Object>();
							paramsArray.put("type", channelConnectOption.getType().getValue());
							paramsArray.put("playerID", channelConnectOption.getPlayerID());
							paramsArray.put("channelID", channelConnectOption.getChannelID());
							params.put(channelConnectOption.getType().getValue(), paramsArray);
						}
					}
					
					params.put("channel", EChannel.getEChannel(channelCode).getChannelCode());
					Gson gson = new Gson();
					String strJson = gson.toJson(params);
					NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), strJson);
				}				
			}
		});
	}
	
	/**
	 * Reports the channel code and whatever channel ID the session still returns after the
	 * disconnect. Gson omits that ID when it is null.
	 */
	public static void disconnectChannel(final int state, final int channelCode)
	{
		final String channel = EChannel.getChannel(channelCode);
		mSession.disconnectFromChannel(channel, new Session.DisconnectFromChannelListener() {
			
			@Override
			public void onDisconnect(Result result) {
				Map<Object, Object> params = new HashMap<Object, Object>();
				params.put("channel", EChannel.getEChannel(channelCode).getChannelCode());
				params.put("channelID", mSession.getChannelID(channel));
				Gson gson = new Gson();
				String strJson = gson.toJson(params);
				NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), strJson);
			}
		});
	}
	
	/**
	 * The three log senders share the device and client fields. They differ in the second
	 * sendGameLog argument (1 timeout, 2 disconnect, 3 error), in the log name, and in their extra
	 * fields. IAPType is logged under ClientOS.
	 */
	public static void sendTimeoutLog( String strDeviceCountryCode, String strDeviceLanguage, String strLocaleLanguage,
			String strPID, String strVersion, String strNetwork, int IAPType, String logType, float timeout )
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceCountryCode", strDeviceCountryCode);
		params.put("DeviceLanguage",    strDeviceLanguage);
		params.put("ClientLanguage",    strLocaleLanguage);
		params.put("UserUID",           strPID);
		params.put("ClientVersion",     strVersion);
		params.put("ConnectNetwork",    strNetwork);
		params.put("ClientOS",          IAPType);
		params.put("ApiName",           logType);
		params.put("ApiTimeout",        timeout);
		com.zalvovan.Log.sendGameLog(1000, 1, "ApiTimeout", params);
	}
	
	public static void sendDisconnectLog( String strDeviceCountryCode, String strDeviceLanguage, String strLocaleLanguage,
			String strPID, String strVersion, String strNetwork, int IAPType, String currentScene, String prevScene, int lastSendPacket, int lastRecvPacket, String lastCallPacket )
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceCountryCode", strDeviceCountryCode);
		params.put("DeviceLanguage",    strDeviceLanguage);
		params.put("ClientLanguage",    strLocaleLanguage);
		params.put("UserUID",           strPID);
		params.put("ClientVersion",     strVersion);
		params.put("ConnectNetwork",    strNetwork);
		params.put("ClientOS",          IAPType);
		params.put("CurSceneID",        currentScene);
		params.put("PrevSceneID",       prevScene);
		params.put("SendSignal",        lastSendPacket);
		params.put("RecvSignal",        lastRecvPacket);
		params.put("CallFun",           lastCallPacket);
		com.zalvovan.Log.sendGameLog(1000, 2, "Disconnect", params);	
	}
	
	public static void sendErrorLog( String strDeviceCountryCode, String strDeviceLanguage, String strLocaleLanguage,
			String strPID, String strVersion, String strNetwork, int IAPType, String type, String code, int error )
	{		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceCountryCode", strDeviceCountryCode);
		params.put("DeviceLanguage",    strDeviceLanguage);
		params.put("ClientLanguage",    strLocaleLanguage);
		params.put("UserUID",           strPID);
		params.put("ClientVersion",     strVersion);
		params.put("ConnectNetwork",    strNetwork);
		params.put("ClientOS",          IAPType);
		params.put("ApiName",           type);
		params.put("ResultError",       code);
		params.put("SuccessError",      error);
		com.zalvovan.Log.sendGameLog(1000, 3, "ResultError", params);	
	}
	
	/**
	 * Copies the arguments into a local Runnable and replaces each null string with "", so
	 * NativeOnResult receives no null strings from this path. For example, logout's (state, 0,
	 * null, null, null) arrives as (state, 0, "", "", "").
	 */
	static void NativeOnResultOneShotTask(final int state, final int result, final String strDomain, final String strMessage, final String strJSON)
	{
		class OneShotTask implements Runnable 
		{
			OneShotTask(int _state, int _result, String _strDomain, String _strMessage, String _strJSON)
			{
				m_state = _state;
				m_result = _result;
				
				m_strDomain = (_strDomain != null) ? _strDomain : "";
				m_strMessage = (_strMessage != null) ? _strMessage : "";
				m_strJson = (_strJSON != null) ? _strJSON : "";
			}
			int m_state;
			int m_result;
			String m_strDomain;
			String m_strMessage;
			String m_strJson;
			
			public void run() 
			{
				NativeOnResult(m_state, m_result, m_strDomain, m_strMessage, m_strJson);
			}
		}
		GLViewThread(new OneShotTask(state, result, strDomain, strMessage, strJSON));
	}
	
	/**
	 * Returns null when the session has not been created yet, or when the session has no ID for
	 * that channel.
	 */
	public static String getChannelID(EChannel eChannel)
	{
		String channelID = null;
		if ( mSession != null )
		{
			channelID = mSession.getChannelID(eChannel.getChannel());
			LogD(eChannel.getValue() + " channelID: " +  channelID);
		}
		
		return channelID;
	}
	
	/**
	 * Uses Session.getInstance rather than mSession, and skips the call when that returns null;
	 * onRequestPermissionsResult below does the same.
	 */
	public static void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		Session session = Session.getInstance();
		if ( session != null )
			session.onConfigurationChanged(newConfig);
	}
	
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		Session session = Session.getInstance();
		if ( session != null )
			session.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	public static native void NativeInitialize();
	/**
	 * Implemented in native code, and every report from this class and from NMUiView ends here.
	 */
	public static native void NativeOnResult(int state, int result, String strDomain, String strMessage, String strJSON);
	public static native boolean isRealBuild();
	public static native boolean isZoneReal();
}
