/*
 * Base for the Robolectric tests that drive the real app. It starts the panel server once per
 * class and registers Picasso's provider before each test. launch takes the splash through to the
 * main screen, await runs the main looper while background threads work, and withoutPanelFile
 * hides one data file for the length of a body.
 */
package com.quadavio.anime.mcpe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quadavio.anime.mcpe.activities.ActivitySplash;
import com.quadavio.anime.mcpe.activities.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import panel.PanelServer;

/**
 * Runs the app from its manifest, as Android would, with the panel stand-in up. The JVM's own TLS
 * serves the stand-in, and stops working once Robolectric puts Conscrypt first, so Conscrypt is off.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppRun {

    @BeforeClass
    public static void startPanel() throws Exception {
        // Runs once per class, before any activity is built.
        PanelServer.start();
    }

    /**
     * The provider authority is the app package followed by Picasso's package, and it is
     * registered again before every test.
     */
    @Before
    public void createProviders() {
        // Android creates the manifest's providers at app start; under Robolectric the host does
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quadavio.anime.mcpe.com.squareup.picasso");
    }

    /** Runs the main looper, 50 ms a step, while the app's threads work, until done holds or 10 s pass. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 200 steps of 50 ms give about 10 s of both real and looper time. The sleep lets Volley
        // and AsyncTask threads progress, the idle runs what they posted, and a timeout returns
        // quietly, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens the launcher activity and, as the host, the screen it starts once the splash is done. */
    public static ActivityController<MainActivity> launch() {
        // ActivitySplash is built with no intent, as the launcher would start it.
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        // Three seconds of looper time is only enough because the splash moves on before
        // splashTime once the interstitial has loaded, as ScreensTest checks.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // MainActivity gets the splash's own intent, so it receives whatever extras the splash put
        // on it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The splash is stopped only after MainActivity is set up, as on Android, so
        // AdsOpenManager's count never drops to 0 here.
        splash.pause().stop().destroy();
        return main;
    }

    /** The panel stand-in's data file of that name. */
    public static File panelFile(String name) {
        return new File(System.getProperty("panel.dir"), "data/" + name);
    }

    /** Runs body while the panel stand-in lacks that data file, so that what needs it fails. */
    public static void withoutPanelFile(String name, ThrowingRunnable body) throws Throwable {
        File file = panelFile(name);
        File moved = panelFile(name + ".off");
        // The rename is asserted so that a missing file fails at once. The finally renames it back
        // even when body throws, so later tests still find the file.
        assertTrue(file.renameTo(moved));
        try {
            body.run();
        } finally {
            assertTrue(moved.renameTo(file));
        }
    }
}
