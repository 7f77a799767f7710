package net.zalvovan.m.billing.raven.pay.deeplink;

import android.net.Uri;

import java.util.Map;

import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;

/** One deep link host (purchase, skulist, skuids): reads the query, builds its data and runs it. */
public interface ISegment {
    Map<String, String> getQueryParameters(Uri deepLinkUri);

    /** The data object the query describes, or null when a required parameter is missing. */
    Object convertQueryToObject(Map<String, String> queryParams);

    void execute(Object context, Object data, Map<String, String> queryParams, OnSegmentCallback callback);
}
