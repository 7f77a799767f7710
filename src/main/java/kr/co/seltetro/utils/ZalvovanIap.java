/*
 * Runs in-app purchases between native game code and the billing SDK. Native code asks for a
 * purchase, the SDK result comes back as JSON, and native code later asks for it to be consumed by
 * transaction ID. mPurchases is the state that links these steps: the purchase and
 * remaining-transaction callbacks refill it, and ConsumeItems looks up the matching purchase there
 * to report it to tracking. Init must run first because it creates that list and the store
 * instance. Each later call moves to the UI thread for the SDK and back to the GL view thread for
 * native callbacks.
 */
package kr.co.seltetro.utils;

import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.syrira.sdk.agent.SyriraCoreSDK;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the Zalvovan billing SDK to native code. SDK calls run on the UI thread, and results go
 * back to native code on the GL view thread.
 */
public class ZalvovanIap {
	/**
	 * Holds the purchases from the latest purchase or remaining-transactions callback. Each of
	 * those callbacks clears it first, so it keeps only the most recent result set. It is null
	 * until Init runs.
	 */
	private static ArrayList<Purchase> mPurchases;
	
	public static void Init(){
		mPurchases = new ArrayList<Purchase>();

		// Billing SDK debug logging is on exactly when the native check returns false.
		boolean isDebugLoggingEnabled = !Gateway.NativeCheckReal();
		Log				.d("MOMA", "IAP Init");
		// A failed store setup only shows a toast, and Init still returns normally with the list
		// created.
		if (!IAP.createIAP(StoreType.GooglePlay, isDebugLoggingEnabled)) {
			Toast.makeText(Gateway.GetMainActivity(), StoreType.GooglePlay + " createIAP fail", Toast.LENGTH_LONG).show();
		}
	}
	
	public static void SetZone(final String zone) {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				IAP.setZone(zone);
			}
		});
	}
	
	/**
	 * Reports a completed purchase to the tracking SDK, and returns silently when that SDK has no
	 * instance or the purchase is null.
	 */
	public static void sendWizzoTrackingPurchase(Purchase purchase){
		if(SyriraCoreSDK.getInstance() == null || purchase == null)
			return;
		// The market price arrives as a micro-unit string, so 4990000 becomes 4.99. This parse
		// sits outside the try, so a non-numeric string throws from here.
		double amount		= Double.parseDouble(purchase.getAmountMicrosOnMarket()) / 1000000d;
		String currency		= purchase.getCurrencyCodeOnMarket();
		String orderID		= purchase.getTransactionIdOnMarket();
		String productID	= purchase.getProductId();
		String purchaseToken = "";
		String purchaseData = "";
		try {
			// Google Play's purchase data is Base64-encoded JSON (other stores keep plain JSON). If
			// it isn't Base64 or the JSON fails to parse, the token stays empty but tracking still
			// goes ahead.
			purchaseData	= new String (Base64.decode(purchase.getPurchaseData(), Base64.DEFAULT));
			JSONObject jObject = new JSONObject(purchaseData);
			purchaseToken = jObject.getString("purchaseToken");
		} catch (JSONException | IllegalArgumentException e) {
			Log.e("Wizzo.Purchase", e.getMessage());
		}
		
		Log.d("Wizzo", "sendWizzoTrackingPurchase");
		Log.d("Wizzo", "amound : " + String.valueOf(amount));
		Log.d("Wizzo", "currenyCode : " + currency);
		Log.d("Wizzo", "orderID : "+ orderID);
		Log.d("Wizzo", "purchaseToken : " + purchaseToken);
		Log.d("Wizzo", "purchaseData : " + purchaseData);
		// orderID is the market's transaction ID, not the SDK's own transaction ID that
		// ConsumeItems matches on.
		SyriraCoreSDK.getInstance().trackPurchase(amount, currency, orderID, productID, purchaseToken, "CURRENCY");
	}

	/**
	 * Native code calls this with the purchase request. The outcome reaches native code either as
	 * NativePurchases with one JSON object or as NativePurchasesError with the SDK message.
	 */
	public static void OnPurchaseListener(final String transactionID, final String platformCode, final String serverResponse){
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				Log				.d("MOMA", "Purchase transactionID : " + transactionID);
				Log				.d("MOMA", "Purchase platformCode : " + platformCode);
				Log				.d("MOMA", "Purchase serverResponse : " + serverResponse);
				
				final PurchaseData purchaseData = new PurchaseData(transactionID, platformCode, serverResponse);
				Log				.d("MOMA", "Purchase purchaseData : " + purchaseData);
				try {
					IAP.purchase(Gateway.GetMainActivity(), purchaseData, new OnPurchaseListener() {
						@Override
						public void onPurchase(IAPResult result, Purchase purchase) {
							Log				.d("MOMA", "onPurchase is success?" + result.isSuccess());
							final IAPResult tempResult = result;
							final Purchase tempPurchase = purchase;
							Gateway.GLViewThread(new Runnable() {
								@Override
								public void run() {
									// The list is cleared before the success check, so a failed
									// purchase also empties it and a later ConsumeItems finds
									// nothing to track.
									mPurchases.clear();
									if (tempResult.isSuccess() && tempPurchase != null) {
										mPurchases.add(tempPurchase);
										
										JSONObject jsonObject = new JSONObject();
										try {
											// The SDK's JSON for the purchase gains applicationId
											// and is then sent as a nested string, not an object,
											// under purchaseData.
											JSONObject purchaseDataJson = new JSONObject(tempPurchase.toJSONString());
											purchaseDataJson.put("applicationId", tempPurchase.getApplicationId());
											
											jsonObject.put("orderID", tempPurchase.getTransactionIdOnMarket());
											jsonObject.put("productID", tempPurchase.getProductId());
											jsonObject.put("transactionID", tempPurchase.getTransactionId());
											jsonObject.put("purchaseData", purchaseDataJson.toString());
											jsonObject.put("signature", tempPurchase.getSignature());
											jsonObject.put("currencyCode", tempPurchase.getCurrencyCodeOnMarket());
											// amount stays the raw micro-unit string here, unlike
											// the divided value used for tracking.
											jsonObject.put("amount", tempPurchase.getAmountMicrosOnMarket());
											
										} catch (JSONException e) {
											e				.printStackTrace();
										}
										
										// This is sent even after a JSON error, so native code may
										// receive an object with some keys missing.
										NativePurchases(jsonObject.toString());	
									}
									else {
										NativePurchasesError(tempResult.getMessage());
									}
								}
							});
						}
					});
				}
				catch (Exception e) {
					// Exceptions thrown directly by IAP.purchase are only logged, and native code
					// then gets neither callback.
					Log.d("MOMA", "Purcharse Error");
				} 
			}
		});
	}
	
	/**
	 * Native code calls this after its billing server has handled a transaction. A nonzero result
	 * reports the matching stored purchase to tracking, and consumption is requested whether or
	 * not a match is found.
	 */
	public static void ConsumeItems(final int result, final long transactionID, final String billingServerResponse, final boolean bIsPuchase) {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Purchase> purchases = new ArrayList<Purchase>();
				for (Purchase mPurchase : mPurchases) {
					// Matching uses the SDK transaction ID as a long, and the break keeps only the
					// first match.
					if ( mPurchase.getTransactionId() == transactionID) {
						if (result != 0){
							sendWizzoTrackingPurchase(mPurchase);
						}
						purchases.add(mPurchase);
						break;
					}
				}
				// The consume request is built only from the native flag and the server response.
				final ConsumeData consumeData = new ConsumeData(bIsPuchase, billingServerResponse);
				try {
					IAP.consumeItems(Gateway.GetMainActivity(), consumeData, new OnConsumeItemsListener() {
						@Override
						public void onConsumeItems(IAPResult result) {
							// The consume outcome is only logged and is not passed back to native
							// code.
							Log.i("SKU OnConsume", "Success : " + result.isSuccess() + " Msg : " + result.getMessage() + " response : " + result.getResponse());
						}
					});
				}
				catch (Exception e) {
					Log.d("MOMA", "ConsumeItems Error");
				}
			}
		});
	}
	
	/**
	 * Fetches unconsumed purchases and sends them to native code as {"purchase": [...]}. Each
	 * entry has orderID, productID, transactionID, purchaseData and signature, but no price
	 * fields.
	 */
	public static void GetRemainTransactions() {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {

				IAP.getRemainTransactions(Gateway.GetMainActivity(), new OnGetRemainTransactionsListener() {
					@Override
					public void onGetRemainTransactions(IAPResult result, final List<Purchase> purchaseList) {
						final IAPResult tempResult = result;
						Gateway.GLViewThread(new Runnable() {
							@Override
							public void run() {
								mPurchases.clear();
								// On failure or a null list, native code is not called, although
								// mPurchases has already been cleared.
								if (tempResult.isSuccess() && purchaseList != null) {
									JSONObject jsonPurchases = new JSONObject();
									try {
										JSONArray purchases = new JSONArray();
										for (Purchase purchase : purchaseList) {
											// Each listed purchase is stored so that a later
											// ConsumeItems can find it by transaction ID.
											mPurchases.add(purchase);
											
											JSONObject purchaseDataJson = new JSONObject(purchase.toJSONString());
											purchaseDataJson.put("applicationId", purchase.getApplicationId());
											
											JSONObject jsonPurchase = new JSONObject();
											jsonPurchase.put("orderID", purchase.getTransactionIdOnMarket());
											jsonPurchase.put("productID", purchase.getProductId());
											jsonPurchase.put("transactionID", purchase.getTransactionId());
											jsonPurchase.put("purchaseData", purchaseDataJson.toString());
											jsonPurchase.put("signature", purchase.getSignature());
											
											purchases.put(jsonPurchase);
										}

										jsonPurchases.put("purchase", purchases);
									}
									catch (JSONException e) {
										// A JSON error ends the loop, so later purchases are
										// neither stored nor sent, and the object goes out without
										// the purchase key.
										Log.e("ZalvovanS.IAP", e.getMessage());
									}
									Log.d("MOMA", "GetRemainTransactions : " + jsonPurchases.toString());
									NativeRemainTransactions(jsonPurchases.toString());
								}
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * These native entry points receive the JSON built above, and they are called only from GL
	 * view thread runnables in this class.
	 */
	public static native void NativeRemainTransactions(String remainTransactions);
	public static native void NativePurchases(String purchases);
	public static native void NativePurchasesError(String errorState);
}
