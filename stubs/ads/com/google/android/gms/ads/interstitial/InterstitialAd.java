// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what AdMobManager calls.
// Every load is filled on the main looper, with no network; a test may set loadFails to get the
// failure answer instead.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    public static boolean loadFails = false;

    private final String adUnitId;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        final boolean fail = loadFails;
        // Answers on the main looper without network, unlike a real load.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    callback.onAdFailedToLoad(new LoadAdError("No fill"));
                } else {
                    callback.onAdLoaded(new InterstitialAd(adUnitId));
                }
            }
        });
    }

    /**
     * Only logs; the real SDK shows an ad.
     */
    public void show(Activity activity) {
        Log.i("InterstitialAd", "AdMob interstitial shown: " + adUnitId);
    }
}
