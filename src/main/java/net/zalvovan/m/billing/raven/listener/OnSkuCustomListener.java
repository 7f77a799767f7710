package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSkuCustom;

public interface OnSkuCustomListener {
	void onSkuListCustom(IAPResult result, List<IAPSkuCustom> skuCustomList);
}
