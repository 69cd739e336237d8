/*
 * Initializes the Mobile Ads SDK and drives a repeating load-then-show loop for interstitials
 * through a Handler. Each load callback stores the ad in mInterstitialAd and then calls
 * showInterstitial, which reads it. A loaded ad is therefore shown as soon as it arrives, with no
 * waiting for a user action.
 */
package com.sd.freeapp;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Runs a self-rescheduling interstitial cycle: first load 50 s after construction, then a new load
 * 50 s after each successful load, until the activity finishes or is destroyed.
 */
public class AdMobManager {
    private static final String TAG = "AdMobManager";
    /**
     * Milliseconds passed to postDelayed, both for the first delay and for each repeat.
     */
    private static final int INTERSTITIAL_AD_INTERVAL = 50000; // 50 seconds in milliseconds

    private Activity activity;
    /**
     * Written only by the load callbacks: set just before showInterstitial reads it, and cleared
     * to null on failure.
     */
    private InterstitialAd mInterstitialAd;
    private Handler handler;

    public AdMobManager(Activity activity) {
        this.activity = activity;
        MobileAds.initialize(activity);
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, such as the UI thread.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitialAd();
            }
        }, INTERSTITIAL_AD_INTERVAL);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The check comes before storing and showing, so a result that arrives
                        // late for a closing activity is dropped, and no further load is posted.
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                        showInterstitial();
                        // The next load is scheduled only on success, so the cycle continues only
                        // while ads keep loading and the activity lives.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadInterstitialAd();
                            }
                        }, INTERSTITIAL_AD_INTERVAL);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "Interstitial ad failed to load: " + loadAdError.getMessage());
                        // Nothing is reposted on this path, so one failed load ends the cycle for
                        // this manager.
                        mInterstitialAd = null;
                    }
                });
    }

    private void showInterstitial() {
        // Null here means no load has succeeded yet, or the last one failed; in that case the
        // method only logs.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }
}
