// Stand-in for the ad service's InterstitialAd: no network call; show() only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * loadAd records that an ad is loaded for the unit id given; show() logs that it would be shown.
 */
public class InterstitialAd {

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = adUnitId != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "stand-in: the interstitial " + adUnitId + " would be shown");
    }
}
