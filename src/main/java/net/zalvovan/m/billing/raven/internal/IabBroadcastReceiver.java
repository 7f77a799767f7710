package net.zalvovan.m.billing.raven.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;

/** Tells its listener each time the Play Store broadcasts that the user's purchases changed. */
public class IabBroadcastReceiver extends BroadcastReceiver {
	private final OnIabBroadcastListener mListener;

	public IabBroadcastReceiver(OnIabBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener != null)
			mListener.receivedBroadcast();
	}
}
