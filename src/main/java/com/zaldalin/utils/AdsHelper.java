/*
 * Decides when to load and show interstitial ads and keeps one preloaded ad for later.
 * appLaunchedForInterstitialAds counts launches in the "showAds" preferences and from the second
 * launch calls showInterstitialAds. That method loads an ad, shows it only if a screen is visible
 * and "isPurchased" is false, then preloads the next one into the static pending field via
 * initInterstitialAds. showPendingAds and isPendingAds read that shared field.
 */
package com.zaldalin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galvenex.socialhub.R;
import com.galvenex.socialhub.WebHubApplication;

public class AdsHelper {
    private static final String TAG = "AdsHelper";

    private static final int LAUNCHES_UNTIL_AD_PROMPT = 2;
    private static final int DAYS_UNTIL_AD_PROMPT = 0;
    private static final int MINS_UNTIL_AD_PROMPT = 30;
    static InterstitialAd mInterstitialAdPending;

    public static void appLaunchedForInterstitialAds(Context mContext) {
        Log.i(TAG,"appLaunchedForInterstitialAds called ");
        SharedPreferences prefs = mContext.getSharedPreferences(
                "showAds", 0);
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        // The first call stores 1 and the second 2, so with LAUNCHES_UNTIL_AD_PROMPT at 2 no ad is
        // requested on the first launch.
        editor.putLong("launch_count", launchCount);

        Log.i(TAG,"appLaunchedForInterstitialAds  launch_count " + launchCount);
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means never stored; the first launch time is recorded once and then kept.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        Log.i(TAG,"appLaunchedForInterstitialAds  date_firstLaunch " + date_firstLaunch);
        // Show an ad once enough launches have been counted
        if (launchCount >= LAUNCHES_UNTIL_AD_PROMPT) {
            // The stored time is increased by zero, so once the count is reached this holds unless
            // the clock is set before the first launch.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_AD_PROMPT * 0)) {
                showInterstitialAds(mContext);
            }
        }

        // The counter and first-launch time are written in one commit; loadAd only starts a load,
        // so this does not wait for an ad.
        editor.commit();
    }

    public static void showInterstitialAds(final Context mContext){
        Log.i(TAG,"showInterstitialAds");

        final InterstitialAd mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getResources().getString(R.string.adID_1_socialhub_interstitial));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.i(TAG,"showInterstitialAds onAdClosed");
            }

            @Override
            public void onAdLoaded() {
                // The purchase flag is read when the ad has loaded, not when the request started.
                boolean isPurchased = PrefUtil.getValue(mContext,"isPurchased",false);
                Log.i(TAG,"showInterstitialAds onAdLoaded isPurchased = "+isPurchased);
                if (mInterstitialAd != null && mInterstitialAd.isLoaded() && WebHubApplication.isActivityVisible()
                        && !isPurchased) {
                    mInterstitialAd.show();
                    // After showing, the next ad is preloaded into the pending field for
                    // showPendingAds.
                    initInterstitialAds(mContext);
                } else {
                    Log.i(TAG,"showInterstitialAds onAdLoaded isPurchased = "+isPurchased+" not loaded");
                    // When the ad is not shown, nothing more is loaded; the next launch asks again.
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(TAG,"showInterstitialAds onAdFailedToLoded");
                // A failed load is not retried here; the next launch asks again.
            }
        });

        AdRequest adRequest =new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Preloads an ad without showing it. A failed load leaves no pending ad.
     */
    public static void initInterstitialAds(final Context mContext){
        Log.i(TAG,"showInterstitialAds");

        // Replaces any earlier pending ad; on close the field returns to null, so a shown pending
        // ad cannot be shown again.
        mInterstitialAdPending = new InterstitialAd(mContext);
        mInterstitialAdPending.setAdUnitId(mContext.getResources().getString(R.string.adID_1_socialhub_interstitial));

        mInterstitialAdPending.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.i(TAG,"initInterstitialAds onAdClosed");
                mInterstitialAdPending = null;
            }

            @Override
            public void onAdLoaded() {
                Log.i(TAG,"initInterstitialAds onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(TAG,"initInterstitialAds onAdFailedToLoded");
            }
        });

        AdRequest adRequest =new AdRequest.Builder()
                .build();
        mInterstitialAdPending.loadAd(adRequest);
    }

    public static void showPendingAds(final Context mContext){
        boolean isPurchased = PrefUtil.getValue(mContext,"isPurchased",false);
        Log.i(TAG,"showPendingAds isPurchased = "+isPurchased);
        // The purchase check comes after the loaded check, so for a purchased user the ad stays
        // pending and unshown.
        if(mInterstitialAdPending!=null&&mInterstitialAdPending.isLoaded()){
            if(!isPurchased) {
                mInterstitialAdPending.show();
            }
        }
    }

    /**
     * True only while a pending ad exists and has finished loading; false during loading, after a
     * failure, or once it was closed.
     */
    public static boolean isPendingAds(){
        boolean isPending = false;
        if(mInterstitialAdPending!=null&&mInterstitialAdPending.isLoaded()){
            isPending = true;
        }
        return isPending;
    }
}
