/*
 * Shows the stops of one Pace route direction in a searchable list and opens stop times for a
 * tapped stop. onCreate takes the route id, direction and names from the launching intent and
 * saves them to the "JalneTix.cr.pref" preferences through CurrentRouteHandler; when no route id
 * arrives that way, it reads the saved values back instead. loadStops then queries
 * PaceDatabaseHandler on a BackgroundTask behind a progress dialog, and onPostExecute binds a
 * PaceStopsAdapter and a click handler. The search box in the options menu passes each query
 * change to that adapter's filter.
 */
package com.jalnetix.jalnetix.pace.stops;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.CurrentRouteHandler;
import com.jalnetix.jalnetix.database.PaceDatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;
import com.jalnetix.jalnetix.pace.stoptimes.PaceStopTimesActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class PaceStopsActivity extends QuickTrackActivity {

    public ListView stopsList;
    public ArrayList<PaceStopsResult> stops = new ArrayList<>();
    public PaceStopsAdapter adapter;
    public ProgressDialog progressDialog;
    /**
     * Filled in onCreate from the intent or from the saved preferences, then read by the
     * background task, the dialog title and the click handler through the static getters below.
     */
    public String routeId, routeDirId, routeDirName, routeNum, routeName;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pace_stops);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        stopsList = findViewById(R.id.pace_stops);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            routeId = extras.getString("ROUTE_ID");
            routeDirId = extras.getString("ROUTE_DIR_ID");
            routeDirName = extras.getString("ROUTE_DIR_NAME");
            routeNum = extras.getString("ROUTE_NUM");
            routeName = extras.getString("ROUTE_NAME");
            // Every extra is written to the preferences, so a later launch without extras can
            // rebuild the same route from them.
            SharedPreferences crSharedPreferences = getSharedPreferences("JalneTix.cr.pref", Context.MODE_PRIVATE);
            CurrentRouteHandler currentRouteHandler = new CurrentRouteHandler(crSharedPreferences);
            currentRouteHandler.setRouteId(routeId);
            currentRouteHandler.setRouteNum(routeNum);
            currentRouteHandler.setRouteName(routeName);
            currentRouteHandler.setRouteDir(routeDirName);
            currentRouteHandler.setRouteDirId(routeDirId);
        }

        // Covers a launch with no extras, or extras without ROUTE_ID: all five fields are restored
        // from the values an earlier launch saved.
        if (routeId == null) {
            SharedPreferences crSharedPreferences = getSharedPreferences("JalneTix.cr.pref", Context.MODE_PRIVATE);
            CurrentRouteHandler currentRouteHandler = new CurrentRouteHandler(crSharedPreferences);
            routeId = currentRouteHandler.getRouteId();
            routeName = currentRouteHandler.getRouteName();
            routeNum = currentRouteHandler.getRouteNum();
            routeDirId = currentRouteHandler.getRouteDirId();
            routeDirName = currentRouteHandler.getRouteDir();
        }

        // Runs last because the query and the dialog title read routeId, routeDirId and routeNum,
        // which are set above.
        loadStops();
    }

    public final void loadStops() {
        // onPostExecute dismisses the dialog that onPreExecute creates, so it relies on
        // onPreExecute having run first.
        new BackgroundTask(this) {

            @Override
            public void doInBackground() {

                try {
                    PaceDatabaseHandler paceDatabaseHandler = new PaceDatabaseHandler(PaceStopsActivity.this);
                    // If the query throws, stops keeps its earlier value, at first the empty list
                    // from the field initializer, so an empty list is shown rather than the error
                    // row; only a null result leads to the error row.
                    stops = paceDatabaseHandler.getPaceStops(getRouteId(PaceStopsActivity.this), getRouteDirId(PaceStopsActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPreExecute() {
                setProgressDialog(PaceStopsActivity.this, new ProgressDialog(PaceStopsActivity.this));
                getProgressDialog(PaceStopsActivity.this).setTitle("Loading stops for Route #" + getRouteNum(PaceStopsActivity.this));
                getProgressDialog(PaceStopsActivity.this).setMessage("Contacting Pace Bus Tracker, please wait..");
                getProgressDialog(PaceStopsActivity.this).setIndeterminate(false);
                getProgressDialog(PaceStopsActivity.this).show();
            }

            @Override
            public void onPostExecute() {
                try {
                    if (stops != null) {
                        // The adapter stores these stops in its static list and clears its saved
                        // filter copy, so a search starts from this route's stops.
                        setAdapter(PaceStopsActivity.this, new PaceStopsAdapter(PaceStopsActivity.this, stops));
                        getStopsList(PaceStopsActivity.this).setAdapter(getAdapter(PaceStopsActivity.this));

                        getStopsList(PaceStopsActivity.this).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // getItemAtPosition goes through the adapter's getItem, which
                                // reads its current, possibly filtered, list, so the position
                                // matches the row shown after a search.
                                PaceStopsResult stop = (PaceStopsResult) getStopsList(PaceStopsActivity.this).getItemAtPosition(position);

                                // Open the stop times for the chosen stop
                                Intent paceStopTimesIntent = new Intent(PaceStopsActivity.this.getBaseContext(), PaceStopTimesActivity.class);
                                // Route id and direction come from the tapped stop itself, while
                                // the route number and name come from this activity's fields.
                                paceStopTimesIntent.putExtra("ROUTE_ID", stop.getRouteId());
                                paceStopTimesIntent.putExtra("ROUTE_DIR_ID", stop.getDirectionId());
                                paceStopTimesIntent.putExtra("ROUTE_DIR_NAME", stop.getDirectionName());
                                paceStopTimesIntent.putExtra("ROUTE_NUM", getRouteNum(PaceStopsActivity.this));
                                paceStopTimesIntent.putExtra("ROUTE_NAME", getRouteName(PaceStopsActivity.this));
                                paceStopTimesIntent.putExtra("STOP_NAME", stop.getStopName());
                                paceStopTimesIntent.putExtra("STOP_ID", stop.getStopId());
                                paceStopTimesIntent.putExtra("STOP_LAT", stop.getLat());
                                paceStopTimesIntent.putExtra("STOP_LON", stop.getLon());
                                PaceStopsActivity.this.startActivity(paceStopTimesIntent);
                            }
                        });
                    } else {
                        // If no stops were loaded, show a single error row
                        stops = new ArrayList<>();
                        // The adapter draws a stop named "Error" as a special row with no id, and
                        // no click listener is set in this branch, so tapping it opens nothing.
                        PaceStopsResult errorStop = new PaceStopsResult();
                        errorStop.setStopName("Error");
                        errorStop.setStopId("-1");
                        stops.add(errorStop);
                        setAdapter(PaceStopsActivity.this, new PaceStopsAdapter(PaceStopsActivity.this, stops));
                        getStopsList(PaceStopsActivity.this).setAdapter(getAdapter(PaceStopsActivity.this));
                    }
                } catch (Exception e) {
                    Log.e("PaceStopsPostExec", "Failure");
                    e.printStackTrace();
                }
                // Placed outside the try, so the dialog closes even when building the adapter or
                // listener fails.
                getProgressDialog(PaceStopsActivity.this).dismiss();
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stops, menu);

        // Get the SearchView and set properties
        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint("Enter stop name..");
        searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves a submit to the SearchView's default handling; filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                getStopsList(PaceStopsActivity.this).setTextFilterEnabled(true);

                // The adapter is assigned only in onPostExecute; until then there is nothing to
                // filter.
                if (getAdapter(PaceStopsActivity.this) != null) {
                    // Filter.filter matches off the main thread and then publishes; matches
                    // replace the adapter's static stops list, and an empty query restores the
                    // copy taken at the first filter call.
                    getAdapter(PaceStopsActivity.this).getFilter().filter(s);
                }

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * These static accessors take the activity as an argument so the anonymous task and listener
     * classes can reach its fields; each getter returns the field as it is, possibly null.
     */
    public static ProgressDialog setProgressDialog(PaceStopsActivity paceStopsActivity, ProgressDialog progressDialog) {
        paceStopsActivity.progressDialog = progressDialog;
        return paceStopsActivity.progressDialog;
    }

    public static String getRouteNum(PaceStopsActivity paceStopsActivity) {
        return paceStopsActivity.routeNum;
    }

    public static String getRouteId(PaceStopsActivity paceStopsActivity) {
        return paceStopsActivity.routeId;
    }

    public static String getRouteDirId(PaceStopsActivity paceStopsActivity) {
        return paceStopsActivity.routeDirId;
    }

    public static String getRouteName(PaceStopsActivity paceStopsActivity) {
        return paceStopsActivity.routeName;
    }

    public static ListView getStopsList(PaceStopsActivity paceStopsActivity) {
        return paceStopsActivity.stopsList;
    }

    public static PaceStopsAdapter getAdapter(PaceStopsActivity paceStopsActivity) {
        return paceStopsActivity.adapter;
    }

    /**
     * Returns the adapter it has just stored, so a caller can chain on it.
     */
    public static PaceStopsAdapter setAdapter(PaceStopsActivity paceStopsActivity, PaceStopsAdapter adapter) {
        paceStopsActivity.adapter = adapter;
        return paceStopsActivity.adapter;
    }

    /**
     * Null until onPreExecute has created the dialog.
     */
    public static ProgressDialog getProgressDialog(PaceStopsActivity paceStopsActivity) {
        return paceStopsActivity.progressDialog;
    }
}
