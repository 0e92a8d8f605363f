// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth, not served on Maven Central):
// silent sign-in as a Task (the real play-services-tasks classes), and the intent of the
// interactive sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signIn(options);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no account signed in on the device")));
        }
        return Tasks.forResult(account);
    }

    /** The sign-in screen; its result goes to Auth.GoogleSignInApi.getSignInResultFromIntent. */
    public Intent getSignInIntent() {
        GoogleSignIn.signInScreenOptions = options;
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }
}
