package com.zalvovan.cache;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Extra values the SDK adds to its requests and screens' URLs (e.g. "NMCharacterID", which
 * billing reads by name).
 */
public class NetworkExtensionCache {
    private static class NetworkExtensionCacheHolder {
        static final NetworkExtensionCache instance = new NetworkExtensionCache();
    }

    public static NetworkExtensionCache getInstance() {
        return NetworkExtensionCacheHolder.instance;
    }

    private final Map<String, String> values = new LinkedHashMap<>();

    private NetworkExtensionCache() {
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized Set<String> keySet() {
        return new LinkedHashSet<>(values.keySet());
    }
}
