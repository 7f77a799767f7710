package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

import net.zalvovan.m.billing.raven.refer.PurchaseStartData;

public class NativeProxy extends Activity {
	static private final String TAG = "NativeProxy";
	
	private NativeIAP nativeIAP = null;
	
	// singleton instance
	static NativeProxy theInstance;
	
	static public NativeProxy checkInstance() {
		if (theInstance == null) return null;
		return theInstance;
	}
	
	static private NativeProxy checkNativeIAP() {
		NativeProxy proxy = NativeProxy.get();
		if (proxy == null) return null;
		
		if (proxy.nativeIAP == null) {
			proxy.nativeIAP = new NativeIAP();
		}
		
		return proxy;
	}
	
    public static void getVersion(String callbackName, String functionName) {
    	NativeProxy proxy = NativeProxy.checkNativeIAP();
    	System.out.println("called android getVersion!!! " + callbackName + " , " + functionName);
    	proxy.nativeIAP.getVersion(callbackName, functionName);
    }
	
	static public void setZone(String zoneURI){
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.setZone(zoneURI);
	}
	
	static public void setUseNmsLog(boolean isUse){
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.setUseNmsLog(isUse);;
	}
	
	static public void setUseSkuAlert(boolean isOn){
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.setUseSkuAlert(isOn);;
	}
	
	static public void setNmsLogUrl(String nmsLogUrl){
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.setNmsLogUrl(nmsLogUrl);;
	}

	static public void createIAP(String clientId, boolean isDebug, String googlePublicKey, String plainEncodedKey) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.createIAP(clientId, isDebug, googlePublicKey, plainEncodedKey);
	}
	
	static public void getRemainTransactions(Activity activity, String playerId,String callbackReceiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.getRemainTransactions(activity, playerId, callbackReceiver);
	}
	
	static public void purchase(Activity activity, String skuToBuy,String callbackReceiver,String customPayload) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.purchase(activity, skuToBuy,callbackReceiver,customPayload);
	}
	
	static public void consumeItems(Activity activity, String transactionId,String receipt,String callbackReceiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.consumeItems(activity, transactionId,receipt, callbackReceiver);
	}
	
	static public void skuList(Activity activity, String skuList,String isEncode, String callbackReceiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.skuList(activity, skuList, isEncode, callbackReceiver);
	}
	
	static public void antiFraud(Activity activity, String receiptInfo , String orderId, String callbackReceiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.antiFraud(activity, receiptInfo, orderId, callbackReceiver);
	}
	
	static public void replaceSubscription(Activity activity, String oldSkuCode , String newSkuCode, String transactionId,String callbackReceiver ) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.replaceSubscription(activity, oldSkuCode, newSkuCode, transactionId, callbackReceiver);
	}
	
	static public void skuListCustom(Activity activity, String skuList, String isEncode, String callbackReceiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.skuListCustom(activity, skuList, isEncode, callbackReceiver);
	}

	static public void onStartPurchaseDelegate(PurchaseStartData purchaseStartData) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.onStartPurchaseDelegate(purchaseStartData, "AndroidRaven", "onStartPurchase");
	}

	static public void registerGooglePromoListener(Activity activity, String productId,String endDateTime,String callbackReceiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.registerGooglePromoListener(activity, productId, endDateTime, callbackReceiver);
	}
	
	static public void unregisterGooglePromoListener(Activity activity) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.unregisterGooglePromoListener(activity);
	}

    /* singleton */ 
    private static NativeProxy get() {
    	if (theInstance == null) theInstance = new NativeProxy();
    	return theInstance;
    }
}
