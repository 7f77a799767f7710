/*
 * Sends log records about billing activity to an HTTP log collector, each from its own AsyncTask
 * so the network call stays off the calling thread. Every record starts from setBaseInData, a
 * header with the log id, detail id, player id, local IP and OS flag. An "I_LogDes" payload
 * follows, built from device info, result code and message, and purchase or SKU fields. The
 * purchase, remain, consume, SKU and fraud logs are sent only after setUsed(true). The version log
 * ignores that flag and is sent at most once per kit name per process, and only when the stored
 * version for the kit differs. Failures are printed and not reported to the caller.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.DeviceInfo;
import net.zalvovan.m.billing.raven.helper.DeviceManager;
import net.zalvovan.m.billing.raven.helper.NmsUtility;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager
{    
    private static final String TAG = "LogManager";
    
    /**
     * Shared by the purchase, remain, consume, SKU and fraud logs; the detail ids below tell them
     * apart.
     */
    private static final int NMS_LOG_IAP_ID = 500;          // IAP log id
    private static final int NMS_DETAIL_ID__VERSION = 1;
    
    /**
     * The version log uses this id together with NMS_DETAIL_ID__VERSION instead of NMS_LOG_IAP_ID.
     */
    private static final int NMS_LOG_VERSION_ID = 6;
    
    /**
     * Null until getUrl picks a host or setUrl sets one.
     */
    private static String NMSLOG_HOST;

    private static final int NMS_DETAIL_ID__SKULIST = 20;
    private static final int NMS_DETAIL_ID__CONSUME = 21;
    private static final int NMS_DETAIL_ID__REMAIN  = 22;
    private static final int NMS_DETAIL_ID__PURCHASE = 23; 
    private static final int NMS_DETAIL_ID__FRAUD  = 24;
    
    /**
     * Gate read at call time by every send method except sendVersionLog; false until setUrl's
     * companion setUsed turns it on.
     */
    private static boolean isUsed = false;
    /**
     * Kit names already handled in this process, whether sent or found unchanged in preferences.
     * It lives only in memory, so a new process checks the stored version again.
     */
    private static Map<String, Boolean> isSendeds = new HashMap<String, Boolean>();

    private static final String VERSION_STORE_NAME = "iapversions";

    /**
     * The host is chosen once, the first time it is needed. Later calls reuse it even if the
     * dev-zone setting changes, unless setUrl replaces it.
     */
    private static String getUrl() {
        if (NMSLOG_HOST == null) {

            if( Utility.isDevZone() ) {
                NMSLOG_HOST = "http://dev-log-collector.example/";
            } else {
                NMSLOG_HOST = "http://log-collector.example/";
            }
        }

        IAP.logIAP(TAG, "NMSLOG_HOST : " + NMSLOG_HOST);
        return NMSLOG_HOST;
    }

    /**
     * Overrides the chosen host; passing null makes the next getUrl choose again by dev zone.
     */
    public static void setUrl(String url) {
        NMSLOG_HOST = url;
    }

    public static void setUsed(boolean value) {
        isUsed = value;
    }

    public static void sendVersionLog(final Context context, final String kitName, final String kitVersion)
    {    
        // An already handled kit name returns before any preference read or network work.
        if (isSendeds.containsKey(kitName)) {
            return;
        }

        try {
            // text preference check
            String read = PreferencesManager.read(context, VERSION_STORE_NAME, kitName);
            // Comparison ignores case, so "1.2.0" stored and "1.2.0" passed again means no send;
            // the kit is just marked as handled.
            if (read != null && read.equalsIgnoreCase(kitVersion)) {
                IAP.logIAP(TAG, "sdk version not changed : " + kitName + " > " + kitVersion);

                isSendeds.put(kitName, true);
                return;
            }

        } catch(Exception e) {
            // If reading the preference fails, execution falls through and the version is sent as
            // if it were new.
            e.printStackTrace();
        }

        // new version : send log and save preference
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {                
                try 
                {
                    JSONObject data = setBaseInData(NMS_LOG_VERSION_ID, NMS_DETAIL_ID__VERSION);
                    
                    String gameCode = NmsUtility.getGameCode();
                    
                    JSONObject descData = new JSONObject();
                    descData.put("kitName", kitName);
                    descData.put("version", kitVersion);
                    // An empty game code falls back to the app's package name so the field is
                    // never left blank.
                    descData.put("gameCode", Utility.isEmpty(gameCode) ? context.getPackageName() : gameCode);
                    data.put("I_LogDes",  descData);
                    
                    Network nhlog = new Network();
                    nhlog.sendNmsLog(getUrl(), data.toString());
                    
                    IAP.logIAP(TAG, "version stored : " + kitName + " > " + kitVersion);
                    // Stored and marked sent only if sendNmsLog returns without throwing. An
                    // exception skips both, so a later call tries again.
                    PreferencesManager.update(context, VERSION_STORE_NAME, kitName, kitVersion);
                    isSendeds.put(kitName, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }    
        }.execute();
    }
    
    /**
     * Sends one entry with the result code and message plus the purchase fields; a null purchase
     * is filled with placeholder values by setPurchaseData.
     */
    public static void sendPurchaseLog(final Context context, final IAPResult result, final Purchase purchase)
    {
        if (!isUsed) return;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                
                try {
                    JSONObject data = setBaseInData(NMS_LOG_IAP_ID, NMS_DETAIL_ID__PURCHASE);
                    
                    DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(IAP.getStoreType(), context);
                    JSONObject purchaseData = deviceInfo.getJSONObject();
                    purchaseData.put("resultCode", result.getResponse());
                    purchaseData.put("resultMessage", result.getMessage());
                    
                    setPurchaseData(context, purchaseData, purchase);
                    
                    JSONArray sendList = new JSONArray();
                    sendList.put(purchaseData);
                    data.put("I_LogDes", sendList);
                    
                    Network nhlog = new Network();
                    nhlog.sendNmsLog(getUrl(), data.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;

            }    
        }.execute();
    }

    /**
     * On success with purchases, sends one entry per purchase; otherwise sends a single entry with
     * placeholder purchase fields. For example, success with 3 purchases gives an array of 3, and
     * a failure gives an array of 1 that carries the error code.
     */
    public static void sendGetRemainLog(final Context context, final IAPResult result, final List<Purchase> purchaseList)
    {
        if (!isUsed) return;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                
                try { 
                    JSONObject data = setBaseInData(NMS_LOG_IAP_ID, NMS_DETAIL_ID__REMAIN);
                    
                    DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(IAP.getStoreType(), context);
                    JSONArray sendList = new JSONArray();
                    
                    // Success with a null or empty list also takes the single-entry branch, so the
                    // array is never empty.
                    if( result.isSuccess() && purchaseList != null && purchaseList.size() > 0) {
                        for(Purchase p : purchaseList) {
                            JSONObject purchaseData = deviceInfo.getJSONObject();
                            purchaseData.put("resultCode", result.getResponse());
                            purchaseData.put("resultMessage", result.getMessage());
                            
                            setPurchaseData(context, purchaseData, p );
                            
                            sendList.put(purchaseData);
                        }
                    } else {
                        JSONObject purchaseData = deviceInfo.getJSONObject();
                        purchaseData.put("resultCode", result.getResponse());
                        purchaseData.put("resultMessage", result.getMessage());
                        
                        setPurchaseData(context, purchaseData, null);
                        
                        sendList.put(purchaseData);
                    }
                    data.put("I_LogDes", sendList);
                    
                    Network nhlog = new Network();
                    nhlog.sendNmsLog(getUrl(), data.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }    
        }.execute();
    }

    /**
     * Builds the same array as sendGetRemainLog, one entry per purchase or a single placeholder
     * entry, but tags it with the consume detail id.
     */
    public static void sendConsumeLog(final Context context, final IAPResult result, final List<Purchase> purchaseList)
    {
        if (!isUsed) return;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                
                try { 
                    JSONObject data = setBaseInData(NMS_LOG_IAP_ID, NMS_DETAIL_ID__CONSUME);
                    
                    DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(IAP.getStoreType(), context);
                    JSONArray sendList = new JSONArray();
                    
                    if( result.isSuccess() && purchaseList != null && purchaseList.size() > 0 ) {
                        for(Purchase p : purchaseList) {
                            JSONObject purchaseData = deviceInfo.getJSONObject();
                            purchaseData.put("resultCode", result.getResponse());
                            purchaseData.put("resultMessage", result.getMessage());
                            
                            setPurchaseData(context, purchaseData, p );
                            
                            sendList.put(purchaseData);
                        }
                    } else {
                        JSONObject purchaseData = deviceInfo.getJSONObject();
                        purchaseData.put("resultCode", result.getResponse());
                        purchaseData.put("resultMessage", result.getMessage());
                        
                        setPurchaseData(context, purchaseData, null);
                        
                        sendList.put(purchaseData);
                    }
                    data.put("I_LogDes", sendList);
                    
                    Network nhlog = new Network();
                    nhlog.sendNmsLog(getUrl(), data.toString());
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }    
        }.execute();
    }
    
    /**
     * Sends one entry describing a SKU query: who asked for it, the ad id, the SDK version and the
     * SKUs returned.
     */
    public static void sendSkuLog(final Context context, final String source, final IAPResult result, final List<IAPSku> skuList)
    {
        if (!isUsed) return;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                
                try { 
                    JSONObject data = setBaseInData(NMS_LOG_IAP_ID, NMS_DETAIL_ID__SKULIST);
                    
                    DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(IAP.getStoreType(), context);
                    JSONObject purchaseData = deviceInfo.getJSONObject();
                    purchaseData.put("resultCode", result.getResponse());
                    purchaseData.put("resultMessage", result.getMessage());
                    
                    purchaseData.put("reqSource", source);
                    purchaseData.put("adid", Utility.getADID());
                    purchaseData.put("sdkVer", IAP.getVersion());
                    
                    if( result.isSuccess() && skuList != null && skuList.size() > 0) {
                        JSONArray skuListData = new JSONArray();
                        for(IAPSku sku : skuList) {
                            skuListData.put(sku.getJSONObject());
                        }
                        
                        purchaseData.put("count", skuList.size());
                        // The SKU list is stored as a JSON string inside the entry, not as a
                        // nested array.
                        purchaseData.put("list", skuListData.toString());
                    } else {
                        // On failure, or when there are no SKUs, count 0 and an empty string keep
                        // both keys present.
                        purchaseData.put("count", 0);
                        purchaseData.put("list", "");
                    }
                    
                    JSONArray sendList = new JSONArray();
                    sendList.put(purchaseData);
                    data.put("I_LogDes", sendList);
                    
                    Network nhlog = new Network();
                    nhlog.sendNmsLog(getUrl(), data.toString());
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }    
        }.execute();
    }
    
    /**
     * Unlike the other IAP logs, this one carries no result code or purchase fields; it carries
     * only device info and values from transactionData.
     */
    public static void sendAntiFraudLog(final Context context, final TransactionData transactionData)
    {
        if (!isUsed) return;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                
                try 
                {
                    JSONObject data = setBaseInData(NMS_LOG_IAP_ID, NMS_DETAIL_ID__FRAUD);
                    
                    DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(IAP.getStoreType(), context);
                    
                    JSONObject purchaseData = deviceInfo.getJSONObject();
                    purchaseData.put("gameCode", transactionData.getGameCode());
                    purchaseData.put("storeType", transactionData.getStoreType());
                    
                    purchaseData.put("platformId", transactionData.getPlatformId());
                    purchaseData.put("platformCode", transactionData.getPlatformCode());
                    
                    purchaseData.put("modeFlag", transactionData.getModeFlag());
                    
                    JSONArray sendList = new JSONArray();
                    sendList.put(purchaseData);
                    
                    data.put("I_LogDes", sendList);
                    
                    Network nhlog = new Network();
                    nhlog.sendNmsLog(getUrl(), data.toString());
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }    
        }.execute();
    }
    
    /**
     * Builds the header shared by every record; the game code and the OS value "1" are fixed,
     * while the player id and IP are read fresh on each call.
     */
    private static JSONObject setBaseInData(int logId, int detailId) throws JSONException
    {
        JSONObject data = new JSONObject();
        
        data.put("I_LogId", logId);                                     // log id
        data.put("I_LogDetailId", detailId);                            // detail id by log type
        data.put("I_GameCode", "netmarbles");
        data.put("I_PID", NmsUtility.getPlayerID());
        data.put("I_ConnectIP", DeviceManager.getLocalIpAddress());
        data.put("I_OS", "1");
        
        return data;
    }

    private static JSONObject setPurchaseData(Context context, JSONObject data, Purchase purchase) throws JSONException
    {        
        // A placeholder purchase with the current store type and empty ids is used, so every entry
        // has the same keys even without a purchase.
        if(purchase == null){
            purchase = new PurchaseImpl(IAP.getStoreType(), "", 0, "", "");
        }
        
        data.put("transactionId", purchase.getTransactionId());
        data.put("transactionIdOnMarket", purchase.getTransactionIdOnMarket());
        data.put("productId", purchase.getProductId());
        data.put("storeType", purchase.getStoreType());
        
        data.put("amount", purchase.getAmountMicrosOnMarket());
        data.put("currencyCode", purchase.getCurrencyCodeOnMarket()); 
        
        data.put("applicationId", purchase.getApplicationId());
        data.put("adid", purchase.getAdid());
        // The package name comes from the context, not from the purchase.
        data.put("packageName", context.getPackageName());
        
        data.put("platformId", purchase.getPlatformId());

        data.put("sdkVer", purchase.getSdkVersion());

        // Returns the same object it was given, after adding the fields to it.
        return data;
    }
}
