package net.zalvovan.m.billing.raven.impl.factory;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.DummyIAP;
import net.zalvovan.m.billing.raven.impl.google.googleplay.GooglePlayIAP;
import net.zalvovan.m.billing.raven.impl.kr.NStoreIAP;
import net.zalvovan.m.billing.raven.refer.StoreType;

public class IAPFactory {

	/** A new store for the store code (case ignored), or null when the code names no store (the test store only in the dev zone). */
	public static IIAP create(String storeCode) {
		if (storeCode == null)
			return null;

		if (storeCode.equalsIgnoreCase(StoreType.GooglePlay.getType()))
			return new GooglePlayIAP();
		if (storeCode.equalsIgnoreCase(StoreType.NStore.getType()))
			return new NStoreIAP();
		if (Utility.isDevZone() && storeCode.equalsIgnoreCase(DummyIAP.TAG))
			return new DummyIAP();
		return null;
	}
}
