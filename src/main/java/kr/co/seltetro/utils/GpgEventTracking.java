/*
 * Reports Google Play Games events. gpg_init loads the player's event list once through the
 * GoogleApiClient from GooglePlus, with an instance of this class as the result callback, and
 * gpg_submitEvent adds one to an event. Both skip silently when the client is null or
 * disconnected, and both swallow exceptions.
 */
package kr.co.seltetro.utils;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.zalvovan.GooglePlus;

public class GpgEventTracking implements  ResultCallback{
	static boolean m_IsCallBackGpg = false;//gpg 콜백 받았는지 여부.
	private static GpgEventTracking eventCallback = null;
	public static void gpg_init() {
		try {
			Log.d("GPG",">>>>>>>gpg_init over<<<<<<<");
			GoogleApiClient googleAPIClient = GooglePlus.getGoogleAPIClient();
			if (googleAPIClient != null && googleAPIClient.isConnected()
					&& !m_IsCallBackGpg){// 단 한번만 들어옴
				eventCallback = new GpgEventTracking();
				Games.Events.load(googleAPIClient, true).setResultCallback(eventCallback);
				// The flag is set only after a connected load has started, so calls made while
				// disconnected leave it false and a later call can still load.
				m_IsCallBackGpg = true;
				Log.d("GPG",">>>>>>>gpg_init into<<<<<<<");

			}
		} catch (Exception e) {
		}
	}
	
	public static void gpg_submitEvent(String eventId)
	{
		try {
			GoogleApiClient googleAPIClient = GooglePlus.getGoogleAPIClient();
			if(googleAPIClient == null || !googleAPIClient.isConnected())
			return;
			Games.Events.increment(googleAPIClient, eventId, 1);
			Log.d("GPG",">>>>>>>gpg_submitEvent<<<<<<<");
		}
		catch(Exception e){

		}
	}
	
	@Override
	public void onResult(Result eventResult)
	{
		Events.LoadEventsResult result = (Events.LoadEventsResult)eventResult;
		EventBuffer eb = result.getEvents();
		String logStr = "Current stats: \n";
		for (int i = 0; i < eb.getCount(); ++i) {
			logStr += "event: " + eb.get(i).getName() + " " + eb.get(i).getEventId() + " " +eb.get(i).getValue() + "\n";
		}
		// Closing the buffer releases the loaded event data.
		eb.close();
	}
}
