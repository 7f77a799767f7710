package net.zalvovan.m.billing.raven.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;

import org.json.JSONException;

public class DummyIAP extends Activity implements IIAP {

	public static final String TAG = "dummy";
	private long transactionId;

	/**
	 * Also copies the extras into fields that purchase() reads. A missing transactionId reads as 0
	 * and is rejected.
	 */
	private boolean checkingIntentData(Bundle data) {
		applicationId = data.getString("appid");
		transactionId = data.getLong("transactionId");
		itemId = data.getString("pid");

		if (applicationId != null && applicationId.length() != 0) {
			if (0 == transactionId) {
				IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
				return false;
			}
			
			if (itemId != null && itemId.length() != 0) {
				return true;
			} else {
				IAP.logIAP(TAG, "Product Id is empty. Close this Activity.");
				return false;
			}
		} else {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "DummyIAP onCreate");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		Bundle data = intent.getExtras();
		if (data != null) {
			if (true == checkingIntentData(data)) {
				purchase();
			} else {
				IAPResult iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
				IAP.onPurchase(iapResult, null);

				// Closes the Activity after reporting the invalid parameters.
				onBackPressed();
			}
		} else {
			IAPResult iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
			IAP.onPurchase(iapResult, null);

			onBackPressed();
		}
	}

	private void purchase() {
		String paymentId = String.valueOf(transactionId);
		IAPResult iapResult = new IAPResult(IAPResponse.RESPONSE_OK);
		// Fixed receipt string; every purchase gets the same one.
		String receipt = "eyJzaWduYXR1cmUiID0gIkFnaU51T0w3aGxCRHBDRGxTSEZJMzFWZTBwbmtpZEJaMkJOUVVRS1ZNTVBWcEEvWHJPZWdydkRnU0c0Ri9KWmNZcXhtczR6TjZOQkVla0c2dUpia2h4ODA1aWpnQkxiKy9aby85aUFrMHdzSlVJcHBjemZSZ3hvOUFvTDN2NjVRVFRjK3B3YzJERVN4RUNDeTVWejlDVEJJd0FEcm5sVUtjNW03Y0tkWGNGdDFBQUFEVnpDQ0ExTXdnZ0k3b0FNQ0FRSUNDR1VVa1UzWldBUzFNQTBHQ1NxR1NJYjNEUUVCQlFVQU1IOHhDekFKQmdOVkJBWVRBbFZUTVJNd0VRWURWUVFLREFwQmNIQnNaU0JKYm1NdU1TWXdKQVlEVlFRTERCMUJjSEJzWlNCRFpYSjBhV1pwWTJGMGFXOXVJRUYxZEdodmNtbDBlVEV6TURFR0ExVUVBd3dxUVhCd2JHVWdhVlIxYm1WeklGTjBiM0psSUVObGNuUnBabWxqWVhScGIyNGdRWFYwYUc5eWFYUjVNQjRYRFRBNU1EWXhOVEl5TURVMU5sb1hEVEUwTURZeE5ESXlNRFUxTmxvd1pERWpNQ0VHQTFVRUF3d2FVSFZ5WTJoaGMyVlNaV05sYVhC";
		// The paymentId is the transactionId as text, for example 42 becomes "42".
		Purchase purchase = new PurchaseImpl(getStoreType(), applicationId, transactionId, itemId, paymentId, "", receipt);

		// Saved before the result is reported, so getRemainTransactions lists it until
		// consumeItems removes it.
		saveTransaction(purchase);
		
		IAP.onPurchase(iapResult, purchase);
		
		// Finishing is the only way the launched Activity closes after a successful purchase.
		finish();
	}

	private void saveTransaction(Purchase purchase) {
		DataManager.saveTransaction(getApplicationContext(), purchase);
	}

	@Override
	public void getRemainTransactions(Context context,
			OnGetRemainTransactionsListener listener) {

		// Always reports RESPONSE_OK with whatever the DataManager holds; the listener argument is
		// not used, since results go through IAP's static callbacks.
		List<Purchase> transactionList = null;
		IAPResult iapResult = null;

		transactionList = DataManager.loadTransactions(context);
		iapResult = new IAPResult(IAPResponse.RESPONSE_OK);

		IAP.onGetRemainTransactions(iapResult, transactionList);

	}

	@Override
	public void purchase(Activity activity, long transactionId, String productId,
			OnPurchaseListener listener) {

		IAPResult iapResult = null;

		// The checks do not return early; any failure leaves a non-null result that blocks the
		// launch.
		if (0 == transactionId) {
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		
		if (productId == null) {
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (productId.length() == 0) {
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (iapResult != null) {
			IAP.onPurchase(iapResult, null);
		} else {
			Intent intent = new Intent(activity, DummyIAP.class);

			// applicationId is this instance's field, which this overload never sets, so it may be
			// null and the launched Activity would then reject it.
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", productId);

			activity.startActivity(intent);
		}
	}

	@Override
	public void consumeItems(Context context,
			List<Purchase> transactionList, OnConsumeItemsListener listener) {

		IAPResult iapResult = null;

		// Only a single Purchase from the removal is passed back, not the whole list.
		Purchase purchase = DataManager.removeTransactions(context, transactionList);
		
		iapResult = new IAPResult(IAPResponse.RESPONSE_OK);

		IAP.onConsumeItems(iapResult, purchase);

	}

	@Override
	public void replaceSubscription(Activity activity, String oldSkuId,
			String skuId, OnReplaceSubscriptionListener listener) {

		IAPResult iapResult = null;
		// Subscription replacement is always reported as unsupported.
		iapResult = new IAPResult(IAPResponse.NO_SUPPORTED_API);

		IAP.onReplaceSubscription(iapResult, null);

	}

	@Override
	public String getIapSdkVersion() {
		return "ver1.0.0";
	}

	@Override
	public String getStoreType() {
		return TAG;
	}

	private String applicationId;
	private String itemId;

	@Override
	public void purchase(Activity activity, String productInfo,
			long transactionId, OnPurchaseListener listener) {
		
		ItemInfomation itemInfomation = null;
		try {
			itemInfomation = new ItemInfomation(productInfo);
		} catch (JSONException e) {
			e.printStackTrace();

			IAPResult iapResult = null;
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
			IAP.onPurchase(iapResult, null);
			
			return;
		}

		// An application id already stored wins over the one in productInfo.
		if (applicationId == null || applicationId.length() <= 0) {
			applicationId = itemInfomation.getApplicationId();
		}
		// This local shadows the itemId field, which this path leaves unchanged.
		String itemId = itemInfomation.getProductId();

		IAPResult iapResult = null;

		if (0 == transactionId) {
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else {
			// An empty branch means the item id is valid, so the result stays null and the
			// purchase goes ahead.
			if (itemId != null && itemId.length() != 0) {
			} else {
				iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
			}
		}

		if (iapResult != null) {
			IAP.onPurchase(iapResult, null);
		} else {
			Intent intent = new Intent(activity, DummyIAP.class);

			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", itemId);

			activity.startActivity(intent);
		}
	}
}
