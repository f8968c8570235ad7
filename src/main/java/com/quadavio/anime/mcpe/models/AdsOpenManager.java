/*
 * Watches how many activities are started to tell when the app comes back from the background, and
 * at that moment shows an app-open ad if one is loaded. The constructor starts the first load and
 * registers for lifecycle callbacks. onActivityStarted and onActivityStopped keep the count, and
 * each closed ad or failed display starts a fresh load, so an ad can be ready by the next return.
 */
package com.quadavio.anime.mcpe.models;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

/**
 * The app-open ad: shown when the app comes back to the foreground, if one is loaded. Created by
 * MyApplication once the ad SDK is up, which is while the splash is started, so it counts that one.
 */
public class AdsOpenManager implements Application.ActivityLifecycleCallbacks, MaxAdListener {
    private final MaxAppOpenAd appOpenAd;
    /**
     * Reaches 0 only when every started activity has stopped. Example: splash 1, main starts 2,
     * splash stops 1, main stops 0, main restarts and sees 0, so the ad shows and the count
     * becomes 1.
     */
    private int startedActivities = 1;

    public AdsOpenManager(Application application, String adUnitId) {
        appOpenAd = new MaxAppOpenAd(adUnitId, application);
        appOpenAd.setListener(this);
        appOpenAd.loadAd();
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The post-increment compares the old value, so only a start that follows a count of 0 can
        // show the ad, and the count goes up whether or not an ad is shown.
        if (startedActivities++ == 0 && appOpenAd.isReady()) {
            appOpenAd.showAd();
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivities--;
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        // Reloads after each close so that isReady can be true at the next return.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
        // A failed display also reloads, so one bad ad does not leave nothing ready.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        Log.d("INFO", "OpenMAX loaded");
    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        Log.d("INFO", "OpenMAX don't load");
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        // AppTest counts this exact message to tell how many app-open ads were shown.
        Log.d("INFO", "OpenMAX displayed");
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
