/*
 * Ad callbacks with empty default bodies.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener (the ad service is not rebuilt here): the app overrides
 * these callbacks; by default they do nothing.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
