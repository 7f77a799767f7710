/*
 * Sends push notifications to one player or to several through Push.sendPushNotification. Each
 * call passes a Runnable to UiThread and reports the Result through NMFacebook.onResultOneShotTask
 * with an empty payload, so native code receives it the same way as the Facebook results.
 */
package com.zalvovan.N2.ZalvovanS;

import com.zalvovan.Push;
import com.zalvovan.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NMPush extends ZalvovanSBase
{
	public static void sendPushNotification(final int state, final String destPID, final String message)
	{
		// 특정 플레이어에게 푸시 전송
		UiThread(new Runnable() {
			@Override
			public void run() {
				List<String> destPlayerIDs = new ArrayList<String>();
				// A single target still goes through the list form of sendPushNotification.
				destPlayerIDs.add(destPID);

				Push.sendPushNotification(message, destPlayerIDs, new Push.SendPushNotificationListener() {
					@Override
					public void onSend(Result result) {
						NMFacebook.onResultOneShotTask(state, result, "");
					}
				});
			}
		});
	}
	public static void send(final int state, final String[] destPIDs, final String message)
	{
		// 여러 플레이어에게 푸시 전송
		UiThread(new Runnable() {
			@Override
			public void run() {
				// Copies the ids into an ArrayList before sending, one entry per element of
				// destPIDs.
				ArrayList<String> destPlayerIDs = new ArrayList<String>(Arrays.asList(destPIDs));

				Push.sendPushNotification(message, destPlayerIDs, new Push.SendPushNotificationListener() {
					@Override
					public void onSend(Result result) {
						// Same native reporting as the single-target path: code, domain and
						// message, with no JSON.
						NMFacebook.onResultOneShotTask(state, result, "");
					}
				});
			}
		});
	}
	public static void getUseNotification(final int state)
	{
		UiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	public static void setUseNotification(final int state, final boolean use)
	{
		UiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
}
