/* Stand-in for the ad SDK (no network): a placeholder ad that earns nothing. */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final Format format;

    public MaxAd(String adUnitId, String formatLabel) {
        this.adUnitId = adUnitId;
        this.format = new Format(formatLabel);
    }

    /**
     * The revenue is always 0 here, where the SDK reports what the shown ad earned.
     */
    public double getRevenue() {
        return 0;
    }

    /**
     * This is a fixed name, unlike the SDK, whose ad names the network that served it.
     */
    public String getNetworkName() {
        return "stand-in";
    }

    public Format getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public static class Format {
        private final String label;

        Format(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
