/*
 * Checks behaviour that spans screens: the setting fetched at app start, interstitial pacing by
 * transitions and timer, native and app-open ads, and the rate prompt's thresholds and buttons.
 * Ads are counted from log lines, analytics impressions and AdsOpenManager's "OpenMAX displayed",
 * so these tests depend on those messages.
 */
package com.quadavio.anime.mcpe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.quadavio.anime.mcpe.AppRun;
import com.quadavio.anime.mcpe.utilities.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class AppTest extends AppRun {

    @Test
    public void appStartLoadsThePanelSetting() throws Exception {
        // Reset first, so the wait can only pass once the app's own setting request writes 1.
        Constant.MY_APP_UPDATE_STATUS = 0;
        await(() -> Constant.MY_APP_UPDATE_STATUS == 1);
        assertEquals(1, Constant.MY_APP_UPDATE_STATUS);
    }

    /** How many interstitials were shown, from their revenue in analytics. */
    static long interstitials() {
        // Each shown interstitial adds one ad_impression event with ad_format=INTER under the
        // analytics tag.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(l -> l.msg.startsWith("ad_impression") && l.msg.contains("ad_format=INTER")).count();
    }

    static long appOpenAdsShown() {
        return ShadowLog.getLogsForTag("INFO").stream().filter(l -> l.msg.equals("OpenMAX displayed")).count();
    }

    @Test
    public void adsShowAndArePaidForAndAppOpenAdGreetsAReturn() {
        ActivityController<MainActivity> main = launch();
        // The one interstitial is the splash's; three native ads are already loaded by the time
        // the main screen is up.
        assertEquals(1, interstitials());
        assertEquals(3, MyApplication.getInstance().maxNativeAdList.size());
        // With the splash already stopped by launch, stopping MainActivity drops AdsOpenManager's
        // count to 0; restart is the next start, so exactly one ad shows.
        main.pause().stop();
        assertEquals(0, appOpenAdsShown());
        main.restart();
        assertEquals(1, appOpenAdsShown());
    }

    @Test
    public void interstitialWaitsForItsTransitionsAndTimer() throws Exception {
        long interTimer = Constant.interTimer;
        // With the timer at 0, only the transition count gates a show.
        Constant.interTimer = 0;
        try {
            MainActivity main = launch().get();
            MyApplication app = MyApplication.getInstance();
            // Gives the ad SDK real time to load the next interstitial after the splash's one.
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            // Three rounds leave the count at 1, so three transitions are not enough; the fourth
            // round below shows one.
            for (int i = 0; i < Constant.countTransition; i++) {
                app.nextCounterTransition();
                app.interAdShow(main);
            }
            assertEquals(1, interstitials());
            // The timer is set after the last close, so the fourth transition still shows at once.
            Constant.interTimer = 1000;
            app.nextCounterTransition();
            app.interAdShow(main);
            assertEquals(2, interstitials());

            ShadowLooper.idleMainLooper();
            // The count is put back at its threshold and advanced once, but the show is held
            // because less than interTimer has passed. After 1.5 s of real time the same call
            // shows with no further transition, so the count is kept while the timer blocks.
            app.count = Constant.countTransition;
            app.nextCounterTransition();
            app.interAdShow(main);
            assertEquals(2, interstitials());
            Thread.sleep(1500);
            app.interAdShow(main);
            assertEquals(3, interstitials());
        } finally {
            // Restored because the field is static and shared with every later test.
            Constant.interTimer = interTimer;
        }
    }

    /** The rate prompt's dialog, if any, once a detail screen opens that long after the install. */
    static Dialog openDetail(int installedDaysAgo) {
        // The same preference file and keys that RateThisApp uses.
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RateThisApp", 0);
        if (installedDaysAgo > 0) {
            // 86400000 ms is one day; 0 leaves the install date as the app stored it.
            pref.edit().putLong("rta_install_date", System.currentTimeMillis() - installedDaysAgo * 86400000L).apply();
        }
        Intent intent = new Intent(MyApplication.getInstance(), ActivityProductDetail.class).putExtra("item_gallery", "sword.png");
        Robolectric.buildActivity(ActivityProductDetail.class, intent).setup();
        // The latest dialog may be one from an earlier call, so after the first prompt callers
        // check isShowing rather than null.
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling runs what the click posted before the next check.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ratePromptAsksOnceItsDaysAndLaunchesHavePassed() {
        // The first open has no prompt at all; the second, two days back, meets the app's
        // thresholds.
        assertNull(openDetail(0));
        Dialog ask = openDetail(2);
        assertTrue(ask.isShowing());
        click(ask, DialogInterface.BUTTON_NEUTRAL);
        // Later restarted the counters, so an open right away adds no dialog and the latest one is
        // the dismissed prompt.
        assertFalse(openDetail(0).isShowing());

        click(openDetail(2), DialogInterface.BUTTON_POSITIVE);
        // Rate now opens the store listing and opts out, so even a two-day-old install is not
        // asked again.
        assertEquals("market://details?id=com.quadavio.anime.mcpe",
                shadowOf(MyApplication.getInstance()).getNextStartedActivity().getDataString());
        assertFalse(openDetail(2).isShowing());

        // Clearing the preferences drops the opt-out and both counters, so the prompt starts over.
        MyApplication.getInstance().getSharedPreferences("RateThisApp", 0).edit().clear().apply();
        assertFalse(openDetail(0).isShowing());
        click(openDetail(2), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(openDetail(2).isShowing());
    }
}
