// Stand-in for the AppLovin MAX SDK (not served by a registry): the configuration handed to the init callback.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }

    /** No consent flow runs in the stand-in, so the geography stays unknown. */
    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return ConsentFlowUserGeography.UNKNOWN;
    }
}
