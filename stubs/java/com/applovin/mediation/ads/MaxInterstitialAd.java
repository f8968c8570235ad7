/* Stand-in for the ad SDK's interstitial, see FullscreenAd. */
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, "INTER");
    }
}
