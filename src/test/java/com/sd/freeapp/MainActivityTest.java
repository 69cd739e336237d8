/*
 * Drives MainActivity under Robolectric against one popup server stub that serves a temp folder
 * for the whole class. Before each test every popup file is rewritten disabled. A test then
 * overwrites the files it needs, sets stored times in the app's shared preferences, launches,
 * waits out background fetches with settle, and moves the main looper's fake clock to check ad
 * logs, dialogs, opened URLs and whether the activity finished. texts, image, openedUrls and
 * settle are package-visible for AppStart.
 */
package com.sd.freeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Opens MainActivity as the launcher does, with the popup server stub serving a folder that each
 * test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOST = "https://popups.sample-builder.example/";
    private static final String IMAGE = HOST + "images/popup.png";
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used as the maximum installation delay so a
     * popup installed a minute ago is still inside its window.
     */
    private static final long DAY = 86400000L;

    /**
     * Shared by every test, so files one test writes stay for the next unless rewritten.
     */
    private static Path folder;
    private static PopupServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("popups");
        server = new PopupServer(folder);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** Every popup present and disabled, inside a one-day window, no time gap. */
    @Before
    public void writeDisabledPopups() throws Exception {
        // Rewrites all 23 files so an enabled popup from an earlier test cannot leak in.
        for (String name : names()) {
            write(name, popup(name, false, 0, DAY, 0, IMAGE));
        }
        // Copies the stub image so IMAGE resolves to a real file; REPLACE_EXISTING lets every test
        // repeat the copy.
        Files.createDirectories(folder.resolve("images"));
        Files.copy(Paths.get("stubs/popups/images/popup.png"), folder.resolve("images/popup.png"),
                StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void resetStandIns() {
        InterstitialAd.loadFails = false;
        UnityAds.initializationFails = false;
    }

    // The start joins both ad managers and asks for all 23 popups.
    @Test
    public void startPlacesBannerAndDispatchesEveryPopup() throws Exception {
        for (String name : names()) {
            // Every popup enabled with gap 0, so none holds back another through the time-gap
            // rule.
            write(name, popup(name, true, 0, DAY, 0, HOST + "missing.png"));
        }
        // One minute: an installation time must already be stored or the first answer only records
        // it, and 60000 ms sits inside the 0 to DAY window.
        installedAgo(60000);
        MainActivity activity = launch();

        FrameLayout container = activity.findViewById(R.id.unityBannerContainer);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof BannerView);

        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            titles.add(texts(dialog).get(0));
        }
        List<String> expectedTitles = new ArrayList<>();
        List<String> expectedUrls = new ArrayList<>();
        for (String name : names()) {
            // Update popups have no number and count as 0. Numbers 13 and up open their URL at
            // once and the rest show a dialog, e.g. popup12 gives the title "popup12 title" while
            // popup13 gives HOST + "pages/popup13".
            int n = name.startsWith("popup") ? Integer.parseInt(name.substring(5)) : 0;
            if (n >= 13) {
                expectedUrls.add(HOST + "pages/" + name);
            } else {
                expectedTitles.add(name + " title");
            }
        }
        // Order matters: dialogs must appear in dispatch order. popup6 and updatepopup3 open their
        // URLs only on OK, so no dialog URL shows up in openedUrls.
        assertEquals(expectedTitles, titles);
        assertEquals(expectedUrls, openedUrls(activity));
    }

    // A load 50 s after start, shown, and another 50 s later; a failed load ends the cycle.
    @Test
    public void adMobInterstitialEveryFiftySecondsUntilALoadFails() throws Exception {
        launch();
        // Nothing at 49 s; the first load completes and is shown at 50 s and the next 50 s later,
        // so 2 logs at 100 s.
        idleFor(49);
        assertEquals(0, logs("InterstitialAd"));
        idleFor(1);
        assertEquals(1, logs("InterstitialAd"));
        idleFor(50);
        assertEquals(2, logs("InterstitialAd"));

        InterstitialAd.loadFails = true;
        idleFor(50);
        assertEquals(1, logs("AdMobManager", "Interstitial ad failed to load"));
        // 200 s more with no further failure log or show: a failed load schedules nothing more.
        idleFor(200);
        assertEquals(1, logs("AdMobManager", "Interstitial ad failed to load"));
        assertEquals(2, logs("InterstitialAd"));
    }

    // Banner on initialization, an interstitial every 70 s; a failed initialization gives nothing.
    @Test
    public void unityInterstitialEverySeventySeconds() throws Exception {
        launch();
        // Unity's cycle is 70 s, so none at 69 s, one at 70 s and two at 140 s, while the banner
        // loads once only.
        idleFor(69);
        assertEquals(0, logs("UnityAds"));
        idleFor(1);
        assertEquals(1, logs("UnityAds"));
        idleFor(70);
        assertEquals(2, logs("UnityAds"));
        assertEquals(1, logs("BannerView"));
    }

    @Test
    public void failedUnityInitializationPlacesAndSchedulesNothing() throws Exception {
        UnityAds.initializationFails = true;
        MainActivity activity = launch();
        idleFor(300);
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.unityBannerContainer)).getChildCount());
        assertEquals(0, logs("UnityAds"));
    }

    // Destroying the activity (as a rotation does) ends both interstitial cycles.
    @Test
    public void adCyclesEndWhenActivityIsDestroyed() throws Exception {
        // Built here instead of through launch() to keep the controller for the destroy call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        idleFor(70);
        assertEquals(1, logs("InterstitialAd"));
        assertEquals(1, logs("UnityAds"));
        // pause, stop, destroy in lifecycle order; afterwards 300 s of clock bring no new show
        // from either cycle.
        controller.pause().stop().destroy();
        idleFor(300);
        assertEquals(1, logs("InterstitialAd"));
        assertEquals(1, logs("UnityAds"));
    }

    // The first answer only records the installation time.
    @Test
    public void firstRunOnlyRecordsInstallationTime() throws Exception {
        // Nothing stores installation_time before this launch. The min delay of -1 makes even an
        // age of 0 ms eligible, so the lack of dialogs comes from the first-run rule alone.
        write("popup1", popup("popup1", true, -1, DAY, 0, IMAGE));
        MainActivity activity = launch();
        assertTrue(prefs().contains("installation_time"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(activity.isFinishing());
    }

    // Window, enabled flag, time gap, last-popup time after each dispatch, missing and mistyped keys.
    @Test
    public void popupRulesLetOnlyTheEligiblePopupThrough() throws Exception {
        // Installed 10 s ago, last popup 30 s ago. popup1 needs 20 s of age, popup2 allows only 5
        // s, and popup4 wants 60 s since the last popup. popup5's 20 s gap passes, and once shown
        // it resets the last-popup time, so popup6's identical gap is no longer met.
        installedAgo(10000);
        prefs().edit().putLong("last_popup_time", System.currentTimeMillis() - 30000).commit();
        write("popup1", popup("popup1", true, 20000, DAY, 0, IMAGE));   // not old enough
        write("popup2", popup("popup2", true, 0, 5000, 0, IMAGE));      // too old
        write("popup3", popup("popup3", false, 0, DAY, 0, IMAGE));      // disabled
        write("popup4", popup("popup4", true, 0, DAY, 60, IMAGE));      // gap not reached
        write("popup5", popup("popup5", true, 0, DAY, 20, IMAGE));      // shown
        write("popup6", popup("popup6", true, 0, DAY, 20, IMAGE));      // gap restarted by popup5
        // Renames min_time_gap to gap, so popup7 lacks a key the rules read.
        write("popup7", popup("popup7", true, 0, DAY, 0, IMAGE).replace("\"min_time_gap\": 0", "\"gap\": 0"));
        // Turns the enabled flag into the string "yes"; the only "true" in popup's JSON is that
        // flag.
        write("popup8", popup("popup8", true, 0, DAY, 0, IMAGE).replace("true", "\"yes\""));
        MainActivity activity = launch();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("popup5 title", texts(ShadowDialog.getLatestDialog()).get(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedFetchFinishesActivity() throws Exception {
        // Both a missing file and an empty body are set up; the launch must end with the activity
        // finishing.
        Files.delete(folder.resolve("popups/popup3.json"));
        write("popup4", "");
        assertTrue(launch().isFinishing());
    }

    // A dialog that OK only closes.
    @Test
    public void dialogPopupClosesOnOk() throws Exception {
        installedAgo(60000);
        write("updatepopup1", popup("updatepopup1", true, 0, DAY, 0, IMAGE));
        MainActivity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("updatepopup1 title", "updatepopup1 message", "OK"), texts(dialog));
        assertNotNull(image(dialog));
        // Not cancelable, so the back key cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());

        clickOk(dialog);
        assertFalse(dialog.isShowing());
        assertTrue(openedUrls(activity).isEmpty());
        assertFalse(activity.isFinishing());
    }

    // OK closes and opens the URL.
    @Test
    public void dialogPopupOpensUrlOnOk() throws Exception {
        installedAgo(60000);
        write("popup6", popup("popup6", true, 0, DAY, 0, IMAGE));
        MainActivity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("popup6 title", texts(dialog).get(0));
        assertTrue(openedUrls(activity).isEmpty());
        clickOk(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(List.of(HOST + "pages/popup6"), openedUrls(activity));
        assertFalse(activity.isFinishing());
    }

    // OK closes, opens the URL and finishes the activity.
    @Test
    public void dialogPopupOpensUrlAndFinishesOnOk() throws Exception {
        installedAgo(60000);
        write("updatepopup3", popup("updatepopup3", true, 0, DAY, 0, IMAGE));
        MainActivity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("updatepopup3 title", texts(dialog).get(0));
        assertFalse(activity.isFinishing());
        clickOk(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(List.of(HOST + "pages/updatepopup3"), openedUrls(activity));
        assertTrue(activity.isFinishing());
    }

    // The URL opens at once, with no dialog.
    @Test
    public void urlPopupOpensAtOnce() throws Exception {
        installedAgo(60000);
        write("popup14", popup("popup14", true, 0, DAY, 0, IMAGE));
        MainActivity activity = launch();

        // No dialog at all: popups numbered 13 and above go straight to an ACTION_VIEW intent.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(List.of(HOST + "pages/popup14"), openedUrls(activity));
        assertFalse(activity.isFinishing());
    }

    // The URL opens at once and the activity finishes.
    @Test
    public void urlPopupOpensAndFinishes() throws Exception {
        installedAgo(60000);
        write("popup19", popup("popup19", true, 0, DAY, 0, IMAGE));
        MainActivity activity = launch();

        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(List.of(HOST + "pages/popup19"), openedUrls(activity));
        // popup19, unlike popup14, also finishes the activity after opening its URL.
        assertTrue(activity.isFinishing());
    }

    // A failed image download leaves the view empty.
    @Test
    public void failedImageDownloadLeavesViewEmpty() throws Exception {
        installedAgo(60000);
        write("popup3", popup("popup3", true, 0, DAY, 0, HOST + "images/missing.png"));
        launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("popup3 title", texts(dialog).get(0));
        assertNull(image(dialog));
    }

    /**
     * All 23 names, in the order MainActivity asks for them.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            names.add("popup" + i);
        }
        for (int i = 1; i <= 3; i++) {
            names.add("updatepopup" + i);
        }
        return names;
    }

    /**
     * Builds one popup's JSON. Delays are milliseconds of installation age and popup_delay is
     * always 0; the title, message and URL carry the name so each dialog can be told apart.
     */
    private static String popup(String name, boolean enabled, long minDelay, long maxDelay, int gap, String image) {
        return String.format("{\"enabled_popup\": %b, \"popup_title\": \"%s title\", \"custom_message\": \"%s message\","
                + " \"image_url\": \"%s\", \"url\": \"%spages/%s\", \"min_installation_delay\": %d,"
                + " \"max_installation_delay\": %d, \"popup_delay\": 0, \"min_time_gap\": %d}",
                enabled, name, name, image, HOST, name, minDelay, maxDelay, gap);
    }

    private static void write(String name, String json) throws Exception {
        // Update popups live under updatepopups/version5/ and the rest under popups/, e.g.
        // updatepopup2 goes to updatepopups/version5/updatepopup2.json.
        Path file = folder.resolve(name.startsWith("update")
                ? "updatepopups/version5/" + name + ".json" : "popups/" + name + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    private static android.content.SharedPreferences prefs() {
        return org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("InstallationTimePrefs", Context.MODE_PRIVATE);
    }

    private static void installedAgo(long millis) {
        // commit is synchronous, so the time is in place before launch.
        prefs().edit().putLong("installation_time", System.currentTimeMillis() - millis).commit();
    }

    private static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Lets the popup fetches, then the image downloads, finish and reach the main looper. */
    static void settle() throws Exception {
        // Three rounds cover staged work. The serial executor runs tasks one at a time, so the
        // latch task runs only after every task queued before it. Idling the main looper then
        // delivers their results, which may queue the next stage, such as an image download after
        // a fetch.
        for (int round = 0; round < 3; round++) {
            CountDownLatch drained = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            // Bounded wait so a stuck fetch fails the test instead of hanging it.
            assertTrue(drained.await(60, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void idleFor(int seconds) {
        // Advances Robolectric's fake clock, running delayed main-looper tasks due in that span;
        // no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int logs(String tag, String... containing) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only the first extra string filters; with none, every entry for the tag counts.
            if (containing.length == 0 || item.msg.contains(containing[0])) {
                count++;
            }
        }
        return count;
    }

    /** The URLs opened with ACTION_VIEW, in the order they were opened. */
    static List<String> openedUrls(MainActivity activity) {
        List<String> urls = new ArrayList<>();
        Intent intent;
        // Robolectric hands back started activities newest first and removes each, hence the
        // reverse below and why a second call returns only URLs opened since.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            urls.add(intent.getDataString());
        }
        Collections.reverse(urls);
        return urls;
    }

    /** The texts of the popup's own views, top to bottom: title, message, button. */
    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        // The dialog's custom view: image first, then text views, with the button last.
        ViewGroup layout = (ViewGroup) shadowOf((AlertDialog) dialog).getView();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Button extends TextView, so the OK label is collected too, as the last entry.
            if (layout.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) layout.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    /** The bitmap shown in the popup's image view; null leaves the view empty. */
    static Bitmap image(AlertDialog dialog) {
        ImageView view = (ImageView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void clickOk(AlertDialog dialog) {
        ViewGroup layout = (ViewGroup) shadowOf(dialog).getView();
        // OK is the last child; the assertion keeps a layout change from clicking the wrong view.
        View ok = layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(ok instanceof Button);
        ok.performClick();
    }
}
