package com.applovin.mediation;

/** Stand-in for AppLovin MAX's MaxError; the ad network is not rebuilt, and the code calls none of its members. */
public interface MaxError {
}
