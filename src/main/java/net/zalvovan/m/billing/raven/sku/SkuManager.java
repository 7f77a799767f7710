package net.zalvovan.m.billing.raven.sku;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.network.callback.OnSkuListCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.IAPSkuCustom;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the SKU server (SkuEnvironment) for the product list of a SkuData query. The listener always
 * gets a list, empty on failure; with the alert on, a failure is also shown to the user.
 */
public class SkuManager {
	private static final String TAG = "SkuManager";
	private static boolean useAlert = false;

	private final Context mContext;

	public SkuManager(Context context) {
		mContext = context;
	}

	public static void setUseAlert(boolean alert) {
		useAlert = alert;
	}

	public void querySkuList(final String skuData, final OnSkuListener listener) {
		query(SkuEnvironment.getInstance(mContext).getSkuListUrl(), skuData, new OnSkuListCallback() {
			@Override
			public void onSkuList(int type, String content) {
				List<IAPSku> skuList = new ArrayList<IAPSku>();
				IAPResult result = readRows(type, content);
				if (result.isSuccess()) {
					JSONArray rows = toRows(content);
					for (int i = 0; i < rows.length(); i++)
						skuList.add(new IAPSku(rows.optJSONObject(i)));
				}
				finish(skuData, result, skuList);
				listener.onSkuList(result, skuList);
			}
		});
	}

	public void querySkuListCustom(final String skuData, final OnSkuCustomListener listener) {
		query(SkuEnvironment.getInstance(mContext).getSkuPrivateUrl(), skuData, new OnSkuListCallback() {
			@Override
			public void onSkuList(int type, String content) {
				List<IAPSkuCustom> skuList = new ArrayList<IAPSkuCustom>();
				IAPResult result = readRows(type, content);
				if (result.isSuccess()) {
					JSONArray rows = toRows(content);
					for (int i = 0; i < rows.length(); i++)
						skuList.add(new IAPSkuCustom(rows.optJSONObject(i)));
				}
				finish(skuData, result, null);
				listener.onSkuListCustom(result, skuList);
			}
		});
	}

	private void query(String url, String skuData, OnSkuListCallback callback) {
		if (SkuEnvironment.getInstance(mContext).isError()) {
			callback.onSkuList(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), null);
			return;
		}
		try {
			IAP.logIAP(TAG, "query : " + url + " " + skuData);
			new Network().sendSkuList(url, skuData, callback);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onSkuList(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), null);
		}
	}

	/**
	 * OK when the answer arrived and is an array of row objects; otherwise the transport status or
	 * the SDK's own error code is the result.
	 */
	private static IAPResult readRows(int type, String content) {
		if (type != 0)
			return new IAPResult(type);
		JSONArray rows = toRows(content);
		if (rows == null)
			return new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR.getResponse(), "sku list unreadable");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.optJSONObject(i) == null)
				return new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR.getResponse(), "sku list unreadable");
		}
		return new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
	}

	private static JSONArray toRows(String content) {
		try {
			return new JSONArray(content);
		} catch (Exception e) {
			return null;
		}
	}

	private void finish(String skuData, IAPResult result, List<IAPSku> skuList) {
		String source = "";
		try {
			source = new JSONObject(skuData).optString("source");
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogManager.sendSkuLog(mContext, source, result, skuList);

		if (useAlert && !result.isSuccess())
			Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_LONG).show();
	}
}
