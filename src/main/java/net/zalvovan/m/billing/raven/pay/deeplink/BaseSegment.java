package net.zalvovan.m.billing.raven.pay.deeplink;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Shared part of the segments: every query parameter of a deep link, by name (the first value of each). */
public class BaseSegment {

    public Map<String, String> getQueryParameters(Uri deepLinkUri) {
        Map<String, String> params = new HashMap<String, String>();
        if (deepLinkUri == null || deepLinkUri.isOpaque())
            return params;

        for (String key : deepLinkUri.getQueryParameterNames()) {
            params.put(key, deepLinkUri.getQueryParameter(key));
        }
        return params;
    }
}
