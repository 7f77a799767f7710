/*
 * Declares wallet, customer-support and web-view entry points for native code. Each one posts a
 * Runnable through runOnUiThread whose body is empty, so a call changes no state and sends nothing
 * back to native code. nativeVNGWallet is declared to take a status as an int.
 */
package kr.co.seltetro.utils.netmarbles;

public class N2ZalvovanSVNG {

	static public void JvngWallet(final String type, final String payload, final String megaPhoneMid,
								  final String mbmMid, final String n2mMid, final String banner,
								  final String usageProductName, final String currencyBalanceKey,
								  final String currencyBalanceValue) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	static public void JvngCustomerSupport(final String usageProductName, final String usageProductPayload, final String field0, final String field1, final String field2) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	static public void JvngWebview(final String paymentAuthKey) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Overload that also takes product fields; it posts the same kind of empty Runnable as the
	 * one-argument form.
	 */
	static public void JvngWebview(final String paymentAuthKey, final String productId,
								   final String productPrice, final String productName, final String productMid) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	//==================================================================================================================================
	//NATIVE
	//==================================================================================================================================
	static public native void nativeVNGWallet(int status);
}
