/*
 * Caches SkuManager instances by caller-chosen key in one static map, with every access
 * synchronized on the class. getInstance builds and stores a manager the first time a key is used,
 * with that call's Context. release drops the entry so the next getInstance for that key builds a
 * new one. newInstance skips the cache.
 */
package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.refer.IAP;

public class SkuManagerFactory {
	private static final String TAG = "SkuManagerFactory";
	
	private static Map<String, SkuManager> factory = new HashMap<String, SkuManager>();

	public static SkuManager getInstance(Context context, String managerKey) {
		SkuManager skuManager = null;
		synchronized (SkuManagerFactory.class) {
	        if ( factory.containsKey(managerKey) ) {
	        	skuManager = factory.get(managerKey);
	        } else {
	        	skuManager = new SkuManager(context);
	        	factory.put(managerKey, skuManager);					
	        	IAP.logIAP(TAG, "skuFactory created > " + managerKey);
	        }
		}
		
		return skuManager;
	}
	
	/**
	 * The result is never stored, so containKey and release do not see it.
	 */
	public static SkuManager newInstance(Context context) {
		return new SkuManager(context);
	}
	
	public static boolean containKey(String key) {
		boolean isExist = false;
		
		synchronized (SkuManagerFactory.class) {
			isExist = factory.containsKey(key);			
		}
		return isExist;
	}
	
	/**
	 * A key that is absent leaves the map unchanged but is still logged as removed.
	 */
	public static void release(String managerKey) {
		synchronized (SkuManagerFactory.class) {
			factory.remove(managerKey);
			IAP.logIAP(TAG, "skuFactory removed > " + managerKey);			
		}
	}

}
