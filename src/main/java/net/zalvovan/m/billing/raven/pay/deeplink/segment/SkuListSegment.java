/*
 * Turns a store SKU-list deep link into a SkuData request and runs it through the SKU manager
 * registered under the link's storedKey. It then caches each returned SKU's product code and
 * display amount as a JSON array in preferences under that same key. The deep-link flow calls
 * getQueryParameters, then convertQueryToObject, then execute with the same parameter map.
 * storedKey is both the in-progress marker checked in SkuManagerFactory and the preference key the
 * caller reads afterwards. It is released on both the listener and exception paths before the
 * callback fires.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.sku.SkuManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 스토어 sku리스트 요청(querySkuList)
 *
 * <p>==============================================================================================
 * { storeType : , gameCode : , playerId : , storedKey : , kindType : , worldId : , NMCharacterID : }
 *
 * <p>* 반드시 포함되어야 하는 항목
 *
 * <p>storeType / gameCode / playerId / storedKey <p>==============================================================================================
 */
public class SkuListSegment extends BaseSegment implements ISegment {

    private final static String TAG = "SkuListSegment";

    /**
     * Uses BaseSegment's parsing unchanged, so this segment sees the same key/value map as any
     * other.
     */
    @Override
    public Map<String, String> getQueryParameters(Uri deepLinkUri) {
        return super.getQueryParameters(deepLinkUri);
    }

    @Override
    public Object convertQueryToObject(Map<String, String> queryParams) {

        // Works on a copy so that removing consumed keys leaves the caller's map intact; execute
        // later reads storedKey from the original map.
        Map<String, String> optionalParams = new HashMap<String, String>(queryParams);

        SkuData tmpSkuData = null;
        // containsKey only proves the keys are present; the emptiness check below rejects keys
        // that are present with empty values.
        if ((optionalParams.containsKey("storeType") && optionalParams.containsKey("gameCode") && optionalParams.containsKey("playerId") && optionalParams.containsKey("storedKey"))) {
            String storeType = optionalParams.remove("storeType");
            String gameCode = optionalParams.remove("gameCode");
            String playerId = optionalParams.remove("playerId");
            // storedKey is checked here but not stored in SkuData; execute takes it from
            // queryParams instead.
            String storedKey = optionalParams.remove("storedKey");
            String kindType = optionalParams.remove("kindType");

            // --------- CP 옵션값들
            String worldId = optionalParams.remove("worldId");

            String NMCharacterID = optionalParams.remove("NMCharacterID");
            // ------------------------------

            if (!Utility.isEmpty(storeType) && !Utility.isEmpty(gameCode) && !Utility.isEmpty(playerId) && !Utility.isEmpty(storedKey)) {
                tmpSkuData = new SkuData(storeType, gameCode, playerId);
                if (!Utility.isEmpty(kindType)) {
                    tmpSkuData.setKindType(kindType);
                } else {
                    // A missing or empty kindType defaults to "C".
                    tmpSkuData.setKindType("C");
                }

                if (!Utility.isEmpty(worldId)) {
                    tmpSkuData.setWorldId(worldId);
                }

                if (!Utility.isEmpty(NMCharacterID)) {
                    tmpSkuData.setCharacterId(NMCharacterID);
                }

                // Only unrecognised keys remain at this point. For example, storeType, gameCode,
                // playerId, storedKey, worldId and foo=1 leave just {foo=1}, which becomes the
                // SkuData param map.
                if (optionalParams.size() > 0) {
                    tmpSkuData.setParam(optionalParams);
                }
            }
        }
        // Null when any required key is missing or empty; the caller treats null as invalid
        // parameters.
        return tmpSkuData;
    }

    @Override
    public void execute(Object contextObj, final Object objectData, Map<String, String> queryParams, final OnSegmentCallback callback) {
        if (objectData != null && objectData instanceof SkuData) {
            final Context context = (Context) contextObj;
            final String storedKey = queryParams.get("storedKey");
            // A second request for a storedKey that is still registered is refused without
            // touching that key, so the in-flight request keeps ownership of it.
            if (SkuManagerFactory.containKey(storedKey)) {
                IAP.logIAP(TAG, "still in progress some skulist request. : " + storedKey);
                callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "still in progress some skulist request."), null);
            } else {
                SkuData skuData = (SkuData) objectData;
                try {
                    SkuManagerFactory.getInstance(context, storedKey).querySkuList(skuData.toJSONString(), new OnSkuListener() {
                        @Override
                        public void onSkuList(IAPResult result, List<IAPSku> skuList) {
                            // Only a successful, non-empty result overwrites the cache; a failure
                            // or empty list leaves any earlier stored value in place.
                            if (result.isSuccess() && skuList.size() > 0) {
                                try {
                                    JSONArray skuArray = new JSONArray();
                                    for (IAPSku iapSku : skuList) {
                                        JSONObject skuObj = new JSONObject();
                                        skuObj.put("productCode", iapSku.getItemId());
                                        skuObj.put("dispAmount", iapSku.getDispAmount());
                                        skuArray.put(skuObj);
                                        IAP.logIAP(TAG, iapSku.getItemId() + " : " + iapSku.getDispAmount());
                                    }

                                    // Here the array length equals skuList.size(), so this check
                                    // only guards against writing an empty array.
                                    if (skuArray.length() > 0) {
                                        PreferencesManager.update(context, null, storedKey, skuArray.toString());
                                        IAP.logIAP(TAG, "skulist stored > " + storedKey + " : " + PreferencesManager.read(context, null, storedKey));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Only storedKey is returned, so the caller can read the cached list
                            // from preferences under that key.
                            Map<String, String> responseParam = new HashMap<>();
                            responseParam.put("storedKey", storedKey);
                            // Released before the callback so a request started from within the
                            // callback for the same key is not refused.
                            SkuManagerFactory.release(storedKey);
                            callback.onSegment(result, responseParam);
                        }
                    });
                } catch (Exception e) {
                    // Covers failures from getInstance, toJSONString or querySkuList; the key is
                    // released here because the listener will not run for this request.
                    e.printStackTrace();
                    SkuManagerFactory.release(storedKey);
                    callback.onSegment(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
                }

            }
        } else {
            // Reached when convertQueryToObject produced something other than SkuData.
            callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "unknown objectData, need SkuData object."), null);
        }
    }

}
