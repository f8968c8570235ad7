/*
 * Stores an install time and a launch count in the RateThisApp preferences, and shows a rating
 * dialog once both reach sConfig and the user has not opted out. onCreate has to run on each
 * launch to count it. showRateDialogIfNeeded checks the three conditions. The dialog's buttons
 * either opt out for good or restart both counters.
 */
package com.quadavio.anime.mcpe.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

/**
 * Asks for a rating once the app has been installed for the config's days and launched its times.
 */
public class RateThisApp {
    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    /**
     * Defaults of 7 days and 10 launches; init replaces them for the whole process.
     */
    private static Config sConfig = new Config(7, 10);

    public static void init(Config config) {
        sConfig = config;
    }

    public static void onCreate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A stored value of 0 means unset, so only the first call records the install time and
        // later launches keep it.
        if (pref.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        // The install date and the new count go in one apply.
        editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    public static void showRateDialogIfNeeded(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // If onCreate has never run, the install date reads as 0, so the day check passes, but a
        // launch count of 0 still stops the dialog as long as launchTimes is positive.
        long installedFor = System.currentTimeMillis() - pref.getLong(KEY_INSTALL_DATE, 0);
        if (pref.getBoolean(KEY_OPT_OUT, false) || pref.getInt(KEY_LAUNCH_TIMES, 0) < sConfig.launchTimes
                || installedFor < TimeUnit.DAYS.toMillis(sConfig.installDays)) {
            // With the defaults, 8 days and 10 launches get past this point; 9 launches, or 6
            // days, return here.
            return;
        }
        // Later sets the install time to now and the count to 0, so the full days and launches
        // must pass again; Rate now and No, thanks both set the opt-out flag for good.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you like this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    // The market: URI asks the store to open this package's listing.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    pref.edit().putBoolean(KEY_OPT_OUT, true).apply();
                })
                .setNeutralButton("Later", (dialog, which) ->
                        pref.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis()).putInt(KEY_LAUNCH_TIMES, 0).apply())
                .setNegativeButton("No, thanks", (dialog, which) -> pref.edit().putBoolean(KEY_OPT_OUT, true).apply())
                .show();
    }

    /**
     * The thresholds, read only by showRateDialogIfNeeded.
     */
    public static class Config {
        private final int installDays;
        private final int launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }
}
