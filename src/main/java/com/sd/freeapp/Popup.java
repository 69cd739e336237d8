/*
 * Downloads a JSON configuration for one named popup and, when time rules stored on the device
 * allow it, either shows a non-cancelable dialog (downloaded image, title, message, OK button) or
 * opens a link in the browser straight away. Each public show method passes a name and an endpoint
 * to fetchPopupData, which starts a JSONParser task. That task fetches and parses the JSON on a
 * background thread, then on the main thread reads the fields, checks the install window and the
 * gap since the last popup, and picks a builder method by matching the name in a switch. All
 * popups share one preferences file that holds the first-run time and the last-shown time, so
 * showing any popup holds back every other one for the gap. Several paths cast the context to
 * Activity to finish it, so callers must pass an Activity.
 */
package com.sd.freeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-popup state in memory; everything that must outlive one call lives in the shared
 * preferences file, and each request runs in its own short-lived task.
 */
public class Popup {
    /**
     * Used to build every view and dialog, to open the preferences file and to start the browser
     * intent. The failure path and the variants that end the screen cast it to Activity, so any
     * other Context type throws ClassCastException there.
     */
    private Context context;
    /**
     * Name of the preferences file shared by all popups, so the timing rules below apply across
     * every popup name rather than per popup.
     */
    private static final String PREF_NAME = "InstallationTimePrefs";
    /**
     * Epoch milliseconds written the first time any popup response is handled, not when the
     * package was installed. Every later run measures its elapsed time from here.
     */
    private static final String KEY_INSTALLATION_TIME = "installation_time";
    /**
     * Epoch milliseconds of the most recent dispatch of any popup. It is read with default 0, so
     * before the first popup the gap check passes for any realistic gap.
     */
    private static final String KEY_LAST_POPUP_TIME = "last_popup_time";

    /**
     * Only stores the context; no network or preference work starts until a show method is called.
     */
    public Popup(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; the fetch and the decision to show happen later on the task's threads, and
     * nothing appears if the fetch fails or the timing rules reject it. The name passed here must
     * match a case label in onPostExecute exactly.
     */
    public void showPopup1() {
        fetchPopupData("popup1", "https://popups.sample-builder.example/popups/popup1.json");
    }

    public void showPopup2() {
        fetchPopupData("popup2", "https://popups.sample-builder.example/popups/popup2.json");
    }

    public void showPopup3() {
        fetchPopupData("popup3", "https://popups.sample-builder.example/popups/popup3.json");
    }

    /**
     * Like every numbered show method, this only differs in the name and endpoint; what the user
     * sees for a name is decided by the builder method the switch maps it to.
     */
    public void showPopup4() {
        fetchPopupData("popup4", "https://popups.sample-builder.example/popups/popup4.json");
    }

    /**
     * The name "popup5" selects a dialog whose OK button also opens the configured link after
     * dismissing.
     */
    public void showPopup5() {
        fetchPopupData("popup5", "https://popups.sample-builder.example/popups/popup5.json");
    }

    public void showPopup6() {
        fetchPopupData("popup6", "https://popups.sample-builder.example/popups/popup6.json");
    }

    public void showPopup7() {
        fetchPopupData("popup7", "https://popups.sample-builder.example/popups/popup7.json");
    }

    public void showPopup8() {
        fetchPopupData("popup8", "https://popups.sample-builder.example/popups/popup8.json");
    }

    /**
     * The name "popup9" selects a dialog whose OK button opens the link and then finishes the
     * hosting Activity.
     */
    public void showPopup9() {
        fetchPopupData("popup9", "https://popups.sample-builder.example/popups/popup9.json");
    }

    public void showPopup10() {
        fetchPopupData("popup10", "https://popups.sample-builder.example/popups/popup10.json");
    }

    public void showPopup11() {
        fetchPopupData("popup11", "https://popups.sample-builder.example/popups/popup11.json");
    }

    public void showPopup12() {
        fetchPopupData("popup12", "https://popups.sample-builder.example/popups/popup12.json");
    }

    public void showPopup13() {
        fetchPopupData("popup13", "https://popups.sample-builder.example/popups/popup13.json");
    }

    public void showPopup14() {
        fetchPopupData("popup14", "https://popups.sample-builder.example/popups/popup14.json");
    }

    /**
     * The name "popup15" maps to a browser-only variant: no dialog is built and the link opens as
     * soon as the timing rules pass.
     */
    public void showPopup15() {
        fetchPopupData("popup15", "https://popups.sample-builder.example/popups/popup15.json");
    }

    public void showPopup16() {
        fetchPopupData("popup16", "https://popups.sample-builder.example/popups/popup16.json");
    }

     public void showPopup17() {
        fetchPopupData("popup17", "https://popups.sample-builder.example/popups/popup17.json");
    }

     public void showPopup18() {
        fetchPopupData("popup18", "https://popups.sample-builder.example/popups/popup18.json");
    }

     /**
      * The name "popup19" maps to a variant that opens the link and finishes the Activity with no
      * dialog at all.
      */
     public void showPopup19() {
        fetchPopupData("popup19", "https://popups.sample-builder.example/popups/popup19.json");
    }

     public void showPopup20() {
        fetchPopupData("popup20", "https://popups.sample-builder.example/popups/popup20.json");
    }

    /**
     * The update variants use their own names and endpoints but share the same preferences keys,
     * so they are throttled together with the numbered popups.
     */
    public void showUpdatePopup1() {
        fetchPopupData("updatepopup1", "https://popups.sample-builder.example/updatepopups/version5/updatepopup1.json");
    }

    public void showUpdatePopup2() {
        fetchPopupData("updatepopup2", "https://popups.sample-builder.example/updatepopups/version5/updatepopup2.json");
    }

    public void showUpdatePopup3() {
        fetchPopupData("updatepopup3", "https://popups.sample-builder.example/updatepopups/version5/updatepopup3.json");
    }

    /**
     * Creates a new task on each call because an AsyncTask instance can be executed only once.
     * With the default execute() on current platform versions, tasks started this way run one
     * after another on a shared serial executor, so several show calls in a row are handled in
     * order.
     */
    private void fetchPopupData(String popupName, String jsonUrl) {
        new JSONParser(popupName).execute(jsonUrl);
    }

    /**
     * A non-static inner class, so it can reach the enclosing context, the preference keys and the
     * builder methods; it therefore holds a reference to this Popup and its context until it
     * completes.
     */
    private class JSONParser extends AsyncTask<String, Void, JSONObject> {
        /**
         * The key for the dispatch switch. A name that matches no case shows nothing, yet the
         * last-popup time is still written afterwards.
         */
        private String popupName;

        public JSONParser(String popupName) {
            this.popupName = popupName;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Only the first argument is read; extra arguments are ignored and calling with none
            // throws ArrayIndexOutOfBoundsException.
            String urlString = params[0];
            try {
                URL url = new URL(urlString);
                // The cast holds for http and https URLs; a URL with another scheme would throw
                // ClassCastException, which the catch below does not handle.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // For HTTP error statuses (400 and above) getInputStream throws IOException,
                    // so such responses follow the same null-returning path as a network failure.
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // The whole body is read into memory as one string before parsing.
                    String response = convertStreamToString(in);
                    // The JSONObject constructor throws JSONException unless the body is a JSON
                    // object; an empty body (converted to "") also ends up here.
                    return new JSONObject(response);
                } finally {
                    // Runs after the return value has been computed, so the connection is released
                    // whether parsing succeeds or throws.
                    urlConnection.disconnect();
                }
            } catch (IOException | JSONException e) {
                Log.e("JSONParser", "Error", e);
                // Null is the only failure signal passed to onPostExecute, which then takes its
                // error branch.
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // onPostExecute runs on the main thread, which is required because it reads
            // preferences and builds views.
            super.onPostExecute(jsonObject);
            if (jsonObject != null) {
                try {
                    // Each get* call throws JSONException when its key is missing or has the wrong
                    // type, so all eight keys must be present even for variants that ignore some
                    // of them. A missing image_url, for example, stops a browser-only popup too.
                    boolean enabledPopup = jsonObject.getBoolean("enabled_popup");
                    String title = jsonObject.getString("popup_title");
                    String message = jsonObject.getString("custom_message");
                    String imageUrl = jsonObject.getString("image_url");
                    String url = jsonObject.getString("url");

                    // Both delays are compared with elapsed time in milliseconds, so they are in
                    // milliseconds: 3600000 is one hour and 86400000 is one day.
                    long minInstallationDelay = jsonObject.getLong("min_installation_delay");
                    long maxInstallationDelay = jsonObject.getLong("max_installation_delay");
                    // The returned value is discarded, but the call still throws if popup_delay is
                    // missing or not numeric, which aborts the whole popup.
                    jsonObject.getInt("popup_delay");
                    // Read as int seconds; the check below widens it to long milliseconds.
                    int minTimeGap = jsonObject.getInt("min_time_gap");

                    // One private file shared by all popup names, so the install time and
                    // last-popup time are global rather than per popup.
                    SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

                    // The first run only records the installation time; popups are considered on later runs.
                    if (!prefs.contains(KEY_INSTALLATION_TIME)) {
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background. A second task in the same launch therefore sees the key
                        // and takes the else branch with an elapsed time of only a few
                        // milliseconds. This run returns without showing anything.
                        prefs.edit().putLong(KEY_INSTALLATION_TIME, Calendar.getInstance().getTimeInMillis()).apply();
                    } else {
                        // The default 0 is never used here because contains() has just confirmed
                        // the key exists.
                        long installationTime = prefs.getLong(KEY_INSTALLATION_TIME, 0);
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        // Wall-clock difference; if the device clock is set back before the stored
                        // time this goes negative and fails the window test below.
                        long elapsedTime = currentTime - installationTime;

                        // Both bounds are strict. With min 3600000 and max 86400000, an elapsed
                        // time of exactly 3600000 is rejected and 3600001 passes. If min is not
                        // below max, no popup ever shows. The enabled flag is checked only after
                        // the install window.
                        if (elapsedTime > minInstallationDelay && elapsedTime < maxInstallationDelay && enabledPopup) {
                            // The default 0 means no popup has been shown yet, making
                            // timeSinceLastPopup equal to the current epoch time, far above any
                            // realistic gap.
                            long lastPopupTime = prefs.getLong(KEY_LAST_POPUP_TIME, 0);
                            // Example: min_time_gap 300 becomes 300000 ms. A popup shown 240000 ms
                            // ago is skipped, one shown 300000 ms ago passes since the test is >=.
                            // The 1000L makes the product long, so gaps above 2147483 seconds do
                            // not overflow int.
                            long timeSinceLastPopup = currentTime - lastPopupTime;

                            // min_time_gap is given in seconds
                            if (timeSinceLastPopup >= (minTimeGap * 1000L)) {
                                // No default branch: an unrecognised name falls through silently,
                                // and the timestamp below is written anyway.
                                switch (popupName) {
                                    // popup1 to popup4 build a dialog whose OK button only
                                    // dismisses it.
                                    case "popup1":
                                        showPopup1WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup2":
                                        showPopup2WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup3":
                                        showPopup3WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup4":
                                        showPopup4WithImage(title, imageUrl, message, url);
                                        break;
                                    // popup5 to popup8 build a dialog whose OK button dismisses it
                                    // and then opens url.
                                    case "popup5":
                                        showPopup5WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup6":
                                        showPopup6WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup7":
                                        showPopup7WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup8":
                                        showPopup8WithImage(title, imageUrl, message, url);
                                        break;
                                    // popup9 to popup12 build a dialog whose OK button dismisses
                                    // it, opens url and finishes the Activity.
                                    case "popup9":
                                        showPopup9WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup10":
                                        showPopup10WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup11":
                                        showPopup11WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup12":
                                        showPopup12WithImage(title, imageUrl, message, url);
                                        break;
                                    // popup13 to popup16 skip the dialog and open url directly.
                                    case "popup13":
                                        showPopup13WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup14":
                                        showPopup14WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup15":
                                        showPopup15WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup16":
                                        showPopup16WithImage(title, imageUrl, message, url);
                                        break;
                                    // popup17 to popup20 open url directly and then finish the
                                    // Activity.
                                    case "popup17":
                                        showPopup17WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup18":
                                        showPopup18WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup19":
                                        showPopup19WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup20":
                                        showPopup20WithImage(title, imageUrl, message, url);
                                        break;
                                    // updatepopup1 dismisses only, updatepopup2 also opens url and
                                    // updatepopup3 also finishes the Activity, matching the three
                                    // dialog groups above.
                                    case "updatepopup1":
                                        showUpdatePopup1WithImage(title, imageUrl, message, url);
                                        break;
                                    case "updatepopup2":
                                        showUpdatePopup2WithImage(title, imageUrl, message, url);
                                        break;
                                    case "updatepopup3":
                                        showUpdatePopup3WithImage(title, imageUrl, message, url);
                                        break;
                                }
                                // Written when the popup is dispatched, not when the user
                                // dismisses it. A popup that is still waiting on OK already counts
                                // for the gap, and so does a browser-only variant.
                                prefs.edit().putLong(KEY_LAST_POPUP_TIME, currentTime).apply();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field ends here: nothing is shown, no timestamps
                    // change and the Activity stays open.
                    Log.e("Popup", "Error parsing JSON", e);
                }
            } else {
                // Reached when the download or parsing returned null, for example with no network.
                // The Activity is then finished through the cast, so the context must be an
                // Activity here.
                Log.e("Popup", "Error fetching JSON");
                ((Activity) context).finish();
            }
        }

        // Reads the whole stream as one token ("\\A" matches only the input start).
        private String convertStreamToString(InputStream is) {
            Scanner s = new Scanner(is).useDelimiter("\\A");
            // hasNext() is false only for an empty stream, which yields "" and later fails JSON
            // parsing. Scanner decodes the bytes with the platform default charset.
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * Builds a vertical layout of image, title, message and OK button inside an AlertDialog. OK
     * only dismisses, so the url argument has no effect for this variant.
     */
    private void showPopup1WithImage(String title, String imageUrl, String message, String url) {
        // With cancelable false, the back key and taps outside the dialog do not close it; only
        // the OK handler dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // A single LayoutParams instance is shared by all four children, so changing its width,
        // height or margins later changes every child at once.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so the 20-pixel margin looks smaller on denser screens.
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        // The download starts before the view is attached. The dialog first shows with an empty
        // image, and the bitmap is set when the task finishes, even if the dialog was dismissed by
        // then.
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        // The single-argument setTextSize uses scaled pixels (sp), so 30 here and 18 below follow
        // the user's font-size setting.
        titleTextView.setTextSize(30);
        // A null typeface with BOLD style selects the default family in bold.
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        // The listener is created before the dialog exists, so it finds the dialog through the
        // button's tag at click time instead of capturing a variable.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                // The null and isShowing checks make a second tap, or a tap after the dialog has
                // already gone, do nothing instead of dismissing twice.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        // The tag must be set before show(); otherwise a fast tap could find no dialog and the
        // non-cancelable dialog could not be closed.
        okButton.setTag(dialog);

        // Must run on the main thread with an Activity window, which holds because the call chain
        // starts in onPostExecute.
        dialog.show();
    }
    /**
     * Same layout and behaviour as the popup1 builder: OK only dismisses and the link is not
     * opened.
     */
    private void showPopup2WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }
    /**
     * Same as the popup1 builder; the dialog only closes through its OK button.
     */
    private void showPopup3WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }
    /**
     * Same as the popup1 builder; title, message and image come from the fetched JSON without
     * further checks.
     */
    private void showPopup4WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }
    /**
     * Same dialog as popup1, but OK also opens url. The url parameter is effectively final, which
     * lets the anonymous listener capture it.
     */
    private void showPopup5WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Runs after dismissal, so the dialog is already closing when the browser intent
                // starts; a failure to start the intent happens after the dialog is gone.
                openUrlInBrowser(url);
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }
    /**
     * Same as the popup5 builder: dismiss on OK, then open url.
     */
    private void showPopup6WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openUrlInBrowser(url);
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }
    /**
     * Same as the popup5 builder; the image download and the text setup do not depend on the link.
     */
    private void showPopup7WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openUrlInBrowser(url);
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }
    /**
     * Same as the popup5 builder; its timestamp was already written in onPostExecute before the
     * user taps OK.
     */
    private void showPopup8WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openUrlInBrowser(url);
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }

    /**
     * Same dialog again, but OK dismisses, opens url and then finishes the hosting Activity.
     */
    private void showPopup9WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The browser is started before finish() so the launch comes from a live Activity;
                // the finish cast needs context to be an Activity.
                openUrlInBrowser(url);
                ((Activity) context).finish();
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }

    /**
     * Same as the popup9 builder: dismiss, open url, finish.
     */
    private void showPopup10WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openUrlInBrowser(url);
                ((Activity) context).finish();
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }

    /**
     * Same as the popup9 builder; because finish follows immediately, the user lands in the
     * browser with this screen closed.
     */
    private void showPopup11WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openUrlInBrowser(url);
                ((Activity) context).finish();
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }

    /**
     * Same as the popup9 builder; the last-popup time is recorded even though the screen ends on
     * OK.
     */
    private void showPopup12WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openUrlInBrowser(url);
                ((Activity) context).finish();
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }

    /**
     * No dialog: only url is read, and the browser opens as soon as the timing checks pass, with
     * no user action.
     */
    private void showPopup13WithImage(String title, String imageUrl, String message, String url) {
        openUrlInBrowser(url);
    }

    /**
     * Same as the popup13 variant: opens url directly.
     */
    private void showPopup14WithImage(String title, String imageUrl, String message, String url) {
        openUrlInBrowser(url);
    }

    /**
     * Same as the popup13 variant; the image, title and message values are still required in the
     * JSON even though they are not read here.
     */
    private void showPopup15WithImage(String title, String imageUrl, String message, String url) {
        openUrlInBrowser(url);
    }

    /**
     * Same as the popup13 variant; the gap starts counting from this launch.
     */
    private void showPopup16WithImage(String title, String imageUrl, String message, String url) {
        openUrlInBrowser(url);
    }

    /**
     * Opens url directly and then finishes the Activity, with no dialog; the order matters as in
     * the dialog variants.
     */
    private void showPopup17WithImage(String title, String imageUrl, String message, String url) {
        openUrlInBrowser(url);
        ((Activity) context).finish();
    }

    /**
     * Same as the popup17 variant: open url, then finish.
     */
    private void showPopup18WithImage(String title, String imageUrl, String message, String url) {
        openUrlInBrowser(url);
        ((Activity) context).finish();
    }

    /**
     * Same as the popup17 variant; the finish cast requires an Activity context.
     */
    private void showPopup19WithImage(String title, String imageUrl, String message, String url) {
        openUrlInBrowser(url);
        ((Activity) context).finish();
    }

    /**
     * Same as the popup17 variant; this is the last numbered case in the switch.
     */
    private void showPopup20WithImage(String title, String imageUrl, String message, String url) {
        openUrlInBrowser(url);
        ((Activity) context).finish();
    }

    /**
     * Same layout and behaviour as the popup1 builder: a non-cancelable dialog whose OK button
     * only dismisses.
     */
    private void showUpdatePopup1WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }
    /**
     * Same as the popup5 builder: OK dismisses, then opens url.
     */
    private void showUpdatePopup2WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openUrlInBrowser(url);
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }
    /**
     * Same as the popup9 builder: OK dismisses, opens url and finishes the Activity.
     */
    private void showUpdatePopup3WithImage(String title, String imageUrl, String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams);
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openUrlInBrowser(url);
                ((Activity) context).finish();
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        okButton.setTag(dialog);

        dialog.show();
    }

    /**
     * Loads one bitmap off the main thread and sets it on the given view afterwards; each builder
     * creates its own task, so images for different popups load independently.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held until the task finishes so that onPostExecute can set the result on it.
         */
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap bitmap = null;
            try {
                // URL.openStream works for any scheme the URL class supports, not only HTTP;
                // redirects and status codes are left to the platform connection.
                InputStream in = new URL(urlDisplay).openStream();
                // decodeStream returns null when the bytes are not a supported image, and null
                // flows through to the view unchanged.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread. A null result clears the image, and with wrap-content
            // height the image view then takes no space.
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Parses without checking the value, so an empty or malformed url still becomes an intent. If
     * no installed app handles ACTION_VIEW for it, startActivity throws ActivityNotFoundException.
     */
    private void openUrlInBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an Activity, as
        // every other path here assumes.
        context.startActivity(browserIntent);
    }
}
