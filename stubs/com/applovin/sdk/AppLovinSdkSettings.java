// Stand-in for the AppLovin MAX SDK (not served by a registry): SDK settings (verbose logging only).
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;

    public void setVerboseLogging(boolean enabled) {
        this.verboseLogging = enabled;
    }
}
