// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games, not served on Maven Central):
// holds the view that Games popups attach to.
package com.google.android.gms.games;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    private final Activity activity;
    private final GoogleSignInAccount account;
    private View viewForPopups;

    GamesClient(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    public Task<Void> setViewForPopups(View view) {
        this.viewForPopups = view;
        return Tasks.forResult(null);
    }
}
