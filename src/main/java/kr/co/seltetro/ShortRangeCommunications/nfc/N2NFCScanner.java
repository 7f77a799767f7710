package kr.co.seltetro.ShortRangeCommunications.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.nio.charset.Charset;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager;

/**
 * Reads the payload that N2NFCAdvertiser pushes: the MIME record "application/" plus this
 * package's name, in the NDEF messages of an intent delivered to the activity.
 */
public class N2NFCScanner {

	public interface N2NFCScannerInterface {
		void scannedPayload(String payload);
	}

	private N2NFCScannerInterface mN2NFCScannerInterface = null;

	public N2NFCScanner() {
	}

	public void setN2NFCScannerInterface(N2NFCScannerInterface n2NFCScannerInterface) {
		mN2NFCScannerInterface = n2NFCScannerInterface;
	}

	public void onNewIntent(Intent intent) {
		Activity activity = ShortRangeCommunicationsManager.getInstance().getActivity();
		if (intent == null || activity == null || mN2NFCScannerInterface == null)
			return;

		Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (messages == null)
			return;

		String mimeType = "application/" + activity.getPackageName();
		for (Parcelable message : messages) {
			for (NdefRecord record : ((NdefMessage) message).getRecords()) {
				if (record.getTnf() != NdefRecord.TNF_MIME_MEDIA)
					continue;
				if (!mimeType.equals(new String(record.getType(), Charset.forName("US-ASCII"))))
					continue;

				mN2NFCScannerInterface.scannedPayload(new String(record.getPayload()));
			}
		}
	}
}
