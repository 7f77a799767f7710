package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.PurchaseStartData;

public interface OnStartPurchaseListener {
	void onStartPurchase(PurchaseStartData purchaseStartData);
}
