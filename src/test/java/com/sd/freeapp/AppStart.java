/*
 * Runs the app the way a user would, under Robolectric and against the popup server stub, and
 * prints what happens instead of asserting it. The first opening lets the fake main-looper clock
 * run 150 s so both ad cycles fire. The stored install and last-popup times are then moved back
 * two minutes before a second, fresh activity opens, so the time-based popup rules see the gap.
 */
package com.sd.freeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: opens MainActivity in Robolectric as a person would, with the popup server stub
 * serving -Dpopups (default stubs/popups), then opens it again two minutes later, and prints
 * what each opening shows. Not a test: run it with {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void openTheAppTwice() throws Exception {
        PopupServer server = new PopupServer(Paths.get(System.getProperty("popups", "stubs/popups")));
        try {
            open("First opening, left open for 150 s", 150);

            // A person comes back two minutes later; the popups read the wall clock.
            SharedPreferences prefs = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("InstallationTimePrefs", Context.MODE_PRIVATE);
            // Only keys already stored are shifted, so getLong's default of 0 is never written
            // back as a real time; 120000 ms is the two minutes.
            for (String key : new String[] {"installation_time", "last_popup_time"}) {
                if (prefs.contains(key)) {
                    prefs.edit().putLong(key, prefs.getLong(key, 0) - 120000).commit();
                }
            }
            open("Second opening, two minutes later", 0);
        } finally {
            // In finally so the stub process ends even when an opening throws.
            server.stop();
        }
    }

    private static void open(String heading, int secondsOpen) throws Exception {
        System.out.println("\n== " + heading + " ==");
        ShadowLog.clear();
        // Shown dialogs accumulate across openings, so the count taken here limits the listing
        // below to this opening's dialogs.
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        // Advances Robolectric's clock instead of sleeping; with 0 s only tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsOpen));

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (!item.tag.equals("LifecycleMonitor")) {
                // Log priorities run from VERBOSE (2) to ASSERT (7), so type minus 2 indexes the
                // letter: INFO is 4, giving 'I'.
                System.out.println("log " + "VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg
                        + (item.throwable == null ? "" : " (" + item.throwable + ")"));
            }
        }
        ViewGroup container = activity.findViewById(R.id.unityBannerContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            System.out.println("in unityBannerContainer: " + container.getChildAt(i).getClass().getSimpleName());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(dialogsBefore, dialogs.size())) {
            System.out.println("dialog: " + MainActivityTest.texts(dialog) + ", image loaded: "
                    + (MainActivityTest.image((AlertDialog) dialog) != null) + ", showing: " + dialog.isShowing());
        }
        for (String url : MainActivityTest.openedUrls(activity)) {
            System.out.println("opened URL: " + url);
        }
        System.out.println("activity finished: " + activity.isFinishing());
    }
}
