package net.zalvovan.m.billing.raven.refer;

import org.json.JSONObject;

/** One row of the SKU server's product list: the product code and the price text to show. */
public class IAPSku {
	private final JSONObject row;

	public IAPSku(JSONObject row) {
		this.row = row;
	}

	public String getItemId() { return row.optString("PRODUCT_CODE"); }
	public String getDispAmount() { return row.optString("DISP_AMOUNT"); }

	/** The row as the server sent it. */
	public JSONObject getJSONObject() { return row; }

	public static JSONObject getJSONObject(IAPSku sku) { return sku.getJSONObject(); }
}
