/* Stand-in for the ad SDK: a placeholder native ad that is paid for (0) once it is on screen. */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * It only shows an "Ad" label, unlike the SDK's native ad view, which shows the ad's own assets.
 */
public class MaxNativeAdView extends TextView {
    Runnable onShown;

    public MaxNativeAdView(Context context) {
        super(context);
        setText("Ad");
        setPadding(24, 24, 24, 24);
        setBackgroundColor(Color.parseColor("#FFF3C4"));
        setTextColor(Color.BLACK);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onShown != null) {
            onShown.run();
            onShown = null;
        }
    }
}
