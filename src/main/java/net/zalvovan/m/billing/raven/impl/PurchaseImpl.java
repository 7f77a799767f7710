package net.zalvovan.m.billing.raven.impl;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's Purchase. Its JSON form (getJSONObject) holds every field, so a purchase survives being
 * stored and read back; toJSONString is the same text.
 */
public class PurchaseImpl implements Purchase {

	private long transactionId = 0;
	private long originTransactionId = 0;
	private String transactionIdOnMarket = "";
	private String productId = "";
	private String storeType = "";
	private String amountMicrosOnMarket = "0";
	private String currencyCodeOnMarket = "";
	private String applicationId = "";
	private String adid = "";
	private String platformId = "";
	private String sdkVersion = "";
	private String purchaseData = "";
	private String signature = "";
	private String expiryTimeMillis = "";
	private int paymentState = -1;

	public PurchaseImpl() {
		adid = Utility.getADID();
		platformId = IAP.getPlatformId();
		sdkVersion = IAP.getVersion();
	}

	public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId, String transactionIdOnMarket) {
		this();
		this.storeType = storeType;
		this.applicationId = applicationId;
		this.transactionId = transactionId;
		this.productId = productId;
		this.transactionIdOnMarket = transactionIdOnMarket;
	}

	public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId, String transactionIdOnMarket,
			String purchaseData, String signature) {
		this(storeType, applicationId, transactionId, productId, transactionIdOnMarket);
		this.purchaseData = purchaseData;
		this.signature = signature;
	}

	/** Reads the form getJSONObject writes; a missing transactionId throws. */
	public PurchaseImpl(JSONObject json) throws JSONException {
		transactionId = json.getLong("transactionId");
		originTransactionId = json.optLong("originTransactionId");
		transactionIdOnMarket = json.optString("transactionIdOnMarket");
		productId = json.optString("productId");
		storeType = json.optString("storeType");
		amountMicrosOnMarket = json.optString("amount", "0");
		currencyCodeOnMarket = json.optString("currencyCode");
		applicationId = json.optString("applicationId");
		adid = json.optString("adid");
		platformId = json.optString("platformId");
		sdkVersion = json.optString("sdkVersion");
		purchaseData = json.optString("purchaseData");
		signature = json.optString("signature");
		expiryTimeMillis = json.optString("expiryTimeMillis");
		paymentState = json.optInt("paymentState", -1);
	}

	public static JSONObject getJSONObject(Purchase purchase) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("transactionId", purchase.getTransactionId());
		json.put("originTransactionId", purchase.getOriginTransactionId());
		json.put("transactionIdOnMarket", purchase.getTransactionIdOnMarket());
		json.put("productId", purchase.getProductId());
		json.put("storeType", purchase.getStoreType());
		json.put("amount", purchase.getAmountMicrosOnMarket());
		json.put("currencyCode", purchase.getCurrencyCodeOnMarket());
		json.put("applicationId", purchase.getApplicationId());
		json.put("adid", purchase.getAdid());
		json.put("platformId", purchase.getPlatformId());
		json.put("sdkVersion", purchase.getSdkVersion());
		json.put("purchaseData", purchase.getPurchaseData());
		json.put("signature", purchase.getSignature());
		if (purchase instanceof PurchaseImpl) {
			json.put("expiryTimeMillis", ((PurchaseImpl) purchase).expiryTimeMillis);
			json.put("paymentState", ((PurchaseImpl) purchase).paymentState);
		}
		return json;
	}

	public void setTransactionId(long transactionId) { this.transactionId = transactionId; }
	public void setAmountMicrosOnMarket(String amountMicrosOnMarket) { this.amountMicrosOnMarket = amountMicrosOnMarket; }
	public void setCurrencyCodeOnMarket(String currencyCodeOnMarket) { this.currencyCodeOnMarket = currencyCodeOnMarket; }
	public void setExpiryTimeMillis(String expiryTimeMillis) { this.expiryTimeMillis = expiryTimeMillis; }
	public void setPaymentState(int paymentState) { this.paymentState = paymentState; }

	@Override public long getTransactionId() { return transactionId; }
	@Override public long getOriginTransactionId() { return originTransactionId; }
	@Override public String getTransactionIdOnMarket() { return transactionIdOnMarket; }
	@Override public String getProductId() { return productId; }
	@Override public String getStoreType() { return storeType; }
	@Override public String getAmountMicrosOnMarket() { return amountMicrosOnMarket; }
	@Override public String getCurrencyCodeOnMarket() { return currencyCodeOnMarket; }
	@Override public String getApplicationId() { return applicationId; }
	@Override public String getAdid() { return adid; }
	@Override public String getPlatformId() { return platformId; }
	@Override public String getSdkVersion() { return sdkVersion; }
	@Override public String getPurchaseData() { return purchaseData; }
	@Override public String getSignature() { return signature; }

	@Override
	public String toJSONString() {
		try {
			return getJSONObject(this).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
