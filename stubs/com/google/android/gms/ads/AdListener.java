package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener (the ads SDK is not served here): each event does
 * nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
