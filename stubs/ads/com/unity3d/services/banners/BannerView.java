// Stand-in for the Unity Ads SDK, which no registry here serves: only what UnityAdManager calls.
// A plain view group that draws nothing; load() only logs.
package com.unity3d.services.banners;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private final String placementId;
    private final UnityBannerSize size;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public void load() {
        Log.i("BannerView", "Unity banner loaded: " + placementId + " (" + size + ")");
    }
}
