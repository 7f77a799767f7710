/*
 * Describes a SKU list query and serialises it to the JSON that IAP.skuList and skuListCustom pass
 * to the SKU manager. gameCode, source, kindType and the store code are always written; the
 * optional identity and locale fields are written only when non-empty. Extra params are copied
 * last as top-level keys. getObject rebuilds an instance from such JSON.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuData {
	
	private String storeType = "";
	private String gameCode = "";
	private String platformId = "";
	private String nationCode = "";
	private String languageCode = "";
	private String worldId = "";
	/**
	 * kindType "D" and source "store" are defaults; getObject overwrites both, with "" when the
	 * key is absent.
	 */
	private String kindType = "D";
	private String source = "store";
	private String characterId = "";
	/**
	 * Merged into the top level by toJSONString after the named fields, so a param with the same
	 * key replaces that field, e.g. addParam("source", "web") sends source "web".
	 */
	private Map<String, String> params = new HashMap<String, String>();
	
	public SkuData(String storeType, String gameCode, String platformId) {
		this.storeType = storeType;
		this.gameCode = gameCode;
		this.platformId = platformId;
	}
	
	public void setStoreType(StoreType storeType) {
		this.storeType = storeType.getType();
	}
	
	public void setStoreType(String storeType) { 
		this.storeType = storeType;
	}
	
	public void setPlatformId(String platformId) { 
		this.platformId = platformId; 
	}
	
	public void setNationCode(String nationCode) {
		this.nationCode = nationCode;
	}
	
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}
	
	public void setWorldId(String worldId) {
		this.worldId = worldId;
	}
	
	public void setKindType(String kindType) {
		this.kindType = kindType;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public void setCharacterId(String characterId) {
		this.characterId = characterId;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	/**
	 * Keeps the caller's map itself, so later addParam calls write into it; a null map is skipped
	 * by toJSONString.
	 */
	public void setParam(Map<String, String> params) {
		this.params = params;
	}

	public String getParam(String parameterKey) {
		return params.get(parameterKey);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String toJSONString() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("gameCode", gameCode);
			jsonObject.put("source", source);
			jsonObject.put("kindType", kindType);
			// The store code goes out under "storeCd".
			jsonObject.put("storeCd", storeType);
			
			// platformId goes out under "userKey" and is left out when empty.
			if (Utility.isEmpty(platformId) == false)
				jsonObject.put("userKey", platformId);
			
			if (Utility.isEmpty(nationCode) == false)
				jsonObject.put("nationCd", nationCode);
			
			if (Utility.isEmpty(languageCode) == false)
				jsonObject.put("languageCd", languageCode);

			if (Utility.isEmpty(worldId) == false)
				jsonObject.put("worldId", worldId);
			
			if (Utility.isEmpty(characterId) == false)
				jsonObject.put("characterId", characterId);

			if (params != null && params.size() > 0) {
				Map<String, String> paramMap = params;
				if( paramMap != null ) {
					for (Map.Entry<String, String> entry : paramMap.entrySet()) {
						jsonObject.put(entry.getKey(), entry.getValue());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return jsonObject.toString();
	}

	/**
	 * Reads storeCd, gameCode, userKey, kindType, source, nationCd, languageCd and worldId;
	 * characterId and any extra keys are not read back.
	 */
	public static SkuData getObject(String skuData) throws JSONException {
		JSONObject jsonObject = new JSONObject(skuData);

		String storeCode = jsonObject.optString("storeCd");
		String gameCode = jsonObject.optString("gameCode");
		String userKey = jsonObject.optString("userKey");
		
		SkuData data = new SkuData(storeCode, gameCode, userKey);
		data.setKindType(jsonObject.optString("kindType"));
		data.setSource(jsonObject.optString("source"));
		
		if (jsonObject.has("nationCd"))
		    data.setNationCode(jsonObject.optString("nationCd"));
		if (jsonObject.has("languageCd"))
		    data.setLanguageCode(jsonObject.optString("languageCd"));
		if (jsonObject.has("worldId"))
		    data.setWorldId(jsonObject.optString("worldId"));
		
		return data;
	}
}
