/*
 * Static facade over one lazily created IAP instance that holds the store implementation, the last
 * caller's context and one listener per operation. createIAP picks the store through IAPFactory
 * and must run before the request methods that call through iap. Request methods such as purchase,
 * consumeItems and getRemainTransactions save the listener and context, then delegate to the
 * store. The store reports back through the static on* callbacks, which send a LogManager log
 * where they do and forward to the saved listener. Debug logging is switched on by createIAP's
 * flag or a "dev" zone.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.factory.IAPFactory;
import net.zalvovan.m.billing.raven.impl.google.googleplay.IabBroadcast;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.listener.OnStartPurchaseListener;
import net.zalvovan.m.billing.raven.pay.proxy.FraudProxy;
import net.zalvovan.m.billing.raven.sku.SkuManager;
import net.zalvovan.m.billing.raven.sku.SkuManagerFactory;

public class IAP {
	public final static String TAG = "IAP Adap";
	private final static String VERSION = "4.1.6";
	
	/**
	 * Created on first use by get, under lock.
	 */
	static IAP theInstance = null;
	final static Object lock = new Object();
	
	/**
	 * Stored lowercased by setZone; "real" until changed.
	 */
	private static String zoneType = "real";
	private static boolean isDebuggable = false;
	private static String platformId = "";
	/**
	 * Collects every debug line with its tag, one per line, only while isDebuggable is true.
	 */
	private static StringBuffer logString = new StringBuffer();

	private IIAP iap = null;
	private String type = null;
	private Context context = null;
	private OnPurchaseListener purchaseListener = null;
	private OnGetRemainTransactionsListener getRemainTransactionListener = null;
	private OnConsumeItemsListener consumeListener = null;
	private OnReplaceSubscriptionListener replaceSubscriptionListener = null;
	private OnStartPurchaseListener startPurchaseListener = null;
	private IabBroadcast iabBroadcast = null;
	
	public static void logIAP( String tag, String string ) {
		if( isDebuggable == true ) {
			Log.i( tag, string ); 			
			logString.append( "[" + tag + "] " + string );
			logString.append( "\n" );
		}
	}
	
	public static boolean getDebuggable() {
		return isDebuggable;
	}
	
	/**
	 * An empty zone keeps the current one. "dev" in any case turns debugging on, but no zone turns
	 * it off, and the zone is stored lowercased, e.g. "DEV" becomes "dev". createIAP overwrites
	 * isDebuggable, so calling it with false after setZone("dev") turns debugging off again.
	 */
	public static void setZone(String zone) {
		if (Utility.isEmpty(zone)) {
			zone = zoneType;
		}
		
		if (zone.toLowerCase().equalsIgnoreCase("dev"))
			IAP.isDebuggable = true;
		
		zoneType = zone.toLowerCase();
		
		if (Utility.isEmpty(zoneType) == false)
			logIAP(TAG, "setZone::" + zoneType);
	}
	
	public static String getZone() {
		return zoneType;
	}
	
	public static void setUseNmsLog(boolean isLog) {
		LogManager.setUsed(isLog);
	}
	
	public static void setUseSkuAlert(boolean alert) {
		SkuManager.setUseAlert(alert);
	}
	
	/**
	 * Returns "" instead of null; the value is recorded by purchase from its PurchaseData.
	 */
	public static String getPlatformId() {
		return (platformId == null)? "" : platformId;
	}
	
	/**
	 * A null storeType returns false; otherwise delegates with the type's store code.
	 */
	@Deprecated
	public static boolean createIAP(StoreType storeType, boolean isDebuggable) {
		if (storeType == null)
			return false;
		
		return createIAP(storeType.getType(), isDebuggable);
	}
	
	/**
	 * Sets the shared debug flag first so the following log line obeys it. Returns true only when
	 * the factory produced a store implementation; the code is kept in type even when it did not.
	 */
	public static boolean createIAP(String storeCode, boolean isDebuggable) {
		IAP.isDebuggable = isDebuggable;
		
		if (IAP.isDebuggable) {
			if (Utility.isEmpty(storeCode) == false)
				logIAP(TAG, "createIAP::" + storeCode);
		}

		IAP adap = IAP.get(null);
		
		if (adap == null)
			return false;
		
		adap.type = storeCode;
		adap.iap = IAPFactory.create(storeCode);
		
		return (adap.iap != null);
	}
	
	/**
	 * Null while no store implementation exists, even if a code was recorded.
	 */
	public static String getStoreType() {
		IAP adap = IAP.get(null);
		
		if (adap.iap == null)
			return null;
		
		return adap.type;
	}
	
	/**
	 * The listener is kept so onGetRemainTransactions can forward the store's answer.
	 */
	public static void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		logIAP(TAG, "getRemainTransactions");
		IAP adap = IAP.get(context);
		adap.getRemainTransactionListener = listener;
		adap.context = context;
		adap.iap.getRemainTransactions(context, listener);
	}
	
	/**
	 * Records the platform id for getPlatformId and sends version logs for this adapter and for
	 * the store SDK. It then passes the purchase JSON and transaction id to the store; the outcome
	 * returns through onPurchase.
	 */
	public static void purchase(Activity context, PurchaseData purchaseData,
			OnPurchaseListener listener) {
		IAP adap = IAP.get(context);
		adap.purchaseListener = listener;
		adap.context = context;
		platformId = purchaseData.getPlatformId();
		
		if (purchaseData != null)
			logIAP(TAG, "purchase::" + purchaseData.toJSONString());
		
		LogManager.sendVersionLog(context, "IAP", IAP.getVersion());
		LogManager.sendVersionLog(context, "IAP_" + adap.iap.getStoreType(), adap.iap.getIapSdkVersion());
		adap.iap.purchase(context, purchaseData.toJSONString(),
				purchaseData.getTransactionId(),
				listener);
	}
	
	/**
	 * Passes only the filtered purchases from ConsumeData, not its raw results; completion comes
	 * back through onConsumeItems.
	 */
	public static void consumeItems(Context context, ConsumeData consumeData, OnConsumeItemsListener listener) {
		IAP adap = IAP.get(context);
		adap.consumeListener = listener;
		adap.context = context;
		
		logIAP(TAG, "consumeItems");
		adap.iap.consumeItems(context, consumeData.getConsumeData(), listener);
	}
	
	/**
	 * The query goes through SkuManagerFactory, not the store implementation, and the listener is
	 * handed straight to it rather than stored.
	 */
	public static void skuList(Context context, SkuData skuData, OnSkuListener listener) {
		IAP adap = IAP.get(context);
		adap.context = context;
		
		if (skuData != null)
			IAP.logIAP(IAP.TAG, "skuList::" + skuData.toJSONString());
		
		SkuManagerFactory.newInstance(context).querySkuList(skuData.toJSONString(), listener);
	}
	
	/**
	 * FraudProxy shows the view and receives the listener directly; nothing is kept for a later
	 * callback.
	 */
	public static void antiFraud(Activity context, TransactionData transactionData, OnFraudListener listener) {
		IAP adap = IAP.get(context);
		adap.context = context;
		
		if (transactionData != null)
			IAP.logIAP(IAP.TAG, "antiFraud::" + transactionData.toJSONString());
		
		FraudProxy fraudProxy = FraudProxy.newInstance();
		fraudProxy.launchFraudView(context, transactionData, listener);
	}
	
	/**
	 * The outcome returns through onReplaceSubscription.
	 */
	public static void replaceSubscription(Activity context, String toDelete, String toAdd, OnReplaceSubscriptionListener listener) {
		IAP adap = IAP.get(context);
		adap.replaceSubscriptionListener = listener;
		adap.context = context;
		
		if (Utility.isEmpty(toDelete) && Utility.isEmpty(toAdd))
			IAP.logIAP(IAP.TAG, "replaceSubscription::" + toDelete + ", " + toAdd);
		
		adap.iap.replaceSubscription(context, toDelete, toAdd, listener);
	}
	
	public static void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener) {
		IAP adap = IAP.get(context);
		adap.context = context;
		
		if (skuData != null)
			IAP.logIAP(IAP.TAG, "skuListCustom::" + skuData.toJSONString());
		
		SkuManagerFactory.newInstance(context).querySkuListCustom(skuData.toJSONString(), listener);
	}
	
	/**
	 * Returns false and keeps any earlier listener when given null.
	 */
	public static boolean setStartPurchaseListener(OnStartPurchaseListener listener) {
	    IAP adap = IAP.get(null);
	    
	    if (listener == null)
	        return false;
	    
	    adap.startPurchaseListener = listener;
	    
	    return true;
	}
	
	/**
	 * Returns false unless a listener is given and the chosen store type equals the Google Play
	 * type, ignoring case. The IabBroadcast helper is created on first use and reused afterwards.
	 */
	public static boolean registerGooglePromoListener(Context context, OnIabBroadcastListener listener) {
		IAP adap = IAP.get(context);
		
		if (listener == null || adap == null || Utility.isEmpty(adap.type) || 
				adap.type.equalsIgnoreCase(StoreType.GooglePlay.getType()) == false)
			return false;
		
		if (adap.iabBroadcast == null)
			adap.iabBroadcast = new IabBroadcast();
		
		return adap.iabBroadcast.registerGooglePromoListener(context, listener);
	}
	
	/**
	 * Creates the helper when absent, so this may run before any registration.
	 */
	public static void unregisterGooglePromoListener(Context context) {
		IAP adap = IAP.get(context);
		
		if (adap.iabBroadcast == null)
			adap.iabBroadcast = new IabBroadcast();
		
		adap.iabBroadcast.unregisterGooglePromoListener(context);
	}
	
	/**
	 * Logs with the context saved by the last request, then forwards to the listener saved by
	 * purchase; without a listener the result is only logged.
	 */
	public static void onPurchase(IAPResult result, Purchase purchase) {
		IAP adap = IAP.get(null);
		LogManager.sendPurchaseLog(adap.context, result, purchase);
		
		if (adap != null && adap.purchaseListener != null)
			adap.purchaseListener.onPurchase(result, purchase);
	}
	
	public static void onGetRemainTransactions(IAPResult result, List<Purchase> remainPurchase) {
		IAP adap = IAP.get(null);
		LogManager.sendGetRemainLog(adap.context, result, remainPurchase);
		
		if (adap != null && adap.getRemainTransactionListener != null)
			adap.getRemainTransactionListener.onGetRemainTransactions(result, remainPurchase);
	}
	
	/**
	 * The store may report one Purchase or an ArrayList of them; both become one list for the
	 * consume log. A null purchase skips the log, and any other type logs an empty list. The
	 * listener is called in every case where one is set.
	 */
	public static void onConsumeItems(IAPResult result, Object purchase) {
		IAP adap = IAP.get(null);
		
		if(purchase != null) {
			// consume log format because consume log function use array list purchase(purchase transaction only)
			List<Purchase> consumePurchase = new ArrayList<Purchase>();	
			if (purchase instanceof Purchase ) {	
				consumePurchase.add((Purchase) purchase);
			} else if (purchase instanceof ArrayList<?>) {
				try {
					ArrayList<Purchase> purchases =  (ArrayList<Purchase>) purchase;
					if(!purchases.isEmpty()) {
						consumePurchase.addAll(purchases);
					}
				} catch (Exception e) {
					IAP.logIAP("IAP", "Exception : " + e.toString());
					IAP.logIAP("IAP", "Parse Error : " + purchase.toString());
				}
			}
			LogManager.sendConsumeLog(adap.context, result, consumePurchase);
		}
		
		if (adap != null && adap.consumeListener != null)
			adap.consumeListener.onConsumeItems(result);
	}
	
	public static void onReplaceSubscription(IAPResult result, Purchase purchase) {
		IAP adap = IAP.get(null);
		
		if (adap != null && adap.replaceSubscriptionListener != null)
			adap.replaceSubscriptionListener.onReplaceSubscription(result, purchase);
	}
	
	/**
	 * Forwards the store's start-of-purchase notice to the listener set by
	 * setStartPurchaseListener; ignored when none is set.
	 */
	public static void onStartPurchase(PurchaseStartData purhcaseStartData) {
	    IAP adap = IAP.get(null);

	    if (adap != null && adap.startPurchaseListener != null) {
	        logIAP(IAP.TAG, "start purchase listener");
	        adap.startPurchaseListener.onStartPurchase(purhcaseStartData);
	    }
	}
	
	/**
	 * Creates the singleton under lock so concurrent first calls share one instance. Whenever a
	 * context is given, it also calls Utility.initADID with it.
	 */
	private static IAP get(Context context) {
		synchronized (IAP.lock) {
			if (IAP.theInstance == null)
				IAP.theInstance = new IAP();
			
			if (context != null)
                Utility.initADID(context);
		}
		
		return IAP.theInstance;
	}
	
	/**
	 * The value purchase sends in its "IAP" version log.
	 */
	public static String getVersion() {
		return VERSION;
	}
}
