/*
 * Builds, once per process, the three HTTPS endpoint URLs used for product catalog queries. The
 * host comes from a manifest meta-data key when present, and otherwise from IAP.getZone(): "dev"
 * and "real", in any case, pick fixed hosts. Any other zone sets the static error flag and leaves
 * every URL null, so callers should check isError before using the getters.
 */
package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.refer.IAP;

public class SkuEnvironment {
	private static final String TAG = "SkuManager";
	
	private static final String HOST_PROTOCOL = "https://";
	private static final String SKU_URL = "/product/product_list_select";
	private static final String SKU_PRIVATE_URL = "/product/product_list_custom";
	private static final String SKU_PRIVATE_IDS_URL = "/product/product_list_custom_ids";
	
	private static final String SKU_HOST_META_KEY = "net.zalvovan.m.billing.raven.sku.host";
	private static final String SKU_HOST__DEV = "catalog-dev.example";
	private static final String SKU_HOST__REL = "catalog.example";
	
	private String mSkuURL = null;
	private String mSkuPrivateURL = null;
	private String mSkuPrivateIdsURL = null;
	
	/**
	 * Static, so once set it stays true for the life of the process.
	 */
	private static boolean isError = false;
	
	private static final Object lock = new Object();
	private static SkuEnvironment theInstance = null;
	/**
	 * Only the first caller's Context is used, and later calls get the same instance whatever
	 * Context they pass.
	 */
	public static SkuEnvironment getInstance(Context context) {
		synchronized (lock) {
			if ( theInstance == null ) {
				theInstance = new SkuEnvironment(context);
			}
		}
		
		return theInstance;
	}
	
	public boolean isError() {
		return isError;
	}
	
	public String getSkuListUrl() {
		return mSkuURL;
	}
	
	public String getSkuPrivateUrl() {
		return mSkuPrivateURL;
	}
	
	public String getSkuPrivateIdsUrl() {
		return mSkuPrivateIdsURL;
	}
	
	private SkuEnvironment(Context context) {
		setHostInfo(context);
	}
	
	private void setHostInfo(Context context) {
		String hostname = Utility.getMetaData(context, SKU_HOST_META_KEY);
		// A meta-data host skips the zone check entirely, so it never sets the error flag.
		if (hostname == null) {
			String zone = IAP.getZone();
			if (zone.toLowerCase().equalsIgnoreCase("dev")) {
				hostname = SKU_HOST__DEV;	
			} else if (zone.equalsIgnoreCase("real")) {
				hostname = SKU_HOST__REL;		
			} else {
				isError = true;
				IAP.logIAP(TAG, "SKU Environment Unknown Error : " + zone);
			}
		}
		
		if (!isError()) {
			mSkuURL = HOST_PROTOCOL + hostname + SKU_URL;
			mSkuPrivateURL = HOST_PROTOCOL + hostname + SKU_PRIVATE_URL;
			mSkuPrivateIdsURL = HOST_PROTOCOL + hostname + SKU_PRIVATE_IDS_URL;
			IAP.logIAP(TAG, "SKU Environment : " + hostname);
		}
	}
}
