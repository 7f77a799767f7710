package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;

/**
 * Interface for IAP.
 */
public interface IIAP {

	/**
	 * Purchase Sku.
	 * @param activity Raven client activity
	 * @param productInfo Purchase data (JSON) of the product to be purchased
	 */
	void purchase(final Activity activity, final String productInfo, final long transactionId, final OnPurchaseListener listener);
	/**
	 * Overload keyed by a transaction id and a product id instead of the product's purchase data.
	 */
	void purchase(final Activity activity, final long transactionId, final String productId, final OnPurchaseListener listener);

	/**
	 * Replace subscription
	 * @param activity Raven client activity
	 * @param oldSkuId User's previous subscription id
	 * @param skuId New subscription id to be purchased
	 */
	void replaceSubscription(Activity activity, String oldSkuId, String skuId, OnReplaceSubscriptionListener listener);

	/**
	 * Consume item and payment complete.
	 * @param context Raven client context
	 * @param items Items to consume
	 */
	void consumeItems(final Context context, final List<Purchase> items, final OnConsumeItemsListener listener);

	/**
	 * Get remain transaction to consume.
	 * @param context Raven client context
	 */
	void getRemainTransactions(final Context context, final OnGetRemainTransactionsListener listener);

	/**
	 * Get current IAP SDK version.
	 * @return IAP SDK version
	 */
	String getIapSdkVersion();

	/**
	 * Get current store type.
	 * @return Store type
	 */
	String getStoreType();
}
