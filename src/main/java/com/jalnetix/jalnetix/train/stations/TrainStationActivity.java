/*
 * Works out which line to show, titles the screen, then loads that line's stations on a background
 * task and lists them. onCreate takes the line code from the intent's extras and falls back to the
 * stored current route, so a launch without extras still shows a line. loadStations shows a
 * progress dialog, queries TrainDatabaseHandler off the main thread into the shared stations
 * field, then builds TrainStationsAdapter and dismisses the dialog. The toolbar search filters
 * through that adapter, so typing before loading finishes has no effect.
 */
package com.jalnetix.jalnetix.train.stations;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.CurrentRouteHandler;
import com.jalnetix.jalnetix.database.TrainDatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

/**
 * Lists the platforms of one CTA train line from the bundled station database. The line is the
 * digit code TrainRoutesAdapter sends as LINE_COLOR ("0" Red to "7" Yellow), or else the line
 * saved in CurrentRouteHandler. The search in the toolbar filters by stop id or stop name.
 */
public class TrainStationActivity extends QuickTrackActivity {

    /**
     * This holds the line code, "0" to "7". It is set in onCreate, then read by the title switch,
     * the background query and the adapter.
     */
    public String lineColor;

    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public TrainStationsAdapter adapter;

    /**
     * The background query replaces this list rather than filling it. If the query throws, the
     * list handed to the adapter is still this empty one.
     */
    public ArrayList<TrainStationResults> stations = new ArrayList<>();

    /**
     * The dialog is a field because onPreExecute creates it and onPostExecute, a separate
     * callback, dismisses it.
     */
    public ProgressDialog progressDialog;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_stations);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.train_stations_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // getExtras() is null when the intent carries no extras. A missing LINE_COLOR key also
        // leaves lineColor null, so both cases reach the fallback below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lineColor = extras.getString("LINE_COLOR");
        }

        if (lineColor == null) {
            // Reads the line last saved through CurrentRouteHandler under this preference file, so
            // a launch without extras shows that line again.
            SharedPreferences crPreference = getSharedPreferences("JalneTix.cr.pref", MODE_PRIVATE);
            CurrentRouteHandler crHandler = new CurrentRouteHandler(crPreference);
            lineColor = crHandler.getLineColor();
        }

        // From here on lineColor must not be null, because a Java switch on a null String throws
        // NullPointerException. An unknown code matches no case, so the title is left as it was
        // and loading still runs.
        switch (lineColor) {
            case "0":
                setTitle("CTA Red Line");
                break;
            case "1":
                setTitle("CTA Blue Line");
                break;
            case "2":
                setTitle("CTA Brown Line");
                break;
            case "3":
                setTitle("CTA Green Line");
                break;
            case "4":
                setTitle("CTA Orange Line");
                break;
            case "5":
                setTitle("CTA Purple Line");
                break;
            case "6":
                setTitle("CTA Pink Line");
                break;
            case "7":
                setTitle("CTA Yellow Line");
                break;
        }

        // Called last, so lineColor is settled before the background task reads it.
        loadStations();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.train_stations, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Typing alone drives the filter, so no submit button is shown.
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint("Enter station name..");
        // Looks up the searchable metadata declared for this activity by its component name.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Filters on every keystroke, once the stations are listed.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String query) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return true;
            }

            // Returning false leaves submit to the SearchView's default handling; filtering has
            // already happened on each change.
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reads the line's platforms from cta_train_stops.db off the main thread (the first read
     * copies the asset database) and lists them.
     */
    public final void loadStations() {
        // The view work sits in onPreExecute and onPostExecute. doInBackground only replaces the
        // stations field, which onPostExecute reads afterward.
        new BackgroundTask(this) {

            @Override
            public void onPreExecute() {
                progressDialog = new ProgressDialog(TrainStationActivity.this);
                progressDialog.setTitle("Loading CTA Train Stations");
                progressDialog.setMessage("Please wait..");
                progressDialog.setIndeterminate(false);
                progressDialog.show();
            }

            @Override
            public void doInBackground() {
                try {
                    // A new handler is built for each load, on the activity context. Its result
                    // replaces the stations reference.
                    stations = new TrainDatabaseHandler(TrainStationActivity.this).getStationNames(lineColor);
                } catch (Exception e) {
                    // A line code outside "0" to "7" names no column; the list stays empty.
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                // The adapter is created only here, so it stays null until the first load
                // finishes; that is why the search listener checks it. The line code is passed
                // along with the stations.
                adapter = new TrainStationsAdapter(TrainStationActivity.this, stations, lineColor);
                recyclerView.setAdapter(adapter);
                // The dialog is dismissed only after the list has its adapter.
                progressDialog.dismiss();
            }
        }.execute();
    }
}
