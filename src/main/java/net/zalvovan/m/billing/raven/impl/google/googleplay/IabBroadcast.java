/*
 * Keeps at most one broadcast receiver registered for the Play Store purchases-updated intent
 * action, wrapping the caller's listener in an IabBroadcastReceiver. The receiver, the listener
 * and the context it was registered on are held together in fields. A later register call first
 * unregisters the old receiver from the stored context, then registers a new one on the new
 * context. Unregistering clears all three fields.
 */
package net.zalvovan.m.billing.raven.impl.google.googleplay;

import android.content.Context;
import android.content.IntentFilter;

import net.zalvovan.m.billing.raven.internal.IabBroadcastReceiver;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.refer.IAP;

public class IabBroadcast {
	public  static final String TAG = "IabBroadcast";
	private static final String BROADCAST_MESSAGE = "com.android.vending.billing.PURCHASES_UPDATED";
	
	private IabBroadcastReceiver 			mGooglePromoReceiver;
	private OnIabBroadcastListener 			mGooglePromoListener;
	
	private Context 	mContext;
	
	/**
	 * Register Promo listener and receiver
	 * @param context	Context
	 * @param listener	OnIabBroadcastListener
	 * @return	true if success, false if fail
	 */
	public boolean registerGooglePromoListener(Context context, OnIabBroadcastListener listener){
		try{
			
			// The old receiver is removed from the previously stored context, not from the new
			// one. If that unregister throws, the catch returns false and no new receiver is
			// registered.
			if( mGooglePromoListener != null && mContext != null ) {
				
				mContext.unregisterReceiver(mGooglePromoReceiver);
				IAP.logIAP(TAG, "unregist older receiver");
				
				this.mGooglePromoListener = listener;
				mGooglePromoReceiver = new IabBroadcastReceiver(mGooglePromoListener);
				this.mContext = context;
				
				// Both branches build the same filter, so only intents with exactly this action
				// reach the receiver.
				IntentFilter filter = new IntentFilter(BROADCAST_MESSAGE);
				mContext.registerReceiver(mGooglePromoReceiver, filter);
				IAP.logIAP(TAG, "regist new receiver");
			} 
			else {
				this.mGooglePromoListener = listener;
				mGooglePromoReceiver = new IabBroadcastReceiver(mGooglePromoListener);
				this.mContext = context;
				
				IntentFilter filter = new IntentFilter(BROADCAST_MESSAGE);
				mContext.registerReceiver(mGooglePromoReceiver, filter);
				IAP.logIAP(TAG, "regist new receiver");
			}
			
			// True means registerReceiver returned without throwing; the fields then refer to the
			// new receiver and context.
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Unregister Promo listener and receiver
	 */
	public void unregisterGooglePromoListener(Context _context){
		
		// Nothing here catches exceptions. If unregisterReceiver throws, for example because this
		// receiver was not registered on the given context, the exception reaches the caller and
		// the fields stay set.
		if (mGooglePromoReceiver != null && _context != null) {
			IAP.logIAP(TAG, "unregist old receiver");
			_context.unregisterReceiver(mGooglePromoReceiver);
			mGooglePromoReceiver = null; 
			mGooglePromoListener = null;
			mContext = null;
		}
	}
}
