/* Stand-in of Play services' GoogleSignInClient: the intent of the Google sign-in screen. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent(ConnectionResult.SIGN_IN_ACTION).setPackage("com.google.android.gms");
    }
}
