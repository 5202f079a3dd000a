/*
 * Lists the travel directions of one Pace bus route and opens the stops screen for the chosen one.
 * The route comes from the launching intent, which is also saved through CurrentRouteHandler, or
 * else from the route saved there earlier. A background task fills the local stops table for the
 * route from the Pace tracker when it has none, then reads the route's directions back. The UI
 * step binds them to the list with a click handler. A progress dialog covers the wait: it is
 * created in onPreExecute and dismissed at the end of onPostExecute.
 */
package com.jalnetix.jalnetix.pace.directions;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.garterix.pace.PaceTracker;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.CurrentRouteHandler;
import com.jalnetix.jalnetix.database.PaceDatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;
import com.jalnetix.jalnetix.pace.stops.PaceStopsActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class PaceDirectionsActivity extends QuickTrackActivity {

    public ListView directionsList;

    public String routeId;
    public String routeNum;
    public String routeName;

    /**
     * Starts as an empty list and is replaced by setDirections with the database result; each
     * entry has the form "name,id".
     */
    public ArrayList<String> directions = new ArrayList<>();

    public ProgressDialog progressDialog;

    public LinearLayout mainLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pace_directions);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        mainLayout = findViewById(R.id.main_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        directionsList = findViewById(R.id.pace_directions);

        // Route details are kept through a CurrentRouteHandler built on this private preferences
        // file.
        SharedPreferences settings = getSharedPreferences("JalneTix.cr.pref", Context.MODE_PRIVATE);

        CurrentRouteHandler crh = new CurrentRouteHandler(settings);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            routeId = extras.getString("ROUTE_ID");
            routeNum = extras.getString("ROUTE_NUM");
            routeName = extras.getString("ROUTE_NAME");

            // Store in SharedPreferences
            crh.setRouteId(routeId);
            crh.setRouteNum(routeNum);
            crh.setRouteName(routeName);
        }

        // Also reached when extras exist but lack ROUTE_ID, since getString then gives null; the
        // saved values then replace all three fields.
        if (routeId == null) {
            // Load last accessed route details from shared prefs
            routeId = crh.getRouteId();
            routeNum = crh.getRouteNum();
            routeName = crh.getRouteName();
        }

        // When neither source gives a route ID, nothing loads and only a snackbar is shown.
        if (routeId != null) {
            loadDirections();
        } else {
            Snackbar.make(mainLayout, "Unable to get directions, no route #.", Snackbar.LENGTH_LONG)
                    .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                    .show();
        }

    }

    public final void loadDirections() {

        new BackgroundTask(PaceDirectionsActivity.this) {

            @Override
            public void doInBackground() {
                try {
                    PaceDatabaseHandler paceDatabaseHandler = new PaceDatabaseHandler(PaceDirectionsActivity.this);

                    // Stop data is fetched from the tracker and stored only when hasStops reports
                    // none for this route; otherwise the directions come from what is already
                    // stored.
                    if (!paceDatabaseHandler.hasStops(getRouteId())) {
                        PaceTracker paceTracker = new PaceTracker();
                        paceDatabaseHandler.addPaceStops(paceTracker.getAllStopData(getRouteId()));
                    }

                    setDirections(paceDatabaseHandler.getDirections(getRouteId()));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                try {
                    // The Error row below appears only when the query result was null; an empty
                    // list takes this branch and shows no rows.
                    if (getDirections() != null) {

                        PaceDirectionsAdapter paceDirectionsAdapter = new PaceDirectionsAdapter(PaceDirectionsActivity.this, getDirections());
                        getDirectionsList().setAdapter(paceDirectionsAdapter);

                        getDirectionsList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapter, final View component, int position, long id) {
                                String direction = (String) getDirectionsList().getItemAtPosition(position);

                                // Entries are "name,id", e.g. "Northbound,42" gives ROUTE_DIR_NAME
                                // "Northbound" and ROUTE_DIR_ID "42"; the route extras are passed
                                // on as well.
                                String[] data = direction.split(",");

                                Intent intent = new Intent(PaceDirectionsActivity.this.getBaseContext(), PaceStopsActivity.class);
                                intent.putExtra("ROUTE_DIR_ID", data[1]);
                                intent.putExtra("ROUTE_DIR_NAME", data[0]);
                                intent.putExtra("ROUTE_NUM", getRouteNum());
                                intent.putExtra("ROUTE_NAME", getRouteName());
                                intent.putExtra("ROUTE_ID", getRouteId());

                                PaceDirectionsActivity.this.startActivity(intent);

                            }
                        });

                    } else {
                        ArrayList<String> tempData = new ArrayList<>();
                        // Placeholder row in the same "name,id" form so the adapter can split it;
                        // no click listener is set for it.
                        tempData.add("Error,0");

                        PaceDirectionsAdapter paceDirectionsAdapter = new PaceDirectionsAdapter(PaceDirectionsActivity.this, tempData);
                        getDirectionsList().setAdapter(paceDirectionsAdapter);
                    }
                } catch (Exception e) {
                    Log.e("PaceDirectionsPostExec", "Failure");
                    e.printStackTrace();
                }

                // Sits outside the try, so the dialog closes even when binding the list throws.
                progressDialog.dismiss();
            }

            @Override
            public void onPreExecute() {

                progressDialog = new ProgressDialog(PaceDirectionsActivity.this);
                progressDialog.setTitle("Loading stops/directions for #" + getRouteNum());
                progressDialog.setMessage("Contacting Pace Bus Tracker to download all stop data for this route, please wait..");
                progressDialog.setIndeterminate(false);
                progressDialog.show();
            }
        }.execute();

    }

    @Override
    public void attachBaseContext(Context myContext) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(myContext));
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private ListView getDirectionsList() {
        return directionsList;
    }

    private String getRouteName() {
        return routeName;
    }

    private String getRouteNum() {
        return routeNum;
    }

    private String getRouteId() {
        return routeId;
    }

    private ArrayList getDirections() {
        return directions;
    }

    /**
     * Returns the list it was given; the caller ignores the result.
     */
    private ArrayList setDirections(ArrayList directions) {
        this.directions = directions;
        return directions;
    }
}
