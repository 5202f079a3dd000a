package com.jalnetix.jalnetix.bus.predictions;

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

import com.garterix.cta.CTABusTracker;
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
 * Bus arrival predictions for one CTA stop, either on one route or on every route serving the stop
 * (TYPE QUICKACCESS from the stop search, or route "0" from a favorite or recent). Fields a caller
 * did not send are read from the current route in CurrentRouteHandler, except for a quick-access
 * lookup, whose saved preferences hold only the stop id.
 */
public class PredictionsActivity extends QuickTrackActivity {

    public View mainLayout;
    public TextView headerText;
    public RecyclerView predictionsList;
    public RecyclerView.LayoutManager layoutManager;
    public SwipeRefreshLayout swipeRefresh;

    public FloatingActionButton fabFavorite;
    public FloatingActionMenu famOptions;

    public String stopId, stopName, stopLat, stopLon, routeNum, routeName, routeDir, routeColor;
    // True for quick access and route "0": the request then asks for every route at the stop.
    public Boolean stopIdOnly = false;
    public Boolean favorite = false;

    public ArrayList<PredictionResults> predictions = new ArrayList<>();

    public RefreshTimer refreshTimer;
    public int refreshAttempts = 0;
    public DateTime sessionStart;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predictions);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainLayout = findViewById(R.id.main_layout);
        headerText = findViewById(R.id.predictions_header_text);
        headerText.setTypeface(headerText.getTypeface(), Typeface.BOLD);
        predictionsList = findViewById(R.id.predictions_list);
        layoutManager = new LinearLayoutManager(this);
        predictionsList.setLayoutManager(layoutManager);
        predictionsList.setItemAnimator(new DefaultItemAnimator());

        // used to check for the activity timeout in onResume
        sessionStart = DateTime.now();
        refreshTimer = new RefreshTimer();

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPredictions();
            }
        });

        famOptions = findViewById(R.id.famOptions);
        fabFavorite = findViewById(R.id.fabFavorite);
        fabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
                famOptions.close(true);
            }
        });

        String type = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            stopId = extras.getString("STOP_ID");
            stopName = extras.getString("STOP_NAME");
            stopLat = extras.getString("STOP_LAT");
            stopLon = extras.getString("STOP_LON");
            routeNum = extras.getString("ROUTE_NUM");
            routeName = extras.getString("ROUTE_NAME");
            routeDir = extras.getString("ROUTE_DIR");
            routeColor = extras.getString("ROUTE_COLOR");
            type = extras.getString("TYPE");
        }

        if ("QUICKACCESS".equals(type)) {
            stopIdOnly = true;
        } else {
            // StopsAdapter sends no ROUTE_COLOR; it was saved by RoutesAdapter and DirectionActivity.
            SharedPreferences crPreference = getSharedPreferences("JalneTix.cr.pref", MODE_PRIVATE);
            CurrentRouteHandler crHandler = new CurrentRouteHandler(crPreference);
            if (stopId == null) stopId = crHandler.getStopId();
            if (stopName == null) stopName = crHandler.getStopName();
            if (stopLat == null) stopLat = crHandler.getStopLat();
            if (stopLon == null) stopLon = crHandler.getStopLon();
            if (routeNum == null) routeNum = crHandler.getRouteNum();
            if (routeName == null) routeName = crHandler.getRouteName();
            if (routeDir == null) routeDir = crHandler.getRouteDir();
            if (routeColor == null) routeColor = crHandler.getRouteColor();
        }

        // Route "0" stands for all routes at the stop, as the Favorites tab shows it. The tabs
        // show the first letter of the direction, so it must not be empty.
        if (routeNum == null || routeNum.equals("0")) {
            stopIdOnly = true;
            routeNum = "0";
        }
        if (stopIdOnly) {
            if (routeName == null) routeName = "All routes at this stop";
            if (routeDir == null) routeDir = "All directions";
        }
        if (routeColor == null || routeColor.isEmpty()) {
            routeColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary)));
        }
        if (stopLat == null) stopLat = "";
        if (stopLon == null) stopLon = "";

        if (stopIdOnly) {
            setTitle("CTA Stop #" + stopId);
        } else {
            setTitle("CTA #" + routeNum);
        }
        showHeader();

        // are we a favorite
        DatabaseHandler db = new DatabaseHandler(this);
        favorite = db.isFavorite(stopId, routeNum, routeDir);
        if (favorite) {
            fabFavorite.setLabelText("Remove Favorite");
        } else {
            fabFavorite.setLabelText("Save As Favorite");
        }

        // A stop searched by number has no name until the predictions name it (see loadPredictions).
        if (stopName != null) {
            addToRecents();
        }

        refreshPredictions();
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
        String activityTimeout = sharedPreferences.getString("pref_activity_timeout", "60");

        if (!activityTimeout.equals("0")) {
            Duration sessionDuration = new Duration(sessionStart, DateTime.now());

            if (sessionDuration.getStandardMinutes() >= Integer.parseInt(activityTimeout)) {
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                // user came back before timeout, reset duration
                sessionStart = DateTime.now();
            }
        }
    }

    public final void showHeader() {
        if (stopIdOnly) {
            headerText.setText(stopName != null ? stopName : "Stop #" + stopId);
        } else {
            headerText.setText(routeDir + " on " + stopName);
        }
    }

    /**
     * A stop goes into recents only when it is not a favorite and not already recent, in the
     * record the Recent tab splits: stop id, stop name, route number, route name, direction,
     * "#RRGGBB" colour, latitude, longitude.
     */
    public final void addToRecents() {
        DatabaseHandler db = new DatabaseHandler(this);
        if (!favorite && !db.isRecent(stopId)) {
            db.addRecent(stopId, stopName, routeNum, routeName, routeDir, routeColor, stopLat, stopLon);
        }
    }

    public final void toggleFavorite() {
        DatabaseHandler db = new DatabaseHandler(this);

        if (!favorite) {
            favorite = true;
            db.addFavorite(stopId, stopName, routeNum, routeName, routeDir, routeColor, stopLat, stopLon);
            fabFavorite.setLabelText("Remove Favorite");

            showSnackbar((stopIdOnly ? "All routes" : "CTA #" + routeNum) + " (Stop #" + stopId + ") added to favorites");
        } else {
            favorite = false;
            fabFavorite.setLabelText("Save As Favorite");

            if (db.removeFavorite(stopId, routeNum)) {
                showSnackbar("Removed route from your favorites");
            } else {
                showSnackbar("Unable to remove favorite");
            }
        }
    }

    /**
     * Swipe-to-refresh goes through here: a load starts only when refreshTimer allows it, and
     * restarts the 30 second cooldown.
     */
    public final void refreshPredictions() {
        if (refreshTimer.canRefresh()) {
            loadPredictions();
            refreshAttempts = 0;
            refreshTimer.startTimer();
        } else {
            refreshAttempts++;
            swipeRefresh.setRefreshing(false);

            if (refreshAttempts > 20) {
                showSnackbar("I promise that refreshing over and over doesn't make the buses go faster");
            } else {
                showSnackbar("Please wait " + refreshTimer.getRemainingTime() + " seconds before refreshing");
            }
        }
    }

    public final void loadPredictions() {
        new BackgroundTask(this) {
            ArrayList<PredictionResults> results;

            @Override
            public void onPreExecute() {
                swipeRefresh.setRefreshing(true);
            }

            @Override
            public void doInBackground() {
                results = new CTABusTracker(PredictionsActivity.this).getPredictions(routeNum, stopId, stopIdOnly);
            }

            @Override
            public void onPostExecute() {
                predictions = results;
                predictionsList.setAdapter(new PredictionAdapter(PredictionsActivity.this, predictions));
                swipeRefresh.setRefreshing(false);

                // A stop searched by number takes its name from the first real prediction.
                if (stopName == null) {
                    for (PredictionResults item : predictions) {
                        if (item.getErrorMsg() == null && item.getStopName() != null) {
                            stopName = item.getStopName();
                            showHeader();
                            addToRecents();
                            break;
                        }
                    }
                }
            }
        }.execute();
    }

    public final void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT);
        snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        snackbar.show();
    }
}
