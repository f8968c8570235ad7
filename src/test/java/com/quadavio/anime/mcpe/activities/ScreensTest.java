/*
 * Covers the splash, the mod list, the detail screen and their failure paths. Each test builds
 * activities against the panel server, advances the main looper through the timed steps, and reads
 * the result from the next started intent, toasts, logs and views.
 */
package com.quadavio.anime.mcpe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.quadavio.anime.mcpe.AppRun;
import com.quadavio.anime.mcpe.R;
import com.quadavio.anime.mcpe.utilities.Constant;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

public class ScreensTest extends AppRun {

    @Test
    public void splashOpensMainScreenOnceAdLoadedAndBackTwiceExits() {
        ActivityController<ActivitySplash> exited = Robolectric.buildActivity(ActivitySplash.class).setup();
        // Two presses in a row finish the splash, and its pending timer must then start nothing,
        // even after 3 s of looper time.
        exited.get().onBackPressed();
        exited.get().onBackPressed();
        assertTrue(exited.get().isFinishing());
        exited.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(exited.get()).getNextStartedActivity());

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // A single press only shows msg_exit.
        splash.onBackPressed();
        assertEquals(splash.getString(R.string.msg_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        // Three seconds are enough because the interstitial loaded.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(MyApplication.getInstance().isInterAdLoaded);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // An interstitial that never reports loaded holds the splash for splashTime at most
        MyApplication.getInstance().isInterAdLoaded = false;
        // With the loaded flag forced false, splashTime plus one second covers the whole wait
        // before the main screen starts anyway.
        splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        ShadowLooper.idleMainLooper(Constant.splashTime + 1000, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWaitsForTheNetwork() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // In both runs the splash holds without a network, starting nothing in 10 s, and moves on
        // within 3 s once the network is back.
        for (int run = 0; run < 2; run++) { // before the ad SDK is up, then after
            shadowOf(cm).setActiveNetworkInfo(null);
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertNull(shadowOf(splash).getNextStartedActivity());
            // initAds is false in run 0 and true in run 1, because run 0's recovery brought the ad
            // SDK up.
            assertEquals(run == 1, MyApplication.getInstance().initAds);
            shadowOf(cm).setActiveNetworkInfo(network);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The main screen's list as the panel serves it, and a tap on the mod at that position. */
    static Intent openMod(int position) throws Exception {
        MainActivity main = launch().get();
        ListView list = main.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        // The panel serves three products.
        assertEquals(3, list.getAdapter().getCount());
        // The click goes to the listener MainActivity set in onCreate.
        shadowOf(list).performItemClick(position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void modListOpensTheTappedModsDetail() throws Exception {
        Intent detail = openMod(1);
        assertEquals(ActivityProductDetail.class.getName(), detail.getComponent().getClassName());
        // Position 1 is the second product, which has id 2.
        assertEquals(2L, detail.getLongExtra("product_id", 0));
        assertEquals("Armor Mod", detail.getStringExtra("title"));
        assertEquals("armor.png", detail.getStringExtra("image"));
        assertEquals("armor.png", detail.getStringExtra("item_gallery"));
        assertEquals("armor.mcpack", detail.getStringExtra("item_archive_file"));
        assertEquals("1 KB", detail.getStringExtra("size_archive_file"));
    }

    @Test
    public void modListToastsWhenThePanelFails() throws Throwable {
        withoutPanelFile("products.json", () -> {
            MainActivity main = launch().get();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Could not load the mods", ShadowToast.getTextOfLatestToast());
            // Because the request failed, the error callback showed the toast and no adapter was
            // ever set.
            assertNull(((ListView) main.findViewById(R.id.list)).getAdapter());
        });
    }

    static String description(Activity detail) {
        // The description WebView is filled through loadDataWithBaseURL, so its last HTML is read
        // from there.
        return shadowOf((WebView) detail.findViewById(R.id.product_description)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void detailShowsTranslatedModGalleryAdAndOpensInstall() throws Exception {
        ActivityProductDetail detail = Robolectric.buildActivity(ActivityProductDetail.class, openMod(0)).setup().get();
        assertEquals("Sword Mod", ((TextView) detail.findViewById(R.id.product_name)).getText().toString());
        // The mod's description is not in English, so "adds" appears only once the translation has
        // arrived.
        await(() -> description(detail).contains("adds"));
        assertTrue(description(detail).contains("<p>mod adds new sword in game.</p>"));

        SliderView slider = detail.findViewById(R.id.imageSliderAPD);
        // A gallery of two images starts on page 1; three seconds later the slider has moved to
        // page 2 by itself.
        assertEquals("1 / 2", slider.getPagerIndicator().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, slider.getCurrentPagePosition());
        assertEquals("2 / 2", slider.getPagerIndicator().getText().toString());

        ViewGroup adSlot = detail.findViewById(R.id.native_ad_layout_product_detail);
        // The native ad fills the slot, and its impression is logged under ad_format=NATIVE.
        assertTrue(adSlot.getChildAt(0) instanceof MaxNativeAdView);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("ad_format=NATIVE")));

        detail.findViewById(R.id.btn_install).performClick();
        Intent install = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityInstall.class.getName(), install.getComponent().getClassName());
        // The detail screen forwards the product's fields to the install screen under these keys.
        assertEquals("sword.mcpack", install.getStringExtra("item_archive_file"));
        assertEquals("sword.png", install.getStringExtra("product_image"));
        assertEquals("Sword Mod", install.getStringExtra("product_name"));
        assertEquals("12 KB", install.getStringExtra("size_archive_file"));
        assertEquals("Mod", install.getStringExtra("product_status"));
    }

    @Test
    public void detailKeepsTheOriginalWhenTranslationFails() throws Throwable {
        withoutPanelFile("words.txt", () -> {
            ActivityProductDetail detail = Robolectric.buildActivity(ActivityProductDetail.class, openMod(0)).setup().get();
            // Without words.txt the translation fails; the wait is for a log line starting
            // "onFailure", after which the description must still hold the untranslated text.
            await(() -> ShadowLog.getLogsForTag("INFO").stream().anyMatch(l -> l.msg.startsWith("onFailure")));
            assertTrue(description(detail).contains("<p>Мод добавляет новый меч в игру.</p>"));
        });
    }
}
