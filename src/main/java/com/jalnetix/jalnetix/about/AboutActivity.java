/*
 * Shows the app's about screen: the installed version name, a license dialog, two credit lists, a
 * privacy page link and a share action in the toolbar menu. Repeated taps on the version view
 * advance clickCount, the only state kept across taps. Past a set count, each tap opens a hidden
 * debug list that joins rows from DatabaseHandler.getAllOptions with fixed actions. Those actions
 * clear stored data, change push topic subscriptions in Firebase Messaging and in the local
 * database together, vibrate, post a test notification or throw a test crash.
 */
package com.jalnetix.jalnetix.about;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.helpers.NotificationSubscriptionHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Random;

public class AboutActivity extends QuickTrackActivity {

    /**
     * Counts taps on the version view. It is not saved anywhere, so a recreated activity starts
     * again at 0; onClickVersionDebug decides what each value does.
     */
    public int clickCount = 0;

    /**
     * Opens a modal dialog that shows the license text from the eula string resource. The button
     * callbacks have no body, so choosing OK runs nothing of this class.
     */
    public void onClickEula(View view) {

        new MaterialDialog.Builder(this)
                .title("End User License Agreement")
                .iconRes(R.mipmap.ic_info)
                .content(R.string.eula)
                .positiveText("OK")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Guarded so that a layout without a toolbar id still works; the action bar is then left
        // as the theme sets it.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        setTitle("About QuickTrack Chicago");

        TextView aboutVersion = findViewById(R.id.about_version);
        try {
            // versionName comes from the installed package. If getPackageInfo or setText throws,
            // the view keeps its layout text and only a verbose log line is written.
            String version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
            aboutVersion.setText(version);
        } catch (Exception e) {
            Log.v("about_version", "Couldn't pull version");
        }
    }

    public void onClickImageCopyright(View view) {

        // Both credit screens are started with an explicit class, so no intent filter is involved
        // in reaching them.
        Intent imageAbout = new Intent(getBaseContext(), ImageAbout.class);
        startActivity(imageAbout);
    }

    public void onClickOtherCopyright(View view) {

        Intent otherAbout = new Intent(getBaseContext(), OtherAbout.class);
        startActivity(otherAbout);
    }

    public void onClickPrivacyPolicy(View view) {
        String url = "https://policy.example/privacypolicy.html";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A direct ACTION_VIEW start lets the system resolve the handler; the chooser below runs
        // only when this start throws.
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // The system's chooser opens even where no app takes the link, and says so.
            i = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "Privacy Policy");
            startActivity(i);
        }
    }

    /**
     * Reacts to fixed tap counts. Trace from a fresh activity: taps 1 to 3 move clickCount from 0
     * to 3 with no feedback. Tap 4 sees 3, shows the first toast and moves to 4. Taps 5 and 6 fall
     * to the last else and reach 6. Tap 7 shows the second toast and moves to 7. The 7 branch
     * never increments, so tap 8 and every later tap open the debug dialog again.
     */
    public void onClickVersionDebug(View view) {

        try {
            if (clickCount <3 ) {
                clickCount++;
            } else if (clickCount == 3) {
                clickCount++;
                Toast.makeText(getBaseContext(), "Meow", Toast.LENGTH_SHORT).show();
            } else if (clickCount == 6) {
                clickCount++;
                Toast.makeText(getBaseContext(), "Meow..?", Toast.LENGTH_SHORT).show();
            } else if (clickCount == 7) {

                // A new handler is opened each time the dialog is built; its options supply the
                // leading rows that the final else branch copies to the clipboard.
                DatabaseHandler db = new DatabaseHandler(this);

                ArrayList<String> debugItems = db.getAllOptions();
                // The selection branches test fixed positions, so they line up with these labels
                // only while getAllOptions returns exactly eight entries ahead of them.
                debugItems.add("FirebaseID"); // 8
                debugItems.add("Clear Favorites"); // 9
                debugItems.add("Clear Notification Schedules"); // 10
                debugItems.add("Subscribe to test Metra alerts"); // 11
                debugItems.add("Unsubscribe to test Metra alerts"); // 12
                debugItems.add("In a galaxy far far away..");  // 13
                debugItems.add("Subscribe to ALL Metra alerts"); // 14
                debugItems.add("Unsubscribe from ALL Metra alerts"); // 15
                debugItems.add("Test Notification"); // 16
                debugItems.add("Test Crash"); // 17

                // The anonymous callback reads rows by index when a selection is made, so the
                // labels are held in a final array it can capture.
                final String[] items = new String[debugItems.size()];
                debugItems.toArray(items);

                MaterialDialog d = new MaterialDialog.Builder(this)
                        .title("Super Secret Debug Info")
                        .iconRes(R.drawable.debug_cat)
                        .items(items)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Handle Debug Items

                                if (which == 8) { // Do nothing

                                } else if (which == 9) {

                                    // Positions 9 and 10 each open their own handler, clear one
                                    // kind of stored record and confirm with a long toast.
                                    DatabaseHandler db = new DatabaseHandler(AboutActivity.this);

                                    db.clearFavorites();

                                    Toast.makeText(getBaseContext(), "Favorites cleared. Pete says \"Meow\".", Toast.LENGTH_LONG).show();

                                } else if (which == 10) {

                                    DatabaseHandler db = new DatabaseHandler(AboutActivity.this);

                                    db.clearNotificationSchedules();

                                    Toast.makeText(getBaseContext(), "Notification schedules cleared. Pete says \"Puurrr\".", Toast.LENGTH_LONG).show();

                                } else if (which == 11) {

                                    // The test topic is changed only on the Firebase side; unlike
                                    // the all-lines branches, nothing is written to the database.
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-test");
                                    Toast.makeText(getBaseContext(), "Subscribed to Metra Test notifications.", Toast.LENGTH_LONG).show();

                                } else if (which == 12) {

                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-test");
                                    Toast.makeText(getBaseContext(), "Unsubscribed to Metra Test notifications.", Toast.LENGTH_LONG).show();

                                } else if (which == 13) {

                                    // Vibrator.vibrate(long[], int) reads this array as
                                    // millisecond durations: index 0 is the wait before the first
                                    // pulse, and after that on and off times alternate. The 18
                                    // values therefore give nine on-periods.
                                    long swJaws[] = { 0, 500, 110, 500, 110, 450, 110, 200, 110,
                                            170, 40, 450, 110, 200, 110, 170, 40, 500 } ;

                                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                    // A repeat index of -1 plays the pattern once, with no
                                    // looping.
                                    vibrator.vibrate(swJaws, -1);

                                } else if (which == 14) {

                                    // Every line topic plus the catch-all topic is subscribed in
                                    // Firebase first, and each is then recorded through
                                    // addNotificationSubscription, so the stored list names the
                                    // same topics.
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-upnw");
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-upw");
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-bnsf");
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-mdn");
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-hc");
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-mdw");
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-me");
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-ncs");
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-ri");
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-upw");
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-upnw");
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-upn");
                                    FirebaseMessaging.getInstance().subscribeToTopic("metra-all");

                                    DatabaseHandler db = new DatabaseHandler(AboutActivity.this);

                                    db.addNotificationSubscription("metra-upnw");
                                    db.addNotificationSubscription("metra-upw");
                                    db.addNotificationSubscription("metra-bnsf");
                                    db.addNotificationSubscription("metra-mdn");
                                    db.addNotificationSubscription("metra-hc");
                                    db.addNotificationSubscription("metra-mdw");
                                    db.addNotificationSubscription("metra-me");
                                    db.addNotificationSubscription("metra-ncs");
                                    db.addNotificationSubscription("metra-ri");
                                    db.addNotificationSubscription("metra-upn");
                                    db.addNotificationSubscription("metra-all");

                                    Toast.makeText(getBaseContext(), "Subscribed to all Metra alerts for all lines.", Toast.LENGTH_LONG).show();

                                } else if (which == 15) {

                                    // Mirrors the subscribe branch: the same topics leave Firebase
                                    // first, and each is then removed from the database.
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-upnw");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-upw");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-bnsf");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-mdn");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-hc");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-mdw");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-me");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-ncs");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-ri");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-upw");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-upnw");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-upn");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-all");

                                    DatabaseHandler db = new DatabaseHandler(AboutActivity.this);

                                    db.removeNotificationSubscription("metra-upnw");
                                    db.removeNotificationSubscription("metra-upw");
                                    db.removeNotificationSubscription("metra-bnsf");
                                    db.removeNotificationSubscription("metra-mdn");
                                    db.removeNotificationSubscription("metra-hc");
                                    db.removeNotificationSubscription("metra-mdw");
                                    db.removeNotificationSubscription("metra-me");
                                    db.removeNotificationSubscription("metra-ncs");
                                    db.removeNotificationSubscription("metra-ri");
                                    db.removeNotificationSubscription("metra-upn");
                                    db.removeNotificationSubscription("metra-all");

                                    Toast.makeText(getBaseContext(), "Unsubscribed to all Metra alerts for all lines.", Toast.LENGTH_LONG).show();

                                } else if (which == 16) {

                                    // The helper supplies the stored ringtone and vibration
                                    // setting, which decide the sound and vibration of this test
                                    // notification.
                                    NotificationSubscriptionHelper subHelper = new NotificationSubscriptionHelper(AboutActivity.this);
                                    // QuickTrackDefault is the channel id given to the builder.
                                    // Auto-cancel removes the notification when the user taps it.
                                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AboutActivity.this, "QuickTrackDefault")
                                            .setSmallIcon(R.drawable.ic_notification_alert)
                                            .setContentTitle("Test Notification")
                                            .setAutoCancel(true)
                                            .setLargeIcon(BitmapFactory.decodeResource(AboutActivity.this.getResources(),
                                                    R.drawable.quickcta_logo))
                                            .setContentText("This is a test notification");

                                    Uri soundUri = subHelper.getRingtone();
                                    // A sound is set only when the ringtone URI has a non-empty
                                    // path; otherwise the builder is given no explicit sound.
                                    if (soundUri.getPath().length() > 0) {
                                        mBuilder.setSound(soundUri);
                                    }

                                    // BigTextStyle repeats the same title and text, so the
                                    // expanded view matches the collapsed one.
                                    NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();

                                    String notifyContentTitle = "Test Notification";
                                    String notifyContentText = "This is a test notification";

                                    textStyle.setBigContentTitle(notifyContentTitle);
                                    textStyle.bigText(notifyContentText);
                                    mBuilder.setStyle(textStyle);

                                    // Define Vibration
                                    if (subHelper.areVibrationsEnabled()) {
                                        // DEFAULT_VIBRATE uses the system default vibration, not
                                        // the custom array used at position 13.
                                        mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                                    }

                                    mBuilder.setSubText("Test");

                                    Random generator = new Random();
                                    // nextInt(1000) yields 0 to 999, so the id falls in 1 to 1000;
                                    // a draw of 41 gives id 42. A repeated id replaces the earlier
                                    // test notification instead of adding a second one.
                                    int rand = generator.nextInt(1000) + 1;
                                    NotificationManager mNotificationManager = (NotificationManager) AboutActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                                    mNotificationManager.notify(rand, mBuilder.build());

                                } else if (which == 17) {

                                    // This runs later from the dialog, after onClickVersionDebug
                                    // has returned, so its try block does not catch this
                                    // exception.
                                    throw new RuntimeException("Test Crash");

                                } else {

                                    // Copy the selected option to the clipboard
                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Positions 0 to 7 arrive here. The chosen row's string is
                                    // both the clip label, read from items, and the clip content,
                                    // passed in as text.
                                    android.content.ClipData clip = android.content.ClipData.newPlainText(items[which], text);
                                    clipboard.setPrimaryClip(clip);

                                    Toast.makeText(getBaseContext(), "Pete copied this to your clipboard.", Toast.LENGTH_LONG).show();
                                }

                                return true;
                            }
                        })
                        .show();
            } else {
                // Reached at counts 4 and 5, which advance with no feedback toward the toast at 6.
                clickCount++;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the share item is handled here; any other id goes to the superclass.
        if (id == R.id.about_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "QuickTrack Chicago");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "QuickTrack Chicago: https://play.google.com/store/apps/details?id=com.jalnetix.jalnetix");
            // The plain-text intent carries the store link, and wrapping it in a chooser makes the
            // user pick the target app each time.
            startActivity(Intent.createChooser(shareIntent, "Sharing Option"));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so view inflation in
        // this screen passes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onStart() {
        // Only defers to the superclass; there is no start or stop work of its own.
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
