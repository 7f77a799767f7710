package net.zalvovan.m.billing.raven.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for incoming SMS and hands messages from registered senders to the listener; every
 * message is logged whether or not its sender is registered.
 */
public class SmsReceiver extends BroadcastReceiver {
	static final String TAG = "SmsReceiver";

	private List<String> mSender = new ArrayList<String>();
	private SmsReceiverListener mListener;
    
    static final String ACTION = "android.provider.Telephony.SMS_RECEIVED"; 

    public SmsReceiver(SmsReceiverListener listener) {
    	mListener = listener;
    }
    
    public void addCatchSender(String sender) {
    	mSender.add(sender);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
            // Only the SMS-received broadcast is handled; any other action is ignored.
            if (!intent.getAction().equals(ACTION)) {
                    return;
            }

            Bundle bundle = intent.getExtras();
            if (null == bundle) {
                    return;
            }

            // Each "pdus" entry is one raw PDU; a long text can arrive as several entries, and
            // each is treated as its own message here.
            Object [] pdus = (Object[]) bundle.get("pdus");
            if (null == pdus) {
                    return;
            }

            final SmsMessage[] messages = new SmsMessage[pdus.length];
            for(int i=0; i<pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);

                    Log.e(TAG, "NEW SMS " + i + "th");
                    Log.e(TAG, "DisplayOriginatingAddress : " + messages[i].getDisplayOriginatingAddress());
                    Log.e(TAG, "DisplayMessageBody : " + messages[i].getDisplayMessageBody());
                    Log.e(TAG, "EmailBody : " + messages[i].getEmailBody());
                    Log.e(TAG, "EmailFrom : " + messages[i].getEmailFrom());
                    Log.e(TAG, "OriginatingAddress : " + messages[i].getOriginatingAddress());
                    Log.e(TAG, "MessageBody : " + messages[i].getOriginatingAddress());
                    Log.e(TAG, "ServiceCenterAddress : " + messages[i].getServiceCenterAddress());
                    Log.e(TAG, "TimestampMillis : " + messages[i].getTimestampMillis());

                    // With no registered senders, no message reaches the listener; matching is
                    // exact string equality on the originating address.
                    if (mSender.size() > 0) {
                    	if (mSender.contains(messages[i].getOriginatingAddress())) {
		                    	// Both arguments passed to the listener are the originating
		                    	// address.
		                    	mListener.onReceive(messages[i].getOriginatingAddress(), messages[i].getOriginatingAddress());
                    	}
                    }
            }
    }
}
