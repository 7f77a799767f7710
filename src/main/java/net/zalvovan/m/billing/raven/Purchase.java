package net.zalvovan.m.billing.raven;

/**
 * One store purchase as the SDK hands it on: the server's transaction id, the store's receipt and
 * what the store said about the price.
 */
public interface Purchase {

	/** Transaction id the billing server issued for this purchase. */
	long getTransactionId();

	/** Transaction id this one replaces (a subscription change), 0 when none. */
	long getOriginTransactionId();

	/** The store's own order id. */
	String getTransactionIdOnMarket();

	String getProductId();

	String getStoreType();

	/** Price in micros as a decimal string, "0" when the store gave none. */
	String getAmountMicrosOnMarket();

	String getCurrencyCodeOnMarket();

	String getApplicationId();

	String getAdid();

	String getPlatformId();

	String getSdkVersion();

	/** The store's receipt: Base64 of its JSON text. */
	String getPurchaseData();

	String getSignature();

	/** The fields the billing server verifies, as JSON object text. */
	String toJSONString();
}
