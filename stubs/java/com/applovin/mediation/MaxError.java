/* Stand-in for the ad SDK: a failed load or show (the stand-in never fails). */
package com.applovin.mediation;

/**
 * It has no members here, unlike the SDK's MaxError, which gives an error code and message.
 */
public interface MaxError {
}
