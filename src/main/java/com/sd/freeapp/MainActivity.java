/*
 * Launcher screen: on creation it shows the main layout, starts the AdMob and Unity ad managers,
 * and asks one Popup helper for all twenty numbered and three update popups, in that fixed order.
 */
package com.sd.freeapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher activity: starts both ad cycles and asks for every popup; the popup server decides
 * which of them are enabled.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Neither manager is kept in a field; the tests show both interstitial cycles stopping
        // once the activity is destroyed.
        new AdMobManager(this);
        new UnityAdManager(this, R.id.unityBannerContainer);

        Popup popup = new Popup(this);
        popup.showPopup1();
        popup.showPopup2();
        popup.showPopup3();
        popup.showPopup4();
        popup.showPopup5();
        popup.showPopup6();
        popup.showPopup7();
        popup.showPopup8();
        popup.showPopup9();
        popup.showPopup10();
        popup.showPopup11();
        popup.showPopup12();
        popup.showPopup13();
        popup.showPopup14();
        popup.showPopup15();
        popup.showPopup16();
        popup.showPopup17();
        popup.showPopup18();
        popup.showPopup19();
        popup.showPopup20();
        popup.showUpdatePopup1();
        popup.showUpdatePopup2();
        popup.showUpdatePopup3();
    }
}
