/*
 * Holds a purchase request built from a platform identity and a JSON server response, and turns it
 * back into the JSON that IAP.purchase hands to the store. The constructor normalises the platform
 * code and copies platformId into both platformId and accountSeq. parseResponse then reads resCode
 * and, only when it is 0, the order fields plus the optional Etc01 block. toJSONString returns
 * null unless that code was 0. getObject builds an instance from a wrapper JSON with platformId,
 * platformCode and serverResponse.
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
	
	private String applicationId = "";
	private String applicationKey = "";
	private String productId = "";
	private String accessToken = "";
	private String platformId = "";
	private String platformCode = "";
	private String accountSeq = "";
	/**
	 * Sent as "CountryCD"; setCountryCode replaces this default.
	 */
	private String countryCode = "KR";
	private String urlInfo = "";
	private String productTypeCd = "";
	private String provideTypeCd = "";
	private long transactionId = 0;
	private int amount = 0;
	/**
	 * resCode from the response: -1 when empty or missing, -999 after a JSON error; toJSONString
	 * needs 0.
	 */
	private int result = -1;

	/**
	 * Known platform names, matched ignoring case, become two-letter codes; any other value is
	 * kept as given. platformCode must not be null.
	 */
	public PurchaseData(String platformId, String platformCode, String serverResponse) {

		if (platformCode.equalsIgnoreCase("kakao"))
			platformCode = "KK";
		else if (platformCode.equalsIgnoreCase("zalvovan"))
			platformCode = "NM";
		else if (platformCode.equalsIgnoreCase("facebook"))
			platformCode = "FB";
		else if (platformCode.equalsIgnoreCase("band"))
			platformCode = "BA";
		else if (platformCode.equalsIgnoreCase("afreeca"))
			platformCode = "AF";
		
		this.platformId = platformId;
		// accountSeq starts equal to platformId; setAccountSeq can change it on its own.
		this.accountSeq = platformId;
		this.platformCode = platformCode;
		parseResponse(serverResponse);
	}
	
	public int getResult() { return result; }
	public String getApplicationId() { return applicationId; }
	public long getTransactionId() { return transactionId; }
	public String getPlatformId() { return platformId; }
	public String getPlatformCode() { return platformCode; }
	
	public void setApplicationId(String applicationId) { this.applicationId = applicationId; }
	public void setTransactionId(long transactionId) { this.transactionId = transactionId; }
	public void setAccountSeq(String accountSeq) { this.accountSeq = accountSeq; }
	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
	public String getProvideTypeCd() { return provideTypeCd; }
	
	/**
	 * With resCode 0 the JSON has twelve fields, and userId and platformId both carry platformId.
	 * transactionId and provideTypeCd are not included; IAP.purchase passes the transaction id
	 * separately.
	 */
	public String toJSONString() {
		if (result != 0)
			return null;
		
		JSONObject jsonObject = new JSONObject();
		
		IAP.logIAP("purchaseData", "toJSONString");
		try {
			jsonObject.put("applicationId", applicationId);
			jsonObject.put("productId", productId);
			jsonObject.put("accountSeq", accountSeq);
			jsonObject.put("userId", platformId);
			jsonObject.put("amount", amount);
			jsonObject.put("applicationKey", applicationKey);
			jsonObject.put("accessToken", accessToken);
			jsonObject.put("platformCode", platformCode);
			jsonObject.put("platformId", platformId);
			jsonObject.put("CountryCD", countryCode);
			jsonObject.put("urlInfo", urlInfo);
			jsonObject.put("productTypeCd", productTypeCd);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return jsonObject.toString();
	}
	
	private void parseResponse(String serverResponse) {
		if (serverResponse == null || serverResponse.length() == 0) {
			result = -1;
			return;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(serverResponse);
			// A response without resCode counts as -1, so none of the fields below are read.
			result = jsonObject.optInt("resCode", -1);

			if (result == 0) {
				if (jsonObject.has("transactionId"))
					transactionId = Long.parseLong(jsonObject.optString("transactionId", "0"));
				if (jsonObject.has("applicationId"))
					applicationId = jsonObject.optString("applicationId");
				if (jsonObject.has("productId"))
					productId = jsonObject.optString("productId");
				if (jsonObject.has("amount"))
					amount = jsonObject.optInt("amount");
				if (jsonObject.has("applicationKey"))
					applicationKey = jsonObject.optString("applicationKey");
				if (jsonObject.has("urlInfo"))
					urlInfo = jsonObject.optString("urlInfo");
				if (jsonObject.has("productTypeCd"))
					productTypeCd = jsonObject.optString("productTypeCd");
				if (jsonObject.has("provideTypeCd"))
					provideTypeCd = jsonObject.optString("provideTypeCd");

				// Etc01 may carry the access token ("strMac" or "token") and an amount override.
				if (jsonObject.has("Etc01")) {
					JSONObject etcObject = jsonObject.getJSONObject("Etc01");
					
					if (etcObject.has("strMac"))
						accessToken = etcObject.optString("strMac");
					else if (etcObject.has("token"))
						accessToken = etcObject.optString("token");
					// strMac wins over token when both are present. The Etc01 amount string is
					// parsed and replaces the top-level amount, e.g. 100 at the top and "120" in
					// Etc01 ends as 120.
					if (etcObject.has("amount"))
						amount = Integer.parseInt(etcObject.optString("amount"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = -999;
		}
	}

	/**
	 * Absent keys read as empty strings; an empty serverResponse leaves result at -1.
	 */
	public static PurchaseData getObject(String purchaseData) throws JSONException {
		JSONObject jsonObject = new JSONObject(purchaseData);
		
		String platformId = jsonObject.optString("platformId");
		String platformCode = jsonObject.optString("platformCode");
		String serverResponse = jsonObject.optString("serverResponse");
		
		return new PurchaseData(platformId, platformCode, serverResponse);
	}
}
