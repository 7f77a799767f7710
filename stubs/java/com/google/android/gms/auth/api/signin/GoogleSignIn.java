/* Stand-in of Play services' GoogleSignIn: the account signed in (standin.GoogleStandIn), or null,
 * and the client that opens the sign-in screen. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import standin.GoogleStandIn;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        GoogleStandIn.Person account = GoogleStandIn.account;
        return account == null ? null : new GoogleSignInAccount(account.id, account.name);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
