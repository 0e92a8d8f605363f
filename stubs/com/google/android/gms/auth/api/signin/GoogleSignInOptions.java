// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth, not served on Maven Central):
// the scopes and tokens an app asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null);

    static {
        DEFAULT_GAMES_SIGN_IN.scopes.add(new Scope("https://www.googleapis.com/auth/games_lite"));
    }

    final Set<Scope> scopes = new LinkedHashSet<>();
    String serverClientId;

    private GoogleSignInOptions(GoogleSignInOptions from) {
        if (from != null) {
            scopes.addAll(from.scopes);
            serverClientId = from.serverClientId;
        }
    }

    public Scope[] getScopeArray() {
        return scopes.toArray(new Scope[0]);
    }

    public static final class Builder {
        private final GoogleSignInOptions options;

        public Builder(GoogleSignInOptions from) {
            options = new GoogleSignInOptions(from);
        }

        public Builder requestIdToken(String serverClientId) {
            options.serverClientId = serverClientId;
            return this;
        }

        public Builder requestId() {
            options.scopes.add(new Scope("openid"));
            return this;
        }

        public Builder requestProfile() {
            options.scopes.add(new Scope("profile"));
            return this;
        }

        public GoogleSignInOptions build() {
            // Hands back the builder's own object, so later calls on this builder still change it;
            // the real Builder makes a new GoogleSignInOptions on each build.
            return options;
        }
    }
}
