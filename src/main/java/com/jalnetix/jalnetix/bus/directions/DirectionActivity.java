/*
 * Shows the directions of one bus route in a list and opens the stops screen for the chosen
 * direction. onCreate takes the route number, name and color from the intent extras, or from the
 * current route in preferences, then calls loadDirections. loadDirections reads the route's
 * directions from the database, asking CTABusTracker first when nothing is cached, and binds them
 * to the list with a DirectionsAdapter. A tap saves the direction and color as the current route
 * and starts StopsActivity with the route extras.
 */
package com.jalnetix.jalnetix.bus.directions;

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
import com.garterix.cta.CTABusTracker;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.bus.stops.StopsActivity;
import com.jalnetix.jalnetix.database.CurrentRouteHandler;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class DirectionActivity extends QuickTrackActivity {
    public LinearLayout rootLayout;
    public String routeNum;
    public String routeName;
    public String routeColor;
    public ProgressDialog progressDialog;
    public ListView directionListView;
    /**
     * Starts empty, so onPostExecute can check its size even when the load fails before it is
     * assigned.
     */
    public ArrayList<DirectionResults> directions = new ArrayList<>();

    /**
     * The progress dialog made in onPreExecute is the one onPostExecute dismisses, so the hooks
     * share the progressDialog field and expect onPreExecute to run first.
     */
    public final void loadDirections() {
        new BackgroundTask(this) {
            @Override
            public void onPreExecute() {
                progressDialog = new ProgressDialog(DirectionActivity.this);
                progressDialog.setTitle("Getting directions for route #" + routeNum);
                progressDialog.setMessage("Please wait..");
                progressDialog.setIndeterminate(false);
                progressDialog.show();

            }
            @Override
            public void doInBackground() {
                try {
                    DatabaseHandler dbHandler = new DatabaseHandler(DirectionActivity.this);
                    // An empty string marks a route with no cached directions; only then is the
                    // tracker asked.
                    String ctaDirs = dbHandler.getCtaBusRouteDir(routeNum);
                    if (ctaDirs.length() == 0) {
                        String dirs = "";
                        CTABusTracker bus = new CTABusTracker(DirectionActivity.this);
                        ArrayList<DirectionResults> results = bus.getDirections(routeNum);
                        for (DirectionResults dirResult : results) {
                            // Directions are joined by ":", so results "Northbound" and
                            // "Southbound" are stored as "Northbound:Southbound".
                            if (dirs.length() > 0) {
                                dirs += ":" + dirResult.getDirection();
                            } else {
                                dirs = dirResult.getDirection();
                            }
                        }
                        // set the database
                        dbHandler.setCtaBusDirection(routeNum, dirs);
                    }
                    // The list is always read back from the database, even right after a fetch, so
                    // the screen shows what was stored.
                    directions = dbHandler.getCtaBusRouteDirs(routeNum);
                } catch (Exception ex) {ex.printStackTrace();}
            }
            @Override
            public void onPostExecute() {
                try {
                    if (directions.size() > 0) {
                        directionListView.setAdapter(new DirectionsAdapter(DirectionActivity.this, directions));
                        directionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Comes from DirectionsAdapter.getItem, which indexes the same
                                // list the adapter was given.
                                DirectionResults selected = (DirectionResults) directionListView.getItemAtPosition(position);
                                Intent i = new Intent(DirectionActivity.this.getBaseContext(), StopsActivity.class);
                                i.putExtra("ROUTE_DIR", selected.getDirection());
                                i.putExtra("ROUTE_NUM", routeNum);
                                i.putExtra("ROUTE_NAME", routeName);
                                i.putExtra("ROUTE_COLOR", routeColor);

                                // Same preferences file that onCreate falls back to, so the chosen
                                // direction and color become the current route there.
                                SharedPreferences settings = getSharedPreferences("JalneTix.cr.pref", MODE_PRIVATE);
                                CurrentRouteHandler crHandler = new CurrentRouteHandler(settings);
                                crHandler.setRouteDir(selected.getDirection());
                                crHandler.setRouteColor(routeColor);
                                startActivity(i);
                            }
                        });
                    } else {
                        // One placeholder row stands in for the missing directions; this branch
                        // sets no click listener, so tapping it opens nothing.
                        DirectionResults problemDir = new DirectionResults();
                        problemDir.setDirection("Problem getting route directions");
                        directions.add(problemDir);
                        directionListView.setAdapter(new DirectionsAdapter(DirectionActivity.this, directions));
                    }
                } catch (Exception ex) {
                    Log.e("DirectionsPostExec", "Failure");
                    ex.printStackTrace();
                }
                // Sits outside the try, so the dialog closes even when binding the list throws.
                progressDialog.dismiss();
            }
        }.execute();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direction);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        directionListView = findViewById(R.id.direction_list_directions);
        rootLayout = findViewById(R.id.lay);
		
		// get intent data
		Intent i = getIntent();
		Bundle extras = i.getExtras();
        if (null != extras) {
            // A missing key leaves the field null, which sends routeNum to the preferences
            // fallback below.
            routeNum = extras.getString("ROUTE_NUM");
            routeName = extras.getString("ROUTE_NAME");
            routeColor = extras.getString("ROUTE_COLOR");
        }
        // The fallback runs only when routeNum is null, and it replaces the name and color too,
        // even if the extras held them.
        if (routeNum == null) {
            // fall back to the current route stored in preferences
            SharedPreferences settings = getSharedPreferences("JalneTix.cr.pref", MODE_PRIVATE);
            CurrentRouteHandler crHandler = new CurrentRouteHandler(settings);
            routeNum = crHandler.getRouteNum();
            routeName = crHandler.getRouteName();
            routeColor = crHandler.getRouteColor();
        }
        // With no route number from either source, nothing is loaded and a snackbar anchored on
        // rootLayout reports it.
        if (routeNum != null) {
            loadDirections();
        } else {
            Snackbar snackbar = Snackbar.make(rootLayout, "Unable to get directions, no route #.",
                    Snackbar.LENGTH_LONG)
                    .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            snackbar.show();
        }
	}

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so its view inflation
        // goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
	
	@Override
    public void onStart(){
        super.onStart();
    }
	
	@Override
    public void onStop(){
        super.onStop();
    }

    /**
     * The static accessors below return the given activity's fields as they stand, null before
     * onCreate has set them.
     */
    public static String getRouteNum(DirectionActivity directionActivity) {
        return directionActivity.routeNum;
    }

    public static ListView getDirectionListView(DirectionActivity directionActivity) {
        return directionActivity.directionListView;
    }

    public static String getRouteName(DirectionActivity directionActivity) {
        return directionActivity.routeName;
    }

    public static String getRouteColor(DirectionActivity directionActivity) {
        return directionActivity.routeColor;
    }

}
