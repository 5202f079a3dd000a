/*
 * onCreate fills the fields from the intent, maps the line code to a name, alerts id and colour,
 * looks up the favorite state, may add a recent entry, and finally calls refreshArrivals. Each
 * refresh that RefreshTimer allows starts two independent background tasks: one replaces the
 * arrivals list and its adapter, the other replaces the alerts list and the alerts button label.
 * showAlerts then reads whichever alerts list the last finished load left. onResume sends the user
 * back to MainActivity once the saved timeout has passed since the last resume.
 */
package com.jalnetix.jalnetix.train.arrivals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garterix.cta.CTACustomerAlerts;
import com.garterix.cta.CTACustomerDetailAlertResult;
import com.garterix.cta.CTATrainTracker;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.jalnetix.jalnetix.MainActivity;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.CurrentRouteHandler;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;
import com.jalnetix.jalnetix.helpers.RefreshTimer;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Train arrivals at one platform (STOP_ID, with its station as PARENT_STOP_ID when known) and the
 * line's customer alerts. The line comes as the digit code in LINE_COLOR ("0" Red to "7" Yellow),
 * or else from the line saved in CurrentRouteHandler.
 */
public class TrainArrivalsActivity extends QuickTrackActivity {

    /**
     * Anchor view for every snackbar this screen shows.
     */
    public View mainLayout;
    public TextView headerText;
    public RecyclerView arrivalsList;
    public RecyclerView.LayoutManager layoutManager;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * After each alerts load, fabAlerts' label carries the alert count.
     */
    public FloatingActionButton fabFavorite, fabAlerts;
    public FloatingActionMenu famOptions;

    /**
     * lineColor holds the line's digit code rather than a colour. It is passed to the train
     * tracker and also used to build the "T" + code route key. stationName is stored in the route
     * name field of favorite and recent records.
     */
    public String stopId, parentStopId, stopName, stationName, trainDirection, lineColor;
    // Line name, alerts route id and "#RRGGBB" colour of the line code
    public String lineName, alertRouteId, lineColorHex;
    /**
     * Mirrors the database at creation and is flipped by toggleFavorite; the favorite button label
     * follows it.
     */
    public Boolean favorite = false;

    /**
     * Replaced as a whole by each finished arrivals load, never merged.
     */
    public ArrayList<TrainArrivalsResults> arrivals = new ArrayList<>();
    /**
     * Stays empty until the first alerts load finishes, so tapping alerts before then shows the
     * no-alerts snackbar.
     */
    public ArrayList<CTACustomerDetailAlertResult> alerts = new ArrayList<>();

    public RefreshTimer refreshTimer;
    /**
     * Counts refreshes blocked since the last allowed one; only an allowed refresh sets it back to
     * 0.
     */
    public int refreshAttempts = 0;
    public DateTime sessionStart;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so layout inflation for this activity passes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_arrivals);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainLayout = findViewById(R.id.main_layout);
        headerText = findViewById(R.id.arrivals_header_text);
        // Passing the current typeface keeps its family and only adds bold.
        headerText.setTypeface(headerText.getTypeface(), Typeface.BOLD);
        arrivalsList = findViewById(R.id.arrivals_list);
        layoutManager = new LinearLayoutManager(this);
        arrivalsList.setLayoutManager(layoutManager);
        arrivalsList.setItemAnimator(new DefaultItemAnimator());

        // used to check for the activity timeout in onResume
        sessionStart = DateTime.now();
        refreshTimer = new RefreshTimer();

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        // The swipe gesture goes through refreshArrivals so the cooldown applies to it too.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshArrivals();
            }
        });

        famOptions = findViewById(R.id.famOptions);
        fabFavorite = findViewById(R.id.fabFavorite);
        fabAlerts = findViewById(R.id.fabAlerts);

        fabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
                // Closes the menu, animated, once the chosen action has run.
                famOptions.close(true);
            }
        });

        fabAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlerts();
                famOptions.close(true);
            }
        });

        // With no extras every field stays null, and the line code then comes from the saved
        // current route.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            stopId = extras.getString("STOP_ID");
            parentStopId = extras.getString("PARENT_STOP_ID");
            stopName = extras.getString("STOP_NAME");
            stationName = extras.getString("STATION_NAME");
            trainDirection = extras.getString("TRAIN_DIRECTION");
            lineColor = extras.getString("LINE_COLOR");
        }

        // TrainStationsAdapter saves the line before starting this screen.
        if (lineColor == null) {
            // This name has to match the preference file the current route is saved in, or the
            // lookup reads a different store.
            SharedPreferences crPreference = getSharedPreferences("JalneTix.cr.pref", MODE_PRIVATE);
            CurrentRouteHandler crHandler = new CurrentRouteHandler(crPreference);
            lineColor = crHandler.getLineColor();
        }

        // Starts at the primary colour so that the default case keeps it.
        int lineColorRes = R.color.colorPrimary;
        // Any code outside "0" to "7" falls to the default branch. For example, "2" gives "Brown
        // Line", alerts id "Brn" and the brown colour.
        switch (lineColor) {
            case "0":
                lineName = "Red Line";
                alertRouteId = "Red";
                lineColorRes = R.color.red_line;
                break;
            case "1":
                lineName = "Blue Line";
                alertRouteId = "Blue";
                lineColorRes = R.color.blue_line;
                break;
            case "2":
                lineName = "Brown Line";
                alertRouteId = "Brn";
                lineColorRes = R.color.brown_line;
                break;
            case "3":
                lineName = "Green Line";
                alertRouteId = "G";
                lineColorRes = R.color.green_line;
                break;
            case "4":
                lineName = "Orange Line";
                alertRouteId = "Org";
                lineColorRes = R.color.orange_line;
                break;
            case "5":
                lineName = "Purple Line";
                alertRouteId = "P";
                lineColorRes = R.color.purple_line;
                break;
            case "6":
                lineName = "Pink Line";
                alertRouteId = "Pink";
                lineColorRes = R.color.pink_line;
                break;
            case "7":
                lineName = "Yellow Line";
                alertRouteId = "Y";
                lineColorRes = R.color.yellow_line;
                break;
            default:
                lineName = "Train";
                alertRouteId = "";
                break;
        }
        // Masking with 0xFFFFFF drops the alpha byte, so the format always gives six hex digits.
        // For example, ARGB 0xFF336699 becomes "#336699".
        lineColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getApplicationContext(), lineColorRes)));

        // The title uses the mapped line name, while the header shows the platform's stop name
        // from the intent.
        setTitle("CTA " + lineName);
        headerText.setText(stopName);

        // Trains are saved as route "T" + line code, so the tabs can tell them from buses.
        DatabaseHandler db = new DatabaseHandler(this);
        // The favorite key is the platform id, "T" + line code and the direction, so the same
        // platform on another line or direction counts separately.
        favorite = db.isFavorite(stopId, "T" + lineColor, trainDirection);
        if (favorite) {
            fabFavorite.setLabelText("Remove Favorite");
        } else {
            // A stop goes into recents only when it is not a favorite and not already recent. The
            // Recent tab splits the record on commas, which station names such as
            // "Howard (Red, Purple & Yellow Lines)" hold, so they are left out there.
            if (!db.isRecent(stopId)) {
                // Trains carry no coordinates here, so latitude and longitude are stored as empty
                // strings.
                db.addRecent(stopId, stopName, "T" + lineColor, stationName.replace(",", ""), trainDirection, lineColorHex, "", "");
            }
            fabFavorite.setLabelText("Save As Favorite");
        }

        // The first load goes through the same timer gate as a swipe.
        refreshArrivals();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // check value of activity timeout setting ("0" turns it off)
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is in minutes and defaults to "60". For example, a timeout of "60" with 75
        // minutes since sessionStart gives 75 >= 60, so the app restarts at MainActivity.
        String activityTimeout = sharedPreferences.getString("pref_activity_timeout", "60");

        if (!activityTimeout.equals("0")) {
            Duration sessionDuration = new Duration(sessionStart, DateTime.now());

            // getStandardMinutes truncates, so 59 minutes 59 seconds counts as 59 and does not
            // reach a timeout of 60.
            if (sessionDuration.getStandardMinutes() >= Integer.parseInt(activityTimeout)) {
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return
                // to this screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                // user came back before timeout, reset duration
                sessionStart = DateTime.now();
            }
        }
    }

    /**
     * Favorites are stored as the tabs read them: the platform id, stop name, "T" + line code,
     * station name, direction and the line's "#RRGGBB" colour. Train favorites are removed with
     * route "0", as the Favorites tab removes them.
     */
    public final void toggleFavorite() {
        DatabaseHandler db = new DatabaseHandler(this);

        if (!favorite) {
            favorite = true;
            // The record has no coordinates, so empty strings fill both slots.
            db.addFavorite(stopId, stopName, "T" + lineColor, stationName, trainDirection, lineColorHex, "", "");
            fabFavorite.setLabelText("Remove Favorite");

            showSnackbar("CTA " + lineName + " (" + stopName + ") added to favorites");
        } else {
            favorite = false;
            fabFavorite.setLabelText("Save As Favorite");

            if (db.removeFavorite(stopId, "0")) {
                showSnackbar("Removed station from your favorites");
            } else {
                showSnackbar("Unable to remove favorite");
            }
        }
    }

    /**
     * Swipe-to-refresh goes through here: arrivals and alerts reload only when refreshTimer allows
     * it, which restarts the 30 second cooldown.
     */
    public final void refreshArrivals() {
        if (refreshTimer.canRefresh()) {
            // Both loads start without waiting on each other and may finish in either order. Only
            // the arrivals load turns the refresh spinner on and off.
            loadArrivals();
            loadAlerts();
            refreshAttempts = 0;
            // The cooldown counts from when the loads are started, not from when they finish.
            refreshTimer.startTimer();
        } else {
            refreshAttempts++;
            // The swipe gesture has already shown the spinner and no load will run to clear it, so
            // it is turned off here.
            swipeRefresh.setRefreshing(false);

            // The 21st blocked attempt in a row is the first to get this message instead of the
            // wait time.
            if (refreshAttempts > 20) {
                showSnackbar("I promise that refreshing over and over doesn't make the trains go faster");
            } else {
                showSnackbar("Please wait " + refreshTimer.getRemainingTime() + " seconds before refreshing");
            }
        }
    }

    public final void loadArrivals() {
        new BackgroundTask(this) {
            ArrayList<TrainArrivalsResults> results;

            @Override
            public void onPreExecute() {
                // The spinner is turned on here and turned off in onPostExecute once the results
                // are in.
                swipeRefresh.setRefreshing(true);
            }

            @Override
            public void doInBackground() {
                // The platform id wins; the station id is sent only when no platform id is known.
                results = new CTATrainTracker().getTrainArrivals(parentStopId != null ? parentStopId : "", stopId, lineColor);
            }

            @Override
            public void onPostExecute() {
                // A new adapter is set on each load rather than updating the existing one, so the
                // list redraws from the top.
                arrivals = results;
                arrivalsList.setAdapter(new TrainArrivalsAdapter(TrainArrivalsActivity.this, arrivals));
                swipeRefresh.setRefreshing(false);
            }
        }.execute();
    }

    public final void loadAlerts() {
        new BackgroundTask(this) {
            ArrayList<CTACustomerDetailAlertResult> results;

            // The alerts load shows no spinner, which leaves the spinner to the arrivals load
            // alone.
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {
                results = new CTACustomerAlerts().getDetailedAlerts(alertRouteId).getAlertList();
            }

            @Override
            public void onPostExecute() {
                alerts = results;
                // For example, three alerts give the label "Line Alerts (3)".
                fabAlerts.setLabelText("Line Alerts (" + alerts.size() + ")");
            }
        }.execute();
    }

    /**
     * Shows the line's alerts in a dialog when there are any, or a snackbar otherwise.
     */
    public final void showAlerts() {
        // Reads the list at tap time, so a load still running is not waited for.
        if (alerts.size() > 0) {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .customView(R.layout.dialog_train_alerts, false)
                    .negativeText("Close")
                    .build();

            // The views are looked up in the built dialog's custom view and filled in before
            // show().
            RecyclerView alertList = dialog.getCustomView().findViewById(R.id.train_alerts_list);
            TextView alertHeader = dialog.getCustomView().findViewById(R.id.train_alerts_header);
            TextView alertInfo = dialog.getCustomView().findViewById(R.id.train_alerts_info);
            alertList.setLayoutManager(new LinearLayoutManager(this));
            alertHeader.setText("CTA " + lineName + " Alerts");
            alertInfo.setText(alerts.size() + " alerts");
            alertList.setAdapter(new CTACustomerDetailAlertsAdapter(this, alerts));
            dialog.show();
        } else {
            showSnackbar("No alerts for the " + lineName);
        }
    }

    /**
     * Short, accent-tinted snackbar used for the favorite, refresh and alert messages.
     */
    public final void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT);
        snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        snackbar.show();
    }
}
