/*
 * Offers a string to a nearby device over Android Beam as a single NDEF MIME record. The
 * constructor takes the shared adapter from the N2NFCManager singleton, which must already be
 * initialised, and registers the push callback when NFC is supported. start() stores the payload
 * and sets the advertised flag. When the platform later asks the inner callback for a message, it
 * builds one only while both are set. stop() clears them, so later callbacks return null.
 */
package kr.co.seltetro.ShortRangeCommunications.nfc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Handler;

import java.nio.charset.Charset;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsAdvertiserBase;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;

public class N2NFCAdvertiser extends ShortRangeCommunicationsAdvertiserBase {
	
	private kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCManager manager = null;
	
	private NfcAdapter mNfcAdapter = null;
	
	private MyCreateNdefMessageCallback mCreateNdefMessageCallback = null;
	
	private boolean mIsAdvertised = false;
	
	private String mDataString = "";

	public N2NFCAdvertiser(Context context, Handler mCallbackHandler, ShortRangeCommunicationsInterface callback) {
		super(context, mCallbackHandler, callback);
		
		// With no context, manager and adapter stay null, so beforeCheck rejects every later
		// start().
		if (context == null)
			return;
		
		manager = N2NFCManager.getInstance();
		
		mNfcAdapter = manager.getNfcAdapter();
		
		if(manager.isSupportedNFC()) {
			setNdefPushMessageCallback();
        }
	}

	@Override
	public void start(String serviceUUIDTypeString) {
		// Clearing the flag here also withdraws any payload from an earlier start(), because the
		// callback checks the flag first.
		if (beforeCheck() == false) {
			mIsAdvertised = false;
			return;
		}
		
		/*
		 * NFC-NDEF에서는 serviceUUIDTypeString이 NDEF에 실을 데이터 값입니다.
		 */
		if (serviceUUIDTypeString == null || serviceUUIDTypeString.equals("")) {
			mIsAdvertised = false;
			return;
		}
		
		// enableNFC only opens a settings screen; start() does not wait for the user and stores
		// the payload anyway.
		if (mNfcAdapter.isEnabled() == false) {
			manager.enableNFC();
		}
		
		mDataString = serviceUUIDTypeString;
		mIsAdvertised = true;

		onStart();
	}

	@Override
	public void stop() {
		mDataString = "";
		mIsAdvertised = false;
		onStop();
	}

	@TargetApi(14)
	private void setNdefPushMessageCallback() {
		try {
			mCreateNdefMessageCallback = new MyCreateNdefMessageCallback();
			
			// The cast needs the context to be an Activity. Any exception, including a failed
			// cast, is swallowed and no callback is set.
			mNfcAdapter.setNdefPushMessageCallback(mCreateNdefMessageCallback, (Activity) mContext);
		} catch (Exception e) {}
	}
	
	@TargetApi(14)
	private class MyCreateNdefMessageCallback implements NfcAdapter.CreateNdefMessageCallback {

		@Override
		public NdefMessage createNdefMessage(NfcEvent event) {

			// Returning null tells Android Beam there is nothing to push.
			if (mIsAdvertised == false) return null;
			if (mDataString == null || mDataString.equals("")) return null;
			
			
			String pkg = mContext.getPackageName();
	        
			// For package com.example.app and data abc, this yields one record of type
			// application/com.example.app whose payload is abc encoded in the default charset.
			NdefMessage msg = new NdefMessage(
	                new NdefRecord[] { createMimeRecord( "application/" + pkg, mDataString.getBytes())
	            });
	        
	                            
	        return msg;
		}
		
		private NdefRecord createMimeRecord (String mimeType, byte[] payload)
		{
			byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
			NdefRecord mimeRecord = new NdefRecord(
					NdefRecord.TNF_MIME_MEDIA, 
					mimeBytes, 
					new byte[0], 
					payload);
			return mimeRecord;
		}
	}

	
	private boolean beforeCheck() {
		
		if (mContext == null) {
			return false;
		}
		
		if (mNfcAdapter == null) {
			return false;
		}
		
		if (manager.isSupportedNFC() == false) {
			return false;
		}
		
		return true;
	}
	
}
