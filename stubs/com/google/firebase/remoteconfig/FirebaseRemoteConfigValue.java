// Stand-in for Firebase Remote Config: one parameter value.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
