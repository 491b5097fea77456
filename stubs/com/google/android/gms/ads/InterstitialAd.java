package com.google.android.gms.ads;

/** Stand-in for the ad service's interstitial: the activity only declares a field of this type. */
public class InterstitialAd {
}
