package com.zalvovan;

import android.app.Activity;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.netmarblepc.ZalvovanPCImpl;

/**
 * Class to support ZalvovanPC
 */

public class ZalvovanPC
{
	private static final String TAG = ZalvovanPC.class.getName();
	public static final String CHANNEL_NAME = "ZalvovanPC";

	/**
	 * Callback invoked when the authentication request is completed.
	 * <p>
	 * public interface ZalvovanPC.AuthenticateListener
	 */
	public static interface AuthenticateListener
	{
		/**
		 * Called on completion of an authenticate request
		 * <p>
		 * public void AuthenticateListener.onAuthenticated(Result result, String playerID, String publicToken)
		 * 
		 * @param result a Result object including information of the authentication result
		 * @param playerID a player ID of an authenticated player
		 * @param publicToken a public token by which authentication is confirmed
		 */
		public void onAuthenticated(Result result, String playerID, String publicToken);
	}

	/**
	 * Authenticates through ZalvovanPCImpl. Results arrive on the UI thread of the activity
	 * current at call time. With no activity, the listener is called synchronously with code
	 * 196610 and null playerID and token.
	 */
	public static void authenticate(final AuthenticateListener listener)
	{
		String parameter = "Parameters" + "\n" +
			"listener : " + listener;
		Log.APICalled("void ZalvovanPC.authenticate()", parameter);
		Log.d(TAG, parameter);
		final Activity activity = ActivityManager.getInstance().getActivity();

		if (activity == null)
		{
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result result = new Result(196610, "Activity is null");
			String description = result.toString();
			Log.d(TAG, "authenticate_callback " + description);
			Log.APICallback("void ZalvovanPC.authenticate()", description);

			if (listener != null)
			{
				listener.onAuthenticated(result, null, null);
			}
			return;
		}

		final AuthenticateListener callback = new AuthenticateListener()
		{
			@Override
			public void onAuthenticated(final Result result, final String playerID, final String publicToken)
			{
				String description = result + "\n" +
					"playerID : " + playerID + "\n" +
					"publicToken : " + publicToken;
				Log.d(TAG, "authenticate_callback " + description);
				Log.APICallback("void ZalvovanPC.authenticate()", description);

				if (listener != null)
				{
					// Hops to the UI thread so listeners can touch views; the values are logged
					// beforehand on the implementation's thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							listener.onAuthenticated(result, playerID, publicToken);
						}
					});
				}
			}
		};

		ZalvovanPCImpl.getInstance().authenticate(callback);
	}
}
