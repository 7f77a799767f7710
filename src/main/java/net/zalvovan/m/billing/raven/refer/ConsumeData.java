/*
 * Turns a JSON server response into a list of purchases to consume, plus the raw per-item results.
 * The constructor stores the purchase flag and calls parseResponse. parseResponse reads the
 * top-level resCode through getResultCode and, depending on that code and the flag, builds Result
 * entries with getResultData and copies them into PurchaseImpl objects. getObject builds an
 * instance from a wrapper JSON holding the flag and the response string. A JSONException while
 * parsing sets result to -999 instead of propagating.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeData {
	public final static String TAG  = "ConsumeData";

	/**
	 * When false, every parsed item becomes a purchase whatever its own result code, and items are
	 * read even when resCode is not 0.
	 */
	private boolean isPurchase = true;
	/**
	 * Top-level resCode: -1 when the response is empty or lacks the key, -999 after a JSON error.
	 */
	private int result = -1;

	/**
	 * Only the items that pass the filter in parseResponse; this is what IAP.consumeItems hands to
	 * the store.
	 */
	private List<Purchase> mPurchases;
	/**
	 * Every parsed item, whether or not it became a purchase.
	 */
	private List<Result> mResults;
	
	public ConsumeData(boolean isPurchase, String serverResponse) {
		
		if (Utility.isEmpty(serverResponse))
			IAP.logIAP(TAG, "serverResponse : " + serverResponse);

		// Both lists exist before parsing starts, so the getters return a list even when parsing
		// fails.
		mPurchases = new ArrayList<Purchase>();
		mResults = new ArrayList<Result>();
		this.isPurchase = isPurchase;
		parseResponse(serverResponse);
	}
	
	public int getResult() { return result; }
	public List<Purchase> getConsumeData() { return mPurchases; }
	public List<Result> getResults() { return mResults; }
	
	/**
	 * Replaces the contents, not the list reference, so a list obtained earlier from
	 * getConsumeData sees the new items.
	 */
	public void setConsumeData(List<Purchase> items) { 
		mPurchases.clear();
		mPurchases.addAll(items);
	}
	
	private void parseResponse(String serverResponse) {
		try {
			this.result = getResultCode(serverResponse);
			// Example: resCode 0 with item results 0, 5 and 801 and isPurchase true gives
			// purchases for items 0 and 801, while mResults holds all three.
			if (this.result == 0)
			{
				List<Result> results  = getResultData(serverResponse);
				if (results.size() > 0) {
					for(Result result : results) {
						
						// Keep results 0, 2 and 800~810, or every result when this is not a purchase.
						if (result.result == 0 || result.result == 2 || 
								(result.result >= 800 && result.result <= 810) ||
									isPurchase == false) {
							PurchaseImpl purchase = new PurchaseImpl();
							purchase.setTransactionId(result.transactionId);
							purchase.setExpiryTimeMillis(result.expiryDatetime);
							purchase.setPaymentState(result.paymentState);
							this.mPurchases.add(purchase);
						}
						this.mResults.add(result);
					}
				}
			}
			else 
			{
				// For non-purchase data the items are still read and all of them kept on a
				// non-zero code; for purchase data with a non-zero code both lists stay empty.
				if (this.result != 0 && isPurchase == false) {

					List<Result> results  = getResultData(serverResponse);
					if (results.size() > 0) {
						for(Result result : results) {
							PurchaseImpl purchase = new PurchaseImpl();
							purchase.setTransactionId(result.transactionId);
							purchase.setExpiryTimeMillis(result.expiryDatetime);
							purchase.setPaymentState(result.paymentState);
							this.mPurchases.add(purchase);
							this.mResults.add(result);
						}
					}	
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.result = -999;
		}
	}
	
	/**
	 * Parses the response again and reads its "results" array. A missing field falls back to id 0,
	 * result -1, expiry "" or paymentState -1. A missing array or bad element is caught here, sets
	 * result to -999 and returns the items collected so far.
	 */
	private List<Result> getResultData(String serverResponse) {
		List<Result> results = new ArrayList<Result>();
		
		try {
			JSONObject jsonObject = new JSONObject(serverResponse);
			JSONArray array = jsonObject.getJSONArray("results");
			
			for (int i=0; i<array.length(); i++) {
				JSONObject data = array.getJSONObject(i);
				String expiryTimeMillis = "";
				long originTransactionId = 0;
				int result = -1;
				int paymentState = -1;
				
				// originTransactionId wins over transactionId; the value is read as a string and
				// parsed, so a number or a numeric string both work.
				if (data.has("originTransactionId")) {
					originTransactionId = Long.parseLong(data.optString("originTransactionId", "0"));
				} else if( data.has("transactionId")) {
					originTransactionId = Long.parseLong(data.optString("transactionId", "0"));
				}
				
				if (data.has("result")) {
					result = data.optInt("result", -1);
				}

				if (data.has("expiryTimeMillis")) {
					expiryTimeMillis = data.optString("expiryTimeMillis", "0");
				}

				if (data.has("paymentState")) {
					paymentState = data.optInt("paymentState", -1);
				}
				
				Result purchaseResult = new Result(originTransactionId, result, expiryTimeMillis, paymentState);
				results.add(purchaseResult);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			this.result = -999;
		}
		return results;
	}

	/**
	 * Returns -1 for null or empty input without parsing; text that is not a JSON object throws
	 * JSONException to parseResponse.
	 */
	private int getResultCode(String serverResponse) throws JSONException {
		int resCode = -1;
		JSONObject jsonObject = null;

		if (serverResponse == null || serverResponse.length() <= 0)
			return resCode;

		jsonObject = new JSONObject(serverResponse);
		if (jsonObject.has("resCode"))
			resCode = jsonObject.optInt("resCode", -1);

		return resCode;
	}
	
	/**
	 * isPurchased reads as false and serverResponse as an empty string when the key is absent.
	 */
	public static ConsumeData getObject(String consumeData) throws JSONException {
		JSONObject jsonObject = new JSONObject(consumeData);
		
		boolean isPurchase = jsonObject.optBoolean("isPurchased");
		String serverResponse = jsonObject.optString("serverResponse");
		
		return new ConsumeData(isPurchase, serverResponse);
	}

	/**
	 * Inner, non-static class, so each Result belongs to a ConsumeData instance; expiryDatetime
	 * keeps the raw expiryTimeMillis string.
	 */
	public class Result {
		public long transactionId;
		public int result;
		public String expiryDatetime = "";
		public int paymentState = -1;

		public Result(long transactionId, int result, String expiryTimeMillis, int paymentState) {
			this.transactionId = transactionId;
			this.result = result;
			this.expiryDatetime = expiryTimeMillis;
			this.paymentState = paymentState;
		}
	}
}
