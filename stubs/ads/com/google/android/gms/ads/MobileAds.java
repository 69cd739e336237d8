// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what AdMobManager calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    /**
     * Only logs, while the real SDK starts itself here.
     */
    public static void initialize(Context context) {
        Log.i("MobileAds", "initialized (stand-in)");
    }
}
