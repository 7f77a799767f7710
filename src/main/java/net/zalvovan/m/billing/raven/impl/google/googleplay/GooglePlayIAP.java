package net.zalvovan.m.billing.raven.impl.google.googleplay;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;

/**
 * The Google Play store, over Google Play's billing library. A paid purchase is kept in
 * DataManager with the billing server's transaction id until it is consumed, since the store's
 * receipt does not carry that id. Results go out through IAP's static callbacks.
 */
public class GooglePlayIAP implements IIAP, PurchasesUpdatedListener {
	public static final String TAG = "GooglePlay";
	private static final String BILLING_LIBRARY_VERSION = "1.2";

	private BillingClient mClient;
	private Context mContext;

	// the billing flow in progress
	private String mApplicationId;
	private long mTransactionId;
	private String mProductId;
	private boolean mIsReplace = false;

	@Override
	public void purchase(Activity activity, String productInfo, long transactionId, OnPurchaseListener listener) {
		ItemInfomation item;
		try {
			item = new ItemInfomation(productInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}
		launch(activity, item.getApplicationId(), transactionId, item.getProductId(), null);
	}

	@Override
	public void purchase(Activity activity, long transactionId, String productId, OnPurchaseListener listener) {
		launch(activity, activity.getPackageName(), transactionId, productId, null);
	}

	@Override
	public void replaceSubscription(Activity activity, String oldSkuId, String skuId, OnReplaceSubscriptionListener listener) {
		if (oldSkuId == null || oldSkuId.length() == 0) {
			IAP.onReplaceSubscription(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}
		launch(activity, activity.getPackageName(), 0, skuId, oldSkuId);
	}

	private void launch(final Activity activity, String applicationId, long transactionId, String productId, final String oldSkuId) {
		mIsReplace = oldSkuId != null;
		if ((!mIsReplace && transactionId == 0) || productId == null || productId.length() == 0) {
			report(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}

		mApplicationId = applicationId;
		mTransactionId = transactionId;
		mProductId = productId;
		connect(activity, new Runnable() {
			@Override
			public void run() {
				BillingFlowParams params = BillingFlowParams.newBuilder().setSku(mProductId)
						.setType(mIsReplace ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP).setOldSku(oldSkuId).build();
				int response = mClient.launchBillingFlow(activity, params);
				if (response != BillingResponse.OK)
					report(toResult(response), null);
			}
		}, new Runnable() {
			@Override
			public void run() {
				report(new IAPResult(IAPResponse.INITIALIZE_FAIL), null);
			}
		});
	}

	@Override
	public void onPurchasesUpdated(int responseCode, List<com.android.billingclient.api.Purchase> purchases) {
		IAP.logIAP(TAG, "onPurchasesUpdated : " + responseCode);
		if (responseCode != BillingResponse.OK || purchases == null) {
			report(toResult(responseCode), null);
			return;
		}

		for (com.android.billingclient.api.Purchase p : purchases) {
			if (p.getSku().equals(mProductId)) {
				final PurchaseImpl purchase = toPurchase(p, mTransactionId, mApplicationId);
				// the price comes from the product's details; without them it stays unknown ("0")
				SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(mProductId))
						.setType(mIsReplace ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP).build();
				mClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
						if (responseCode == BillingResponse.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
							purchase.setAmountMicrosOnMarket(String.valueOf(skuDetailsList.get(0).getPriceAmountMicros()));
							purchase.setCurrencyCodeOnMarket(skuDetailsList.get(0).getPriceCurrencyCode());
						}
						if (!mIsReplace)
							DataManager.saveTransaction(mContext, purchase);
						report(new IAPResult(IAPResponse.RESPONSE_OK), purchase);
					}
				});
				return;
			}
		}
		report(new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), "Item Id missmatch!!"), null);
	}

	private void report(IAPResult result, Purchase purchase) {
		if (mIsReplace)
			IAP.onReplaceSubscription(result, purchase);
		else
			IAP.onPurchase(result, purchase);
	}

	/**
	 * What the store owns and nobody consumed yet, with the transaction id kept for it; a purchase
	 * made outside this SDK has none (0).
	 */
	@Override
	public void getRemainTransactions(final Context context, OnGetRemainTransactionsListener listener) {
		connect(context, new Runnable() {
			@Override
			public void run() {
				com.android.billingclient.api.Purchase.PurchasesResult owned = mClient.queryPurchases(BillingClient.SkuType.INAPP);
				if (owned.getResponseCode() != BillingResponse.OK) {
					IAP.onGetRemainTransactions(toResult(owned.getResponseCode()), null);
					return;
				}

				List<Purchase> saved = DataManager.loadTransactions(context);
				List<Purchase> remain = new ArrayList<Purchase>();
				for (com.android.billingclient.api.Purchase p : owned.getPurchasesList()) {
					Purchase purchase = toPurchase(p, 0, context.getPackageName());
					for (int i = 0; saved != null && i < saved.size(); i++) {
						if (saved.get(i).getTransactionIdOnMarket().equals(p.getOrderId()))
							purchase = saved.get(i);
					}
					remain.add(purchase);
				}
				IAP.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), remain);
			}
		}, new Runnable() {
			@Override
			public void run() {
				IAP.onGetRemainTransactions(new IAPResult(IAPResponse.INITIALIZE_FAIL), null);
			}
		});
	}

	/** Consumes on the store each item kept under its transaction id, then answers once for all. */
	@Override
	public void consumeItems(final Context context, final List<Purchase> items, OnConsumeItemsListener listener) {
		final List<Purchase> targets = new ArrayList<Purchase>();
		for (Purchase item : items) {
			Purchase saved = DataManager.findTransaction(context, item.getTransactionId());
			if (saved != null)
				targets.add(saved);
		}
		if (targets.isEmpty()) {
			IAP.onConsumeItems(new IAPResult(IAPResponse.NO_DATA), items);
			return;
		}

		connect(context, new Runnable() {
			@Override
			public void run() {
				final List<Purchase> consumed = new ArrayList<Purchase>();
				final int[] answers = {0};
				for (final Purchase target : targets) {
					mClient.consumeAsync(tokenOf(target), new ConsumeResponseListener() {
						@Override
						public void onConsumeResponse(int responseCode, String purchaseToken) {
							IAP.logIAP(TAG, "consume " + target.getTransactionId() + " : " + responseCode);
							if (responseCode == BillingResponse.OK || responseCode == BillingResponse.ITEM_NOT_OWNED) {
								DataManager.removeTransaction(context, target);
								consumed.add(target);
							}
							if (++answers[0] == targets.size()) {
								IAPResult result = consumed.size() == targets.size() ? new IAPResult(IAPResponse.RESPONSE_OK)
										: new IAPResult(IAPResponse.MARKET_ERROR);
								IAP.onConsumeItems(result, new ArrayList<Purchase>(consumed));
							}
						}
					});
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				IAP.onConsumeItems(new IAPResult(IAPResponse.INITIALIZE_FAIL), items);
			}
		});
	}

	@Override
	public String getIapSdkVersion() {
		return BILLING_LIBRARY_VERSION;
	}

	@Override
	public String getStoreType() {
		return StoreType.GooglePlay.getType();
	}

	private void connect(Context context, final Runnable onReady, final Runnable onFail) {
		mContext = context.getApplicationContext();
		if (mClient == null)
			mClient = BillingClient.newBuilder(mContext).setListener(this).build();
		if (mClient.isReady()) {
			onReady.run();
			return;
		}

		mClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode) {
				if (responseCode == BillingResponse.OK)
					onReady.run();
				else
					onFail.run();
			}

			@Override
			public void onBillingServiceDisconnected() {
				IAP.logIAP(TAG, "billing service disconnected");
			}
		});
	}

	private static PurchaseImpl toPurchase(com.android.billingclient.api.Purchase p, long transactionId, String applicationId) {
		String receipt = Base64.encodeToString(p.getOriginalJson().getBytes(), Base64.NO_WRAP);
		return new PurchaseImpl(StoreType.GooglePlay.getType(), applicationId, transactionId, p.getSku(), p.getOrderId(),
				receipt, p.getSignature());
	}

	private static String tokenOf(Purchase purchase) {
		try {
			String json = new String(Base64.decode(purchase.getPurchaseData(), Base64.DEFAULT));
			return new com.android.billingclient.api.Purchase(json, purchase.getSignature()).getPurchaseToken();
		} catch (Exception e) {
			return "";
		}
	}

	private static IAPResult toResult(int responseCode) {
		if (responseCode == BillingResponse.USER_CANCELED)
			return new IAPResult(IAPResponse.PURCHASE_CANCELD);
		return new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), "Google Play response " + responseCode);
	}
}
