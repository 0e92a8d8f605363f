// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth, not served on Maven Central):
// reads the sign-in screen's result: data when the user signed in with the device's account
// (GoogleSignIn.deviceAccount, granted the screen's scopes), none when the user backed out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    static final int SIGN_IN_CANCELLED = 12501;

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        GoogleSignInAccount account = GoogleSignIn.signIn(GoogleSignIn.signInScreenOptions);
        if (account == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no account signed in on the device"));
        }
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
