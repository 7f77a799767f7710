package net.zalvovan.m.billing.raven.pay.callback;

import java.util.Map;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/** Outcome of a deep link segment, with the parameters to hand back to the caller. */
public interface OnSegmentCallback {
    void onSegment(IAPResult result, Map<String, String> resultParams);
}
