// Stand-in for the Unity Ads SDK, which no registry here serves: only what UnityAdManager calls.
// Initialization completes and every load is filled on the main looper, with no network; a test
// may set initializationFails to get the failure answer instead.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnityAds {
    public static boolean initializationFails = false;

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR
    }

    public enum UnityAdsLoadError {
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  final IUnityAdsInitializationListener listener) {
        final boolean fail = initializationFails;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR, "Initialization failed");
                } else {
                    listener.onInitializationComplete();
                }
            }
        });
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Every load succeeds here; the real SDK can call onUnityAdsFailedToLoad.
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options) {
        // Only logs; the real SDK shows an ad.
        Log.i("UnityAds", "Unity interstitial shown: " + placementId);
    }
}
