/*
 * Application singleton holding the process-wide ad state that the activities share through
 * getInstance. initMaxSdk, called from the splash screen, sets up the AppLovin MAX SDK and, once
 * it reports ready, loads an app-open ad, an interstitial and a chain of native ads that stops
 * after three are cached. An interstitial is shown only when it is ready and neither gate is
 * closed: a cooldown timer started whenever an ad is hidden, and a counter of screen transitions
 * that is reset to zero at the same moment. Ad revenue is reported to Firebase Analytics, and a
 * settings request sent on startup stores an update status in Constant.
 */
package com.quadavio.anime.mcpe.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.quadavio.anime.mcpe.R;
import com.quadavio.anime.mcpe.models.AdsOpenManager;
import com.quadavio.anime.mcpe.utilities.Constant;
import com.quadavio.anime.mcpe.utilities.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    //InterstitialAd
    public MaxInterstitialAd maxInterstitialAd;
    /**
     * Read by the splash countdown as its signal to continue; it is also set when loading fails,
     * so the splash stops waiting in either case.
     */
    public boolean isInterAdLoaded = false;
    public Timer timer;
    Dialog dialog;
    /**
     * Number of transitions since the last hidden interstitial; nextCounterTransition compares it
     * with Constant.countTransition to decide skipShowInterCounter.
     */
    public int count = Constant.countTransition;
    public boolean skipShowInterTimer = false;
    public boolean skipShowInterCounter = false;
    //NativeAd
    public MaxNativeAdView maxNativeAdView;
    /**
     * FIFO cache of loaded native ad views: nativeAdShow takes the head, and loadNativeMax refills
     * it up to three entries.
     */
    public ArrayList<MaxNativeAdView> maxNativeAdList = new ArrayList<>();
    /**
     * True while a load chain is running; nativeAdRemove checks it so that a second chain is not
     * started alongside one in progress.
     */
    public boolean isNativeLoading = false;
    //
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;
    public static final String TAG = "MyApplication";
    //
    public FirebaseAnalytics firebaseAnalytics;
    //OpenMaxAds
    public AdsOpenManager adsOpenManager;
    /**
     * Set in the SDK initialization callback; the splash screen reads it to skip initialization on
     * later launches within the same process.
     */
    public boolean initAds = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // mInstance must be set before loadSetting, which reaches the request queue through
        // getInstance.
        mInstance = this;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        loadSetting();
    }

    public void initMaxSdk(Activity activity) {
        AppLovinSdkSettings settings = new AppLovinSdkSettings(this);
        // Conditional consent
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        // Set the URL of your Privacy Policy
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("https://addons.example/privacypolicy.html"));
        final AppLovinSdk maxSdk =
                AppLovinSdk.getInstance(settings, this);
        maxSdk.setMediationProvider("max");
        //Call this method to initialize the AppLovin Max SDK  на уровне приложения
        maxSdk.initializeSdk(config -> {
            //Code you want to execute once the SDK initializes
            Log.d("INFO", "MAX SDK Initialized");
            // Everything below runs only after the SDK reports ready, so no ad load starts before
            // initialization.
            initAds = true;
            loadOpenMax();
            loadInterMax(activity);
            loadNativeMax();
        });


    }

    public void loadOpenMax() {
        // Creates the app-open manager only once, so repeated SDK initializations reuse the
        // existing one.
        if (adsOpenManager == null) {
            adsOpenManager = new AdsOpenManager(this, getString(R.string.ad_open_id));
        }
    }

    //InterAd
    public void loadInterMax(Activity activity) {
        Log.d("INFO", "Start load ad MAX interstitial ad.");
        // Each call builds a new interstitial bound to the given activity and replaces any
        // previous one in the field.
        maxInterstitialAd = new MaxInterstitialAd(getString(R.string.ad_inter_id), activity);
        //данные об источнике дохода и размещении рекламы
        MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Revenue is logged as an ad_impression event with its value in USD, together with
                // the network, format and ad unit.
                double revenue = ad.getRevenue();
                Bundle pload = new Bundle();
                pload.putString("ad_platform", "appLovin");
                pload.putString("ad_source", ad.getNetworkName());
                pload.putString("ad_format", ad.getFormat().getLabel());
                pload.putString("ad_unit_name", ad.getAdUnitId());
                pload.putDouble("value", revenue);
                pload.putString("currency", "USD");
                firebaseAnalytics.logEvent("ad_impression", pload);
            }
        };

        MaxAdListener adListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                Log.d("INFO", "load ad MAX interstitial ad.");
                isInterAdLoaded = true;
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                // Dismisses the dialog that interAdShow opened just before calling showAd.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.d("INFO", "InterMAX displayed");
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                //after_show_start_the_timer
                startInterTimer();
                //transition_counter_null
                count = 0;
                // The cooldown timer and the counter reset both block the next showing, and the
                // next ad is preloaded so it is ready once both gates open.
                maxInterstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                Log.d("INFO", "InterMAX don't load");
                // Set on failure as well, so a waiting splash screen continues anyway; another
                // load is attempted ten seconds later.
                isInterAdLoaded = true;
                //RepeatLoadIfFailed
                new CountDownTimer(10000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        Log.d("INFO", "Timer : " + millisUntilFinished / 1000);
                    }

                    public void onFinish() {
                        Log.d("INFO", "Reloading MaxInterAd");
                        if (maxInterstitialAd != null) {
                            maxInterstitialAd.loadAd();
                        }
                    }
                }.start();
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
                maxInterstitialAd.loadAd();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // After a failed showing the dialog is dismissed, the flag is cleared and a new ad
                // is requested.
                isInterAdLoaded = false;
            }
        };
        maxInterstitialAd.setListener(adListener);
        maxInterstitialAd.setRevenueListener(revenueListener);
        maxInterstitialAd.loadAd();
    }

    public void interAdShow(Context context) {
        // Both gates must be open and the ad ready; the dialog is shown before showAd and closed
        // again by onAdDisplayed or onAdDisplayFailed.
        if (maxInterstitialAd != null && !skipShowInterTimer && !skipShowInterCounter && maxInterstitialAd.isReady()) {
            dialog = Utils.showDialog(context);
            dialog.show();
            maxInterstitialAd.showAd();
        } else {
            Log.d("INFO", "interstitial ERROR");
        }
    }

    // NativeAd
    public void loadNativeMax() {
        // Each success calls this method again, so one call fills the cache to three ads in
        // sequence, and the chain ends here by clearing isNativeLoading.
        if (maxNativeAdList.size() < 3) {
            isNativeLoading = true;
            MaxNativeAdLoader maxNativeAdLoader = new MaxNativeAdLoader(getString(R.string.ad_native_id), this);
            maxNativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(@Nullable MaxNativeAdView maxNativeAdView, @NonNull MaxAd maxAd) {
                    MyApplication.this.maxNativeAdView = maxNativeAdView;
                    maxNativeAdList.add(MyApplication.this.maxNativeAdView);
                    Log.d("INFO", "NativeMAX успешно загружен");
                    loadNativeMax();
                }

                @Override
                public void onNativeAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                    MyApplication.this.maxNativeAdView = null;
                    Log.d("AdsMax", "NativeMAX не загрузился");

                    //RepeatLoadIfFailed
                    new CountDownTimer(10000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            Log.d("AdsMax", "Timer : " + millisUntilFinished / 1000);
                        }

                        public void onFinish() {
                            Log.d("AdsMax", "Reloading MaxNativeAd");
                            // A failed load retries after ten seconds, and isNativeLoading stays
                            // true the whole time, so nativeAdRemove does not start a parallel
                            // chain.
                            loadNativeMax();
                        }
                    }.start();
                }

                @Override
                public void onNativeAdClicked(@NonNull MaxAd maxAd) {

                }
            });
            //данные об источнике дохода и размещении рекламы
            maxNativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(@NonNull MaxAd ad) {
                    double revenue = ad.getRevenue();
                    Bundle pload = new Bundle();
                    pload.putString("ad_platform", "appLovin");
                    pload.putString("ad_source", ad.getNetworkName());
                    pload.putString("ad_format", ad.getFormat().getLabel());
                    pload.putString("ad_unit_name", ad.getAdUnitId());
                    pload.putDouble("value", revenue);
                    pload.putString("currency", "USD");
                    firebaseAnalytics.logEvent("ad_impression", pload);
                }
            });
            maxNativeAdLoader.loadAd();
        }
        // Кэшируем до трех рекламных объявлений нативной рекламы
        else {
            isNativeLoading = false;
        }
    }

    public void nativeAdShow(FrameLayout maxNativeFrame) {
        if (maxNativeAdList != null && maxNativeAdList.size() > 0) {
            // Удалить все текущие виды, если они есть
            maxNativeFrame.removeAllViews();
            // An Android view can only have one parent, so the cached view is detached from the
            // container it last appeared in before it is added here.
            if (maxNativeAdList.get(0).getParent() != null) {
                ((ViewGroup) maxNativeAdList.get(0).getParent()).removeView(maxNativeAdList.get(0));
            }
            maxNativeFrame.setVisibility(View.VISIBLE);
            maxNativeFrame.addView(maxNativeAdList.get(0));
            // The shown view leaves the cache right away, so each cached ad is placed on screen
            // only once, and the cache starts refilling.
            nativeAdRemove();
        } else {
            maxNativeFrame.setVisibility(View.GONE);
        }
    }


    public void nativeAdRemove() {
        // Removes the head of the list, for example going from three cached ads to two, and then
        // restarts loading if no chain is running, which brings it back up to three.
        if (maxNativeAdList.size() >= 1) {
            maxNativeAdList.remove(0);
        }
        if (!isNativeLoading) {
            loadNativeMax();
        }
    }


    public void loadSetting() {
        String url = "https://addons.example/panel//api/api.php?setting=12";
        // Settings Json Array Request
        final JsonArrayRequest requestSetting = new JsonArrayRequest(url,
                response -> {
                    // Each object's my_app_update_status overwrites the Constant field, so with
                    // several objects the last one wins; a parse error stops the loop and is only
                    // printed.
                    if (response == null) {
                        return;
                    }
                    try {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject obj = response.getJSONObject(i);
                            Constant.MY_APP_UPDATE_STATUS = obj.getInt("my_app_update_status");
                            Log.d("INFO", "Setting load");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // A failed request is only logged, and Constant keeps whatever value it
                    // already had.
                    Log.e("INFO", "Error load Setting: " + error.getMessage());
                });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(requestSetting);
    }

    public void startInterTimer() {
        // Only one cooldown runs at a time; hiding another ad while it is running neither restarts
        // nor extends it.
        if (timer == null) {
            Log.d("MyInterTimer", "InterTimer: timer start");
            skipShowInterTimer = true;
            timer = new Timer();
            // After Constant.interTimer milliseconds the task, running on the Timer's own thread,
            // clears the timer field and reopens the timer gate.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("MyInterTimer", "InterTimer: timer destroy");
                    timer.cancel();
                    timer = null;
                    skipShowInterTimer = false;
                }
            }, Constant.interTimer);
        } else {
            Log.d("MyInterTimer", "InterTimer: timer not null");
        }
    }

    public void nextCounterTransition() {
        // With countTransition 3, after an ad is hidden count is 0; the next three calls raise it
        // to 1, 2 and 3 while keeping the gate closed, and the fourth call opens it.
        if (count < Constant.countTransition) {
            skipShowInterCounter = true;
            count++;
        } else {
            skipShowInterCounter = false;
        }
        Log.d("MyInterCounter", "InterCounter: " + count);
    }

    /**
     * Returns null until onCreate has run for this process.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use from the application context, so the queue is not tied to any
        // single activity.
        if (mRequestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request gets the same TAG, which lets the queue cancel them as a group by that
        // tag.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
