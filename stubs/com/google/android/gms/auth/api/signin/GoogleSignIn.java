// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth, not served on Maven Central):
// the stub device's Google account. deviceAccount is the account signed in on the device (test
// code sets it; null = none). Silent sign-in signs the app into it and grants the requested
// scopes; with no device account it fails with SIGN_IN_REQUIRED, as the real service does.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn {
    /** The Google account signed in on the stub device, or null. */
    public static volatile GoogleSignInAccount deviceAccount;
    /** The account the app last signed in with (cleared with the device account). */
    static volatile GoogleSignInAccount lastSignedInAccount;
    /** The options of the sign-in screen last opened. */
    static volatile GoogleSignInOptions signInScreenOptions;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        GoogleSignInAccount last = lastSignedInAccount;
        return last != null && last == deviceAccount ? last : null;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.grantedScopes.containsAll(Arrays.asList(scopes));
    }

    static GoogleSignInAccount signIn(GoogleSignInOptions options) {
        GoogleSignInAccount account = deviceAccount;
        if (account != null) {
            account.grantedScopes.addAll(options.scopes);
            lastSignedInAccount = account;
        }
        return account;
    }
}
