/*
 * Starts Unity Ads with the application context and waits for the result through this class's
 * initialization callbacks. On success it places a 320 by 50 banner in the given container. It
 * then starts a main-looper timer that requests an interstitial every 70 seconds. The shared
 * loadListener shows each interstitial as soon as its placement loads. If initialization fails,
 * the failure is only logged, and neither the banner nor the timer ever starts.
 */
package com.sd.freeapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityAdManager implements IUnityAdsInitializationListener {
    private static final String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";
    private static final boolean TEST_MODE = false; // set to true for testing
    private static final String BANNER_PLACEMENT_ID = "Banner_Android";
    private static final String INTERSTITIAL_PLACEMENT_ID = "Interstitial_Android";
    private Activity activity;
    /**
     * Resolved in loadBannerAd when initialization completes. It must name a FrameLayout already
     * in the activity's content view at that moment.
     */
    private int bannerContainerId;
    private static final long INTERSTITIAL_INTERVAL = 70000; // 70 seconds
    /**
     * Both fields stay null until scheduleInterstitialAd runs, which happens only after
     * initialization succeeds.
     */
    private Handler handler;
    private Runnable interstitialRunnable;

    public UnityAdManager(Activity activity, int bannerContainerId) {
        this.activity = activity;
        this.bannerContainerId = bannerContainerId;
        UnityAds.initialize(activity.getApplicationContext(), UNITY_GAME_ID, TEST_MODE, this);
    }

    @Override
    public void onInitializationComplete() {
        Log.d("UnityAdManager", "Initialization Complete");
        loadBannerAd();
        // The first interstitial request comes 70 s after initialization completes, not at
        // construction.
        scheduleInterstitialAd();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Log.e("UnityAdManager", "Unity Ads initialization failed with error: [" + error + "] " + message);
    }

    private void loadInterstitialAd() {
        UnityAds.load(INTERSTITIAL_PLACEMENT_ID, loadListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initialize is called and before any load can use it.
     */
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            // Every successful load is shown at once. The show uses the interstitial constant
            // rather than the placementId that was passed in.
            showInterstitialAd();
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Log.e("UnityAdManager", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
        }
    };

    private void loadBannerAd() {
        FrameLayout bannerContainer = activity.findViewById(bannerContainerId);
        final BannerView bannerView = new BannerView(activity, BANNER_PLACEMENT_ID, new UnityBannerSize(320, 50));
        bannerContainer.addView(bannerView);
        bannerView.load();
    }

    private void scheduleInterstitialAd() {
        // The main Looper keeps timer ticks on the UI thread, whichever thread delivers
        // onInitializationComplete.
        handler = new Handler(Looper.getMainLooper());
        interstitialRunnable = new Runnable() {
            @Override
            public void run() {
                // A finishing or destroyed activity stops the cycle, because returning here skips
                // the repost below.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                loadInterstitialAd();
                // Reposting before any load result arrives keeps a fixed 70 s period, whatever
                // happens to the load, until the activity finishes or is destroyed.
                handler.postDelayed(this, INTERSTITIAL_INTERVAL);
            }
        };
        handler.postDelayed(interstitialRunnable, INTERSTITIAL_INTERVAL);
    }

    private void showInterstitialAd() {
        // Default options; no extra show settings are passed.
        UnityAdsShowOptions options = new UnityAdsShowOptions();
        UnityAds.show(activity, INTERSTITIAL_PLACEMENT_ID, options);
    }
}
