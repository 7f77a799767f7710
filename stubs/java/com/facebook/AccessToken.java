/*
 * Stand-in of the Facebook SDK's AccessToken (4.x): the token of the person logged in, set by the
 * login stand-in; data access stays active as standin.FacebookStandIn says.
 */
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.FacebookStandIn;

public final class AccessToken {
    private static AccessToken sCurrent;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public static synchronized boolean isDataAccessActive() {
        return sCurrent != null && FacebookStandIn.dataAccessActive;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
