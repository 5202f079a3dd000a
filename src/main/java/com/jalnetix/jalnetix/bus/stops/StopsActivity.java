/*
 * Lists the stops of one CTA bus route direction. onCreate sets up the toolbar and the list. It
 * takes the route number, direction, name and color from the intent extras, or from the saved
 * current route when no route number came in, then calls loadStops. loadStops shows a progress
 * dialog and fills the local database from CTA Bus Tracker only when it has no stops for the route
 * yet. It then reads the stops back into stops and hands them to a new StopsAdapter, which the
 * search view filters as the user types.
 */
package com.jalnetix.jalnetix.bus.stops;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garterix.cta.CTABusTracker;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.CurrentRouteHandler;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

/**
 * The activity class used for listing the stops associated with a
 * QuickTrack CTA bus route.
 * The stops from this class can be filtered by the searchbar and display
 * the bus stop ID and bus stop name. All bus stops are dynamically generated
 * in StopsAdapter.
 */
public class StopsActivity extends QuickTrackActivity {

    /**
     * Filled from intent extras in onCreate. In the preferences fallback only number, direction
     * and color are set, so routeName stays null there.
     */
    public String routeDir; // Route direction
    public String routeNum; // Route number
    public String routeName; // Route name
    public String routeColor; // Route hex color

    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public StopsAdapter adapter;

    /**
     * Starts empty and is replaced by the database list in loadStops. If loading throws, it keeps
     * its earlier contents, so on a first load the placeholder branch runs.
     */
    public ArrayList<StopResults> stops = new ArrayList<>();

    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stops);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.stops_list_stops);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Keys read here are ROUTE_DIR, ROUTE_NUM, ROUTE_NAME and ROUTE_COLOR. When there are no
        // extras, all four fields stay null.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            routeDir = extras.getString("ROUTE_DIR");
            routeNum = extras.getString("ROUTE_NUM");
            routeName = extras.getString("ROUTE_NAME");
            routeColor = extras.getString("ROUTE_COLOR");
        }

        // The fallback is chosen by routeNum alone. When it is null, direction and color are also
        // taken from preferences, replacing any values that came from the extras.
        if (routeNum == null) {
            // The same preferences file is written by the StopsAdapter row click handler, which
            // stores the chosen stop's ID, name and coordinates.
            SharedPreferences crPreference = this.getSharedPreferences("JalneTix.cr.pref", MODE_PRIVATE);
            CurrentRouteHandler crHandler = new CurrentRouteHandler(crPreference);

            routeNum = crHandler.getRouteNum();
            routeDir = crHandler.getRouteDir();
            routeColor = crHandler.getRouteColor();
        }

        // Runs after the route fields are settled, because the task reads them through the static
        // getters.
        loadStops();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.stops, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint("Enter stop name..");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Filters on every keystroke, once the stops have loaded. Returning false on submit lets
        // SearchView run its default submit handling.
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String query) {
                // adapter stays null until onPostExecute sets it, so text typed before the stops
                // load is not filtered.
                if (adapter != null)
                    adapter.getFilter().filter(query);

                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                return false;
            }

        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the stops for the selected route direction and number, fetching them
     * from the CTA Bus Tracker API when they are not stored yet, and shows them in the list.
     */

    public final void loadStops() {
        new BackgroundTask(this) {

            @Override
            public void doInBackground() {
                try {
                    DatabaseHandler dbHandler = new DatabaseHandler(StopsActivity.this);
                    // The database acts as a cache keyed by route number and direction. The first
                    // visit to a route fetches from Bus Tracker and stores the result, and later
                    // visits skip the network call.
                    if (!dbHandler.doCtaStopsExist(StopsActivity.getRouteNum(StopsActivity.this),
                            StopsActivity.getRouteDir(StopsActivity.this)))
                        dbHandler.addCtaBusStops(
                                new CTABusTracker(
                                        StopsActivity.this).getStops(
                                        StopsActivity.getRouteNum(StopsActivity.this),
                                        StopsActivity.getRouteDir(StopsActivity.this),
                                        StopsActivity.getRouteName(StopsActivity.this)
                                ));
                    // Reads stops back from the database by number, direction and name, so the
                    // list comes from the same source whether or not a fetch just happened.
                    stops = dbHandler.getStops(StopsActivity.getRouteNum(StopsActivity.this),
                            StopsActivity.getRouteDir(StopsActivity.this),
                            StopsActivity.getRouteName(StopsActivity.this));

                } catch (Exception e) {
                    // Any failure in the fetch or the database read is only printed, and stops
                    // keeps its previous value.
                    e.printStackTrace();
                }
            }

            @Override
            public void onPreExecute() {
                progressDialog = new ProgressDialog(StopsActivity.this);
                progressDialog.setTitle("Loading CTA Bus Stops for Route #" + StopsActivity.getRouteNum(StopsActivity.this));
                progressDialog.setMessage("Contacting CTA Bus Tracker, please wait..");
                progressDialog.setIndeterminate(false);
                progressDialog.show();
            }

            @Override
            public void onPostExecute() {
                try {
                    if (stops.size() > 0) {
                        // Building a new adapter replaces StopsAdapter's shared stop list and
                        // clears its cached full list before it is attached to the RecyclerView.
                        StopsActivity.setAdapter(StopsActivity.this, new StopsAdapter(StopsActivity.this, stops));
                        StopsActivity.getRecyclerView(StopsActivity.this).setAdapter(StopsActivity.getAdapter(StopsActivity.this));
                    } else {
                        // There was a problem getting results
                        // This is done to give users a chance to see what's going on

                        StopResults results = new StopResults();
                        // With no stops, a single row carrying this message is shown, with stop ID
                        // "0" and coordinates "-1", so the list is not left blank.
                        results.setStopName("Problem getting stops for route");

                        results.setStopId("0");
                        results.setLat("-1");
                        results.setLon("-1");
                        stops.add(results);

                        StopsActivity.setAdapter(StopsActivity.this, new StopsAdapter(StopsActivity.this, stops));
                        recyclerView.setAdapter(StopsActivity.getAdapter(StopsActivity.this));
                    }

                } catch (Exception e) {
                    Log.e("StopsPostExec", "Failure");
                    e.printStackTrace();
                }

                // Placed after the try/catch, so the dialog closes even when building the adapter
                // fails.
                progressDialog.dismiss();
            }
        }.execute();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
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
     * These static getters and setters read and write the fields of the given activity, and
     * loadStops's task goes through them.
     */
    public static String getRouteNum(StopsActivity activity) { return activity.routeNum; }

    public static String getRouteDir(StopsActivity activity) { return activity.routeDir; }

    public static String getRouteName(StopsActivity activity) { return activity.routeName; }

    public static RecyclerView getRecyclerView (StopsActivity activity) { return activity.recyclerView; }

    public static StopsAdapter getAdapter(StopsActivity activity) { return activity.adapter; }

    public static StopsAdapter setAdapter(StopsActivity activity, StopsAdapter adapter) { activity.adapter = adapter; return adapter; }

    public static ProgressDialog getProgressDialog(StopsActivity activity) { return activity.progressDialog; }

    public static ProgressDialog setProgressDialog(StopsActivity activity, ProgressDialog pd) { activity.progressDialog = pd; return pd; }
}
