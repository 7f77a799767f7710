/*
 * Static bridge that forwards every call from Unity scripts to one shared NativeIAP object. Each
 * entry point first calls checkNativeIAP, which gets the singleton through get() and creates its
 * NativeIAP on first use. It then passes its arguments through unchanged. Because every call
 * reaches the same NativeIAP, the configuration setters and the store operations act on one shared
 * object for the life of the process. The NativeProxy instance is built with new rather than
 * launched, so it serves only to hold that object.
 */
package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

import net.zalvovan.m.billing.raven.refer.PurchaseStartData;

/**
 * Static entry points for Unity's scripts. Each call passes its data (the JSON NativeIAP reads),
 * then the Unity object and method that get the answer through UnitySendMessage.
 */
public class NativeProxy extends Activity {
	static private final String TAG = "NativeProxy";
	
	/**
	 * Created lazily by checkNativeIAP and then reused by every static entry point.
	 */
	private NativeIAP nativeIAP = null;
	
	// singleton instance
	static NativeProxy theInstance;
	
	/**
	 * Returns the singleton without creating it, so a caller gets null if no entry point has run
	 * yet.
	 */
	static public NativeProxy checkInstance() {
		if (theInstance == null) return null;
		return theInstance;
	}
	
	/**
	 * get() always returns a non-null instance, so the null return here never happens and callers
	 * dereference the result directly. The NativeIAP is created at most once per singleton.
	 */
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
    	// Logs the callback target to standard output before forwarding.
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

	static public void createIAP(String storeCode, boolean isDebug, String objectName, String receiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.createIAP(storeCode, isDebug, objectName, receiver);
	}
	
	static public void getRemainTransactions(Activity activity, String objectName,String receiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.getRemainTransactions(activity, objectName, receiver);
	}
	
	static public void purchase(Activity activity, String purchaseData,String objectName,String receiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.purchase(activity, purchaseData,objectName,receiver);
	}
	
	static public void consumeItems(Activity activity, String consumeData,String objectName,String receiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.consumeItems(activity, consumeData,objectName, receiver);
	}
	
	static public void skuList(Activity activity, String skuData,String objectName, String receiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.skuList(activity, skuData, objectName, receiver);
	}
	
	static public void antiFraud(Activity activity, String transactionData , String objectName, String receiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.antiFraud(activity, transactionData, objectName, receiver);
	}
	
	static public void replaceSubscription(Activity activity, String oldSkuCode , String newSkuCode, String objectName,String receiver ) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.replaceSubscription(activity, oldSkuCode, newSkuCode, objectName, receiver);
	}
	
	static public void skuListCustom(Activity activity, String skuData, String objectName, String receiver) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.skuListCustom(activity, skuData, objectName, receiver);
	}

	/**
	 * Unlike the other entry points, this one fixes the Unity receiver: the answer always goes to
	 * object "AndroidRaven", method "onStartPurchase".
	 */
	static public void onStartPurchaseDelegate(PurchaseStartData purchaseStartData) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.onStartPurchaseDelegate(purchaseStartData, "AndroidRaven", "onStartPurchase");
	}

	/**
	 * The extra error argument is passed to NativeIAP unchanged, alongside the usual object and
	 * receiver names.
	 */
	static public void registerGooglePromoListener(Activity activity, String objectName,String receiver,String error) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.registerGooglePromoListener(activity, objectName, receiver, error);
	}
	
	static public void unregisterGooglePromoListener(Activity activity) {
		NativeProxy proxy = NativeProxy.checkNativeIAP();
		proxy.nativeIAP.unregisterGooglePromoListener(activity);
	}

    /* singleton */ 
    private static NativeProxy get() {
    	// The first call creates the shared instance, and later calls return that same one.
    	if (theInstance == null) theInstance = new NativeProxy();
    	return theInstance;
    }
}
