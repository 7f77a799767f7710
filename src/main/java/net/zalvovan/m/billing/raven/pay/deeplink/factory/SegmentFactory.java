/*
 * Maps a deep-link segment name, ignoring case, to a new handler for "purchase", "skulist" or
 * "skuids". An empty or unknown name gives null.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.factory;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.PurchaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.SkuIdsSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.SkuListSegment;

public class SegmentFactory
{
	public static ISegment newInstance(String segment) {
		if (Utility.isEmpty(segment)) return null;
		
		ISegment object = null;
		if (segment.equalsIgnoreCase("purchase")) {
			object = new PurchaseSegment();
		} else if (segment.equalsIgnoreCase("skulist")) {
			object = new SkuListSegment();
		} else if (segment.equalsIgnoreCase("skuids")) {
			object = new SkuIdsSegment();
		}
		return object;
	}
}
