/*
 * Drives the install screen through a full download, open and delete, and through a cancelled and
 * a dropped download. installScreen builds ActivityInstall with the extras the detail screen sends
 * for the first mod. Each test runs the install task on its background thread, then steps the main
 * looper to watch the progress text, buttons and delete menu item change.
 */
package com.quadavio.anime.mcpe.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.quadavio.anime.mcpe.AppRun;
import com.quadavio.anime.mcpe.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class InstallTest extends AppRun {

    /** The install screen as the detail screen of the first mod opens it. */
    static ActivityInstall installScreen() {
        // These are the same extras that ScreensTest sees the detail screen send for the sword
        // mod.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityInstall.class)
                .putExtra("item_archive_file", "sword.mcpack").putExtra("product_image", "sword.png")
                .putExtra("product_name", "Sword Mod").putExtra("product_status", "Mod").putExtra("size_archive_file", "12 KB");
        ActivityInstall install = Robolectric.buildActivity(ActivityInstall.class, intent).setup().get();
        // Runs what onCreate posted before anything is checked.
        ShadowLooper.idleMainLooper();
        return install;
    }

    @Test
    public void downloadsOpensAndDeletesTheMod() throws Exception {
        ActivityInstall install = installScreen();
        // The download target is the app's files dir, under the archive's name.
        File archive = new File(install.getFilesDir(), "sword.mcpack");
        assertEquals("Size: 12 KB", install.tv_product_size.getText().toString());
        // The delete item stays hidden while no archive exists.
        assertFalse(install.deleteItem.isVisible());

        install.btn_install.performClick();
        // The cancel button shows as soon as the download starts.
        assertEquals(View.VISIBLE, install.btn_cancel.getVisibility());
        // get blocks until the worker ends, but its progress updates and result are still queued
        // on the main looper.
        install.installTask.get(10, TimeUnit.SECONDS);
        // Tasks run one at a time, at most 100, to stop at the first "Downloaded" text before
        // later updates replace it.
        for (int i = 0; i < 100 && !install.tv_progress_install.getText().toString().startsWith("Downloaded"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Removing non-digits turns, for example, "Downloaded (37%)" into 37, which must lie
        // strictly between 0 and 100.
        int firstFigure = Integer.parseInt(install.tv_progress_install.getText().toString().replaceAll("\\D", ""));
        assertTrue(firstFigure > 0 && firstFigure < 100);
        ShadowLooper.idleMainLooper();
        assertEquals("Downloaded (100%)", install.tv_progress_install.getText().toString());
        assertEquals(100, install.pbInstall.getProgress());
        // One more second of looper time lets the finished state post.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The saved file matches the panel's copy byte for byte.
        assertArrayEquals(Files.readAllBytes(panelFile("mods/sword.mcpack").toPath()), Files.readAllBytes(archive.toPath()));
        assertEquals("Mod downloaded!", install.tv_progress_install.getText().toString());
        assertEquals(View.VISIBLE, install.btn_open.getVisibility());
        assertEquals(View.GONE, install.btn_install.getVisibility());
        assertTrue(install.deleteItem.isVisible());

        install.btn_open.performClick();
        // Open hands the file to other apps through a content URI from the app's provider, with
        // read permission granted.
        Intent open = shadowOf(install).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.quadavio.anime.mcpe.provider/mods/sword.mcpack", open.getData().toString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // With checkActivities on, a start that no activity resolves throws, so the second click
        // shows the app's dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install.btn_open.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(install).clickMenuItem(R.id.archive_delete);
        // 300 ms of looper time covers what the delete posts.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(archive.exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, install.btn_install.getVisibility());
        assertFalse(install.deleteItem.isVisible());
        install.onBackPressed();
        // Back shows no new toast, so the latest is still the delete's.
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledOrDroppedDownloadLeavesNoFileAndOffersInstallAgain() throws Exception {
        ActivityInstall install = installScreen();
        File archive = new File(install.getFilesDir(), "sword.mcpack");
        install.btn_install.performClick();
        // Cancelled straight after the start.
        install.btn_cancel.performClick();
        // Waiting for FINISHED makes sure the cancel cleanup has run before the file is checked.
        await(() -> install.installTask.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(archive.exists());
        assertEquals("Download Cancelled", ShadowToast.getTextOfLatestToast());
        // Exactly one toast, so a cancel is reported once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, install.btn_install.getVisibility());
        assertEquals(View.GONE, install.btn_cancel.getVisibility());

        // panel.dropAfter is read by the panel server to cut the transfer after 4096 bytes; the
        // finally clears it so other tests get whole files.
        System.setProperty("panel.dropAfter", "4096");
        try {
            install.btn_install.performClick();
            install.installTask.get(10, TimeUnit.SECONDS);
        } finally {
            System.clearProperty("panel.dropAfter");
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A partial download leaves no file, and the screen offers Install again rather than Open.
        assertFalse(archive.exists());
        assertEquals(View.VISIBLE, install.btn_install.getVisibility());
        assertEquals(View.GONE, install.btn_open.getVisibility());
    }
}
