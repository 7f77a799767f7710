package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;

/**
 * The store's unconsumed purchases that the billing server can settle: those that carry a
 * transaction id it issued.
 */
public class RemainData {
	private final List<Purchase> remain = new ArrayList<Purchase>();

	public RemainData(Activity activity, List<Purchase> purchases) {
		for (Purchase purchase : purchases) {
			if (purchase != null && purchase.getTransactionId() > 0)
				remain.add(purchase);
		}
	}

	public List<Purchase> getRemainData() { return remain; }
}
