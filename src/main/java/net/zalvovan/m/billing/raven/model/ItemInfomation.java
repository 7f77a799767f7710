package net.zalvovan.m.billing.raven.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The application and product a store purchase is for, read from PurchaseData's JSON. */
public class ItemInfomation {
	private final String applicationId;
	private final String productId;

	/** Throws JSONException for null or unreadable text, as PurchaseData gives null for a failed reserve. */
	public ItemInfomation(String json) throws JSONException {
		if (json == null)
			throw new JSONException("no item information");

		JSONObject object = new JSONObject(json);
		applicationId = object.optString("applicationId");
		productId = object.optString("productId");
	}

	public String getApplicationId() { return applicationId; }
	public String getProductId() { return productId; }
}
