package net.zalvovan.m.billing.raven.refer;

import org.json.JSONObject;

/** One row of the SKU server's custom product list, kept as the server sent it. */
public class IAPSkuCustom {
	private final JSONObject row;

	public IAPSkuCustom(JSONObject row) {
		this.row = row;
	}

	public static JSONObject getJSONObject(IAPSkuCustom sku) { return sku.row; }
}
