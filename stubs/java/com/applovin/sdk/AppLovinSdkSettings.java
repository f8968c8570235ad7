/* Stand-in for the ad SDK: its privacy settings, accepted and ignored. */
package com.applovin.sdk;

import android.content.Context;
import android.net.Uri;

public class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }

    public TermsFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return new TermsFlowSettings();
    }

    public static class TermsFlowSettings {
        public void setEnabled(boolean enabled) {
        }

        public void setPrivacyPolicyUri(Uri privacyPolicyUri) {
        }
    }
}
