/*
 * Handles the "skuids" deep link. It turns the query into a SkuData, posts it as JSON to the
 * private-ids URL, and passes the returned product codes, joined by commas, to the callback under
 * "ids".
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.network.callback.OnSkuListCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.sku.SkuEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkuIdsSegment extends BaseSegment implements ISegment
{
	private static final String TAG = "SkuIdsSegment";
	
	@Override
	public Map<String, String> getQueryParameters(Uri uriObj) {
		return super.getQueryParameters(uriObj);
	}

	@Override
	public Object convertQueryToObject(Map<String, String> queryMap) {
		// Copied so that the removals below leave the caller's map unchanged.
		Map<String, String> m = new HashMap<String, String>(queryMap);
		if (!m.containsKey("storeType") || !m.containsKey("gameCode") || !m.containsKey("playerId")) {
			return null;
		}
		
		String storeType = m.remove("storeType");
		String gameCode = m.remove("gameCode");
		String playerId = m.remove("playerId");
		// kindType, worldId and NMCharacterID are optional and are set only when non-empty.
		String kindType = m.remove("kindType");
		String worldId = m.remove("worldId");
		String characterId = m.remove("NMCharacterID");
		if (Utility.isEmpty(storeType) || Utility.isEmpty(gameCode) || Utility.isEmpty(playerId)) {
			return null;
		}
		
		SkuData o = new SkuData(storeType, gameCode, playerId);
		if (!Utility.isEmpty(kindType)) o.setKindType(kindType);
		if (!Utility.isEmpty(worldId)) o.setWorldId(worldId);
		if (!Utility.isEmpty(characterId)) o.setCharacterId(characterId);
		// Any keys still left are attached to the SkuData as extra params.
		if (m.size() > 0) o.setParam(m);
		return o;
	}

	@Override
	public void execute(Object activity, Object dataObj, Map<String, String> queryMap, final OnSegmentCallback callback) {
		if (dataObj == null || !(dataObj instanceof SkuData)) {
			callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), 
					"unknown objectData, need SkuData object."), null);
			return;
		}
		
		Context context = (Context) activity;
		SkuData data = (SkuData) dataObj;
		try {
			Network n = new Network();
			n.sendSkuList(getEnvironmentConfig(context).getSkuPrivateIdsUrl(), data.toJSONString(), new OnSkuListCallback() {
				@Override
				public void onSkuList(int type, String content) {
					// Starts as EXCEPTION_OCCURE. It becomes RESPONSE_OK only when type is 0,
					// content is non-empty and the joined ids are non-empty, so an empty array or
					// a parse error reports failure with a null map.
					IAPResult result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE);
					Map<String, String> mapping = null;
					
					// 0 means the sku list request succeeded
					if (type == 0 && !Utility.isEmpty(content)) {
						try {
							String ids = makeResponseFormat(content);
							if (!Utility.isEmpty(ids)) {
								mapping = new HashMap<String, String>();
								mapping.put("ids", ids);
								result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
							}
						} catch (Exception e) { e.printStackTrace(); }
					}
					
					callback.onSegment(result, mapping);
				} 
			});
		} catch (Exception e) { 
			e.printStackTrace(); 
			callback.onSegment(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
		}
	}
	
	/**
	 * Joins each element's PRODUCT_CODE with commas. For example, two rows with codes a and b give
	 * "a,b". A row without the key adds an empty string, so a, missing, b gives "a,,b". A
	 * non-array response or a non-object element throws.
	 */
	private String makeResponseFormat(String responseString) throws Exception {
		StringBuilder sb = new StringBuilder();
		JSONArray data = new JSONArray(responseString);
		for (int i = 0; i < data.length(); i++) {
			JSONObject row = data.getJSONObject(i);
			if (i != 0) sb.append(","); // 결과값 앞/뒤 콤마( , ) 처리 
			String productCode = row.optString("PRODUCT_CODE");
			sb.append(productCode);
		}
		IAP.logIAP(TAG, "ids="+sb.toString());
		return sb.toString();
	}
	
	public SkuEnvironment getEnvironmentConfig(Context ctx) {
		// Environment comes from SkuEnvironment.getInstance for the given context.
		return SkuEnvironment.getInstance(ctx);
	}
}
