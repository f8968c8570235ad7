/* Stand-in for the ad SDK: told when a shown ad is paid for. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
