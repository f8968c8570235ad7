/*
 * Mutable static settings read by the ad pacing, the splash and the update check; the tests assign
 * to them directly.
 */
package com.quadavio.anime.mcpe.utilities;

public class Constant {
    // Transitions between two interstitials
    public static int countTransition = 3;
    // No interstitial within this many ms after the last one closed
    public static long interTimer = 60000;
    // The splash waits up to this many ms for the interstitial to load, checking every second
    public static long splashTime = 5000;
    // From the panel's setting (api.php?setting=12)
    public static int MY_APP_UPDATE_STATUS = 0;
}
