/*
 * Holds the fields of one store purchase request plus a free-form string map, and turns them into
 * a JSON string and back. toJSONString writes fixed keys, putting storeType under "StoreCD" and
 * the map under "payload", and getObject parses that same shape. The constructors fill
 * platformCode and modeFlag with defaults. Afterwards only platformId, itemId, worldId and
 * modeFlag have setters, while params can grow through addParam and addParams.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.NmsUtility;
import net.zalvovan.m.billing.raven.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionData {

	/**
	 * Fields start as empty strings, so toJSONString writes "" rather than leaving a key out when
	 * a setter was never called.
	 */
	private String storeType = "";
	private String gameCode = "";
	private String platformId = "";
	private String platformCode = "";
	private String itemId = "";
	private String worldId = "";
	private String modeFlag = "";
	
	/**
	 * A repeated key replaces the earlier value. HashMap iteration order is not fixed, so the
	 * order of the payload array may differ between maps holding the same entries.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	
	/**
	 * Defaults the store to Google Play and reads platformId from NmsUtility.getPlayerID() once,
	 * when the object is built.
	 */
	public TransactionData(String gameCode) {
		storeType = StoreType.GooglePlay.getType();
		this.gameCode = gameCode;
		this.platformId = NmsUtility.getPlayerID();
		this.platformCode = "zalvovan";
		this.modeFlag = "NM";
	}
	
	public TransactionData(String storeType, String gameCode) {
		this.storeType = storeType;
		this.gameCode = gameCode;
		this.platformId = NmsUtility.getPlayerID();
		this.platformCode = "zalvovan";
		this.modeFlag = "NM";
	}
	
	public TransactionData(String storeType, String gameCode, String platformId) {
		this.storeType = storeType;
		this.gameCode = gameCode;
		this.platformId = platformId;
		this.platformCode = "zalvovan";
		this.modeFlag = "NM";
	}
	
	/**
	 * getObject uses this constructor, so every field it sets here comes straight from the parsed
	 * JSON.
	 */
	public TransactionData(String storeType, String gameCode, String platformId, String platformCode) {
		this.storeType = storeType;
		this.gameCode = gameCode;
		this.platformId = platformId;
		this.platformCode = platformCode;
		this.modeFlag = "NM";
	}
	
	public String getStoreType() { return storeType; }
	public String getGameCode() { return gameCode; }
	public String getPlatformId() { return platformId; }
	public String getPlatformCode() { return platformCode; }
	public String getItemId() { return itemId; }
	public String getWorldId() { return worldId; }
	public String getModeFlag() { return modeFlag; }
	
	
	public void setPlatformId(String newPlatformId) { platformId = newPlatformId; }
	public void setItemId(String newItemId) { itemId = newItemId; }
	public void setWorldId(String newWorldId) { worldId = newWorldId; }
	public void setModeFlag(String newModeFlag) { modeFlag = newModeFlag; }
	
	
	public void addParam(String key, String value) {
		params.put(key, value);
	}
	
	/**
	 * Copies the entries into this object's own map, and incoming keys overwrite existing ones.
	 */
	public void addParams(Map<String, String> params) {
		this.params.putAll(params);
	}
	
	public String getParam(String key) {
		return params.get(key);
	}
	
	/**
	 * Returns the live map rather than a copy, so a caller's changes show up in later toJSONString
	 * output.
	 */
	public Map<String, String> getParams() {
		return params;
	}
	
	/**
	 * Returns null, not a partial string, when any put raises JSONException, so callers must check
	 * for null.
	 */
	public String toJSONString() {
		String jsonStr = "";
		JSONObject json = new JSONObject();
		try {
			json.put("StoreCD", storeType);
			json.put("gameCode", gameCode);
			json.put("platformId", platformId);
			json.put("platformCode", platformCode);
			json.put("itemId", itemId);
			json.put("worldId", worldId);
			json.put("modeFlag", modeFlag);
			
			// Each param becomes its own single-key object, so {a=1, b=2} gives
			// [{"a":"1"},{"b":"2"}], nested as the array getObject reads back.
			if (params.size() > 0) {
				JSONArray array = new JSONArray();
				JSONObject obj = null;
				
	            Iterator<Map.Entry<String,String>> iter = params.entrySet().iterator();
	            while (iter.hasNext()) {
	                Map.Entry<String,String> entry = iter.next();
	    			obj = new JSONObject();
	    			obj.put(entry.getKey(), entry.getValue());
	    			array.put(obj);
				}
				
				if (array.length() > 0) {
					json.put("payload", array);
				}
			}
			
			jsonStr = json.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return jsonStr;
	}
	
	/**
	 * Throws JSONException only when jsonStr does not parse as a JSON object. Missing keys become
	 * "" through optString, so {"StoreCD":"s","gameCode":"g"} yields platformCode "" and modeFlag
	 * "" rather than the constructor's "NM".
	 */
	public static TransactionData getObject(String jsonStr) throws JSONException {
		TransactionData data = null;
		JSONObject json = new JSONObject(jsonStr);
		String tmpStoreType = json.optString("StoreCD");
		String tmpGameCode = json.optString("gameCode");
		String tmpPlatformId = json.optString("platformId");
		String tmpPlatformCode = json.optString("platformCode");
		String tmpItemId = json.optString("itemId");
		String tmpWorldId = json.optString("worldId");
		
		// Falls back to the current player, as the one- and two-argument constructors do, whenever
		// Utility.isEmpty reports the parsed id as empty.
		if (Utility.isEmpty(tmpPlatformId)) {
			tmpPlatformId = NmsUtility.getPlayerID();
		}
		
		data = new TransactionData(tmpStoreType, tmpGameCode, tmpPlatformId, tmpPlatformCode);
		data.setModeFlag(json.optString("modeFlag"));
		
		if (!Utility.isEmpty(tmpItemId)) {
			data.setItemId(tmpItemId);
		}
		
		if (!Utility.isEmpty(tmpWorldId)) {
			data.setWorldId(tmpWorldId);
		}
		
		if (json.has("payload")) {
			JSONArray array = json.optJSONArray("payload");
			if (array != null) {
				if (array.length() > 0) {
					for (int i=0; i<array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						Iterator<String> keys = obj.keys();
						
						// Every key of each array element is added, and a key seen again in a
						// later element overwrites the earlier value.
						while (keys.hasNext()) {
							String key = keys.next();
							data.addParam(key, obj.optString(key) );
						}
						
					}
				}
			}
		}

		return data;
	}
	
}
