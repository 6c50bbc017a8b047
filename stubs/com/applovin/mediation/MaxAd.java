package com.applovin.mediation;

/** Stand-in for AppLovin MAX's MaxAd; the ad network is not rebuilt, and the code calls none of its members. */
public interface MaxAd {
}
