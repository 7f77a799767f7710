/*
 * Implements a sign-in channel. authenticate opens a web login dialog on the UI thread. A
 * successful dialog sign-in has its public token checked by a verify request. The cn and both
 * tokens are then stored through ZalvovanPCDataManager, and a channel lookup finds the player ID
 * passed to the caller. signIn, autoSignIn and setChannel later work from that stored state,
 * signOut clears it along with a set of cookies, and the dialog field is shared between
 * authenticate and the lifecycle callbacks.
 */
package com.zalvovan.netmarblepc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.ZalvovanPC;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel plug-in for ZalvovanPC sign-in; a single process-wide instance holds the open login
 * dialog so lifecycle callbacks can reach it.
 */
public class ZalvovanPCImpl implements IChannel {
	private static final String TAG = ZalvovanPCImpl.class.getName();
	/**
	 * Logged by the constructor, compared and stored by isNewVersion, and sent in the new-version
	 * platform log.
	 */
	private static final String VERSION = "1.0.1.4002";

	/**
	 * A key, not an address: it is looked up in SessionImpl's URL settings to get the verify base
	 * URL.
	 */
	private static final String VERIFY_URL = "zalvovanPCVerifyUrl";

	/**
	 * Replaced on each authenticate call and read by onResume, onDestroy and
	 * onConfigurationChanged, so those callbacks reach only the most recent dialog; it stays null
	 * until authenticate first runs, which their null checks cover.
	 */
	private ZalvovanPCDialog zalvovanPCDialog;

	/**
	 * Private so that the holder's instance is the only one created.
	 */
	private ZalvovanPCImpl() {
		android.util.Log.i(TAG, "[Plug-in Version] ZalvovanPC : " + VERSION);
	}

	/**
	 * Initialization-on-demand holder: the JVM builds instance when getInstance first touches this
	 * class, and class loading makes that construction happen once without explicit locking.
	 */
	private static class ZalvovanPCImplHolder {
		static final ZalvovanPCImpl instance = new ZalvovanPCImpl();
	}

	public static ZalvovanPCImpl getInstance() {
		return ZalvovanPCImplHolder.instance;
	}

	@Override
	public boolean checkConfiguration() {
		return true;
	}

	@Override
	public String getCode() {
		// Sent as channelCode by requestPlayerID and passed to ChannelNetwork.setChannel.
		return "15";
	}

	@Override
	public String getIdKey() {
		return "nmPCKey";
	}

	@Override
	public String getName() {
		return "ZalvovanPC";
	}

	@Override
	public void initialize() {}

	@Override
	public boolean provideOption() {
		return true;
	}

	@Override
	public boolean provideCancelOption() {
		return true;
	}

	/**
	 * Returns at once; the outcome reaches listener later from the cancel handler, a failed dialog
	 * sign-in, or the verifyPublicToken and requestPlayerID chain.
	 */
	public void authenticate(final ZalvovanPC.AuthenticateListener listener) {
		final Activity activity = ActivityManager.getInstance().getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String loginUrl = SessionImpl.getInstance().getUrl("zalvovanPCUrl");
				String memberUrl = SessionImpl.getInstance().getUrl("pcMemberUrl");
				String commonAuthUrl = SessionImpl.getInstance().getUrl("pcCommonAuthUrl");

				// clear cookies
				CookieHelper.clearCookiesForDomain(activity, ".zalvovan.net");
				// Cookies are cleared under both spellings of the domain before the dialog is
				// built, so the new login page does not start from an earlier session's cookies.
				CookieHelper.clearCookiesForDomain(activity, "zalvovan.net");

				zalvovanPCDialog = new ZalvovanPCDialog(activity,
						android.R.style.Theme_Translucent_NoTitleBar,
						loginUrl, memberUrl, commonAuthUrl);

				// Dismissal alone reports nothing; only cancel and the sign-in listener reach the
				// caller.
				zalvovanPCDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});

				// Cancelling reports a fixed error code with null player ID and token.
				zalvovanPCDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							Result result = new Result(131073, "user cancelled");
							listener.onAuthenticated(result, null, null);
						}
					}
				});

				// A failed dialog result is passed on unchanged; on success the flow continues
				// asynchronously, so the caller hears nothing here.
				zalvovanPCDialog.setSignInListener(new ZalvovanPCDialog.SignInListener() {
					@Override
					public void onSignIn(Result result, String publicToken, String persistentToken) {
						if (!result.isSuccess()) {
							if (listener != null) {
								listener.onAuthenticated(result, null, null);
							}
						} else {
							verifyPublicToken(publicToken, persistentToken, listener);
						}
					}
				});

				zalvovanPCDialog.show();
			}
		});

	}

	@Override
	public void print() {

	}

	@Override
	public void signIn(Session.ConnectToChannelListener listener) {
		// The activity is only checked to decide whether to log; the version check itself uses the
		// application context.
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity != null) {
			Context context = ActivityManager.getInstance().getApplicationContext();
			// isNewVersion also stores VERSION, so this log goes out once per version change
			// rather than on every sign-in.
			if (isNewVersion (context))
				ZalvovanPCLog.sendNewVersion(getName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
		}

		// Both values are written by verifyPublicToken; the getters return null without a context,
		// and TextUtils.isEmpty treats null and "" alike as not authenticated.
		String publicToken = getPublicToken();
		String channelUserKey = getCn();

		if (TextUtils.isEmpty(channelUserKey) ||
				TextUtils.isEmpty(publicToken)) {
			if (listener != null) {
				Result result = new Result(196609, "not authenticated: " + getName());
				listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
			}
			return;
		}

		// The stored token is copied into ChannelDataManager, where setChannel reads it back;
		// autoSignIn reads the connected channel ID.
		ChannelDataManager.setChannelToken(activity, getName(), publicToken);
		ChannelDataManager.setConnectedChannelID(activity, getName(), channelUserKey);

		// The result reaches listener through ChannelManager, not from this method.
		ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), channelUserKey, listener);
	}

	@Override
	public void autoSignIn(Session.ChannelSignInListener listener) {
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity != null) {
			Context context = ActivityManager.getInstance().getApplicationContext();
			if (isNewVersion (context))
				ZalvovanPCLog.sendNewVersion(getName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
		}

		// The version log above still runs when listener is null.
		if (listener == null)
			return;

		// 이전에 PC웹 방식으로 인증을 했을 때 ConnectedChannelID 가 있는지만 체크한다.
		String connectedChannelID = ChannelDataManager.getConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), getName());
		// Success only means a channel ID was stored earlier; no token is checked and no request
		// is sent.
		Result result;
		if (TextUtils.isEmpty(connectedChannelID)) {
			result = new Result(196609, "ZalvovanPC channelId is null");
			listener.onChannelSignIn(result, getName());
		} else {
			result = new Result(0, "Success");
			listener.onChannelSignIn(result, getName());
		}
	}

	@Override
	public void signOut(Session.DisconnectFromChannelListener listener) {
		Context context = ActivityManager.getInstance().getApplicationContext();

		// Both stores are cleared: ChannelDataManager's copies and the ZalvovanPCDataManager
		// values that signIn reads.
		ChannelDataManager.setConnectedChannelID(context, getName(), null);
		ChannelDataManager.setChannelToken(context, getName(), null);
		// Each remove helper only logs and skips when the application context is null.
		removeCn();
		removePublicToken();
		removePersistentToken();

		// Cookies are removed by name, one call each.
		CookieHelper.clearZalvovanCookie(context, "NM_persistentSignToken");
		CookieHelper.clearZalvovanCookie(context, "NM_PublicToken");

		CookieHelper.clearZalvovanCookie(context, "NM_SecureToken");
		CookieHelper.clearZalvovanCookie(context, "CPUInfo");
		CookieHelper.clearZalvovanCookie(context, "UniqueNick");
		CookieHelper.clearZalvovanCookie(context, "UniID");
		CookieHelper.clearZalvovanCookie(context, "pt");
		CookieHelper.clearZalvovanCookie(context, "SecureToken");
		CookieHelper.clearZalvovanCookie(context, "PublicToken");
		CookieHelper.clearZalvovanCookie(context, "zalvovan");

		// Reported as success in every case; nothing above returns a failure.
		if (listener != null) {
			Result result = new Result(0, "Success");
			listener.onDisconnect(result);
		}
	}

	/**
	 * Links the channel account to a player. The public token sent is the copy signIn placed in
	 * ChannelDataManager.
	 */
	@Override
	public void setChannel(String playerId, final String targetPlayerId, String token,
	                       final Session.ConnectToChannelListener connectToChannelListener) {

		Context context = ActivityManager.getInstance().getApplicationContext();

		String publicToken = ChannelDataManager.getChannelToken(context, getName());
		Map<String, String> channelToken = new HashMap<String, String>();
		channelToken.put("nmPCPublicToken", publicToken);

		HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String responseText) {
				// A transport failure is passed through as is. On transport success the body
				// decides: resultCode 200 becomes Result(0); any other code becomes 65538 with
				// errorCode, resultCode and resultMessage in the message; a parse failure or
				// missing key becomes 196613.
				if (result.isSuccess()) {
					try {
						String resultMessage;
						int resultCode;
						int errorCode;
						JSONObject respObj = new JSONObject(responseText);
						resultCode = respObj.getInt("resultCode");
						resultMessage = respObj.getString("resultMessage");
						errorCode = respObj.getInt("errorCode");
						if (200 == resultCode) {
							result = new Result(0, "Success");
						} else {
							String msg = "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage;
							result = new Result(65538, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = new Result(196613, e.getMessage());
					}
				}

				// Every path ends here with an empty option list.
				connectToChannelListener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
			}
		};

		String authUrl = SessionImpl.getInstance().getUrl("authUrl");
		String gameCode = Configuration.getGameCode();
		String deviceKey = SessionImpl.getInstance().getDeviceKey();
		String androidID = Utils.getAndroidID(context);

		ChannelNetwork.setChannel(channelToken, authUrl, getCode(), token, gameCode,
				playerId, deviceKey, targetPlayerId, androidID, listener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
		// Forwarded only while a dialog has been created.
		if (zalvovanPCDialog != null) {
			zalvovanPCDialog.onResume();
		}
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		if (zalvovanPCDialog != null) {
			// The reference is kept after dismiss, so later onResume or onConfigurationChanged
			// calls still reach this dialog.
			zalvovanPCDialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		if (zalvovanPCDialog != null) {
			zalvovanPCDialog.onConfigurationChanged();
		}
	}

	/**
	 * Has a side effect: when the stored version differs from VERSION, as after an upgrade, it
	 * writes VERSION and returns true; the next call finds the two equal and returns false.
	 */
	boolean isNewVersion(Context context) {
		String version = ZalvovanPCDataManager.getVersion(context);
		if (!version.equals(VERSION)) {
			ZalvovanPCDataManager.setVersion(context, VERSION);
			return true;
		}
		return false ;
	}

	/**
	 * Second step of authenticate. A transport failure, a result other than SUCCESS, or a JSON
	 * error each end the flow with a call to listener.
	 */
	void verifyPublicToken(final String publicToken, final String persistentToken,
	                       final ZalvovanPC.AuthenticateListener listener) {
		ZalvovanPCNetwork.verify(SessionImpl.getInstance().getUrl(VERIFY_URL), publicToken,
				new HttpAsyncTask.HttpAsyncTaskListener() {
					@Override
					public void onReceive(Result result, String responseText) {
						if (!result.isSuccess()) {
							if (listener != null) {
								listener.onAuthenticated(result, null, null);
							}
							return;
						}

						try {
							JSONObject object = new JSONObject(responseText);
							String resultStr = object.getString("result");

							// Compared without case. Any other value is returned to the caller as
							// the message of a 65538 result.
							if (resultStr.equalsIgnoreCase("SUCCESS")) {
								String cn = object.getString("cn");

								// cn and both tokens are saved before the player lookup, so signIn
								// can find them even if requestPlayerID later fails.
								saveCn(cn);
								savePublicToken(publicToken);
								savePersistentToken(persistentToken);

								// The rest of the flow, including the final listener call, happens
								// in requestPlayerID's callback.
								requestPlayerID(cn, publicToken, listener);
							} else {
								result = new Result(65538, resultStr);
								if (listener != null) {
									listener.onAuthenticated(result, null, null);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							result = new Result(196613, e.getMessage());
							if (listener != null) {
								listener.onAuthenticated(result, null, null);
							}
						}
					}
				});
	}

	/**
	 * Last step of authenticate: looks up the player bound to cn using the session's current game
	 * token, player ID and device key.
	 */
	void requestPlayerID(final String cn, final String publicToken, final ZalvovanPC.AuthenticateListener listener) {
		String authUrl = SessionImpl.getInstance().getUrl("authUrl");

		String gameToken = SessionImpl.getInstance().getGameToken();
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		String playerId = SessionImpl.getInstance().getPlayerID();
		String deviceKey = SessionImpl.getInstance().getDeviceKey();

		ZalvovanPCNetwork.requestPlayerInfoByChannelID(authUrl, gameToken,
				gameCode, playerId, getCode(), cn, deviceKey,
				new HttpAsyncTask.HttpAsyncTaskListener() {
					@Override
					public void onReceive(Result result, String responseText) {
						if (!result.isSuccess()) {
							if (listener != null) {
								listener.onAuthenticated(result, null, null);
							}
							return;
						}

						try {
							String resultMessage;
							int resultCode;
							int errorCode;

							JSONObject respObj = new JSONObject(responseText);
							resultCode = respObj.getInt("resultCode");
							resultMessage = respObj.getString("resultMessage");
							errorCode = respObj.getInt("errorCode");

							// Any resultCode other than 200 ends the flow with 65538; the server's
							// three fields are folded into the message.
							if (200 != resultCode) {
								if (listener != null) {
									String msg = "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage;
									result = new Result(65538, msg);
									listener.onAuthenticated(result, null, null);
								}
								return;
							}

							JSONArray array = respObj.getJSONArray("resultData");
							JSONObject playerObj;
							String playerId = null;
							String type;

							// Only entries whose type is "channel" count. If several match, the
							// last one wins; if none match, playerId stays null but success is
							// still reported. An entry missing "type", or a channel entry missing
							// "player", throws and becomes 196613.
							for (int i = 0; i < array.length(); ++i) {
								playerObj = array.getJSONObject(i);

								type = playerObj.getString("type");
								if (type.equalsIgnoreCase("channel")) {
									JSONObject player = playerObj.getJSONObject("player");
									playerId = player.getString("playerId");
								}
							}

							if (listener != null) {
								// result is still the transport Result from the request, not a new
								// success value.
								listener.onAuthenticated(result, playerId, publicToken);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (listener != null) {
								result = new Result(196613, e.getMessage());
								listener.onAuthenticated(result, null, null);
							}
						}
					}
				});
	}

	/**
	 * Each save, get and remove helper below fetches the application context, and without one it
	 * logs a warning and does nothing (getters return null).
	 */
	void saveCn(String value) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			Log.w(TAG, "saveCn: application context is null");
			return;
		}
		ZalvovanPCDataManager.setCn(context, value);
	}

	void savePublicToken(String value) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			Log.w(TAG, "savePublicToken: application context is null");
			return;
		}
		ZalvovanPCDataManager.setPublicToken(context, value);
	}

	void savePersistentToken(String value) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			Log.w(TAG, "savePersistentToken: application context is null");
			return;
		}
		ZalvovanPCDataManager.setPersistentToken(context, value);
	}

	String getCn() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			Log.w(TAG, "getCn: application context is null");
			return null;
		}

		return ZalvovanPCDataManager.getCn(context);
	}

	String getPublicToken() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			Log.w(TAG, "getPublicToken: application context is null");
			return null;
		}

		return ZalvovanPCDataManager.getPublicToken(context);
	}

	String getPersistentToken() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			Log.w(TAG, "getPersistentToken: application context is null");
			return null;
		}

		return ZalvovanPCDataManager.getPersistentToken(context);
	}

	void removeCn() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			Log.w(TAG, "removeCn: application context is null");
			return;
		}

		// Writing null is how each value is cleared.
		ZalvovanPCDataManager.setCn(context, null);
	}

	void removePublicToken() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			Log.w(TAG, "removePublicToken: application context is null");
			return;
		}

		ZalvovanPCDataManager.setPublicToken(context, null);
	}

	void removePersistentToken() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			Log.w(TAG, "removePersistentToken: application context is null");
			return;
		}
		ZalvovanPCDataManager.setPersistentToken(context, null);
	}
}
