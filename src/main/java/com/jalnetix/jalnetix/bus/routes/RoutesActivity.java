/*
 * SHOWS EITHER THE SAVED RECENT STOPS OR ALL BUS ROUTES IN ONE ListView, CHOSEN BY THE LOAD_RECENT
 * EXTRA. RECENT MODE FILLS A RecentAdapter FROM THE DATABASE, AND A TAP OPENS TRAIN ARRIVALS OR
 * BUS PREDICTIONS. ROUTE MODE PARSES THE CACHED ROUTE XML IN A BackgroundTask, TURNS EACH route
 * ELEMENT INTO A RouteResults AND LISTS THEM THROUGH AN ArrayAdapter. THERE A TAP SAVES THE ROUTE
 * TO SHARED PREFERENCES AND OPENS SCHEDULES OR DIRECTIONS, DEPENDING ON LOAD_SCHEDULES. THE
 * TOOLBAR SEARCH FILTERS WHICHEVER ADAPTER THE LIST HOLDS, SINCE BOTH ADAPTERS ARE Filterable.
 */
package com.jalnetix.jalnetix.bus.routes;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.bus.directions.DirectionActivity;
import com.jalnetix.jalnetix.bus.predictions.DisplayBusSchedule;
import com.jalnetix.jalnetix.bus.predictions.PredictionsActivity;
import com.jalnetix.jalnetix.database.CacheHandler;
import com.jalnetix.jalnetix.database.CurrentRouteHandler;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;
import com.jalnetix.jalnetix.train.arrivals.TrainArrivalsActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RoutesActivity extends QuickTrackActivity {
    public LinearLayout rootLayout;
    /**
     * CHOOSES DisplayBusSchedule OVER DirectionActivity WHEN A ROUTE IS TAPPED. IT STAYS FALSE
     * WHEN THE EXTRA IS ABSENT.
     */
    public Boolean loadSchedules = false;

    public ListView routesList;
    public RecentAdapter recentAdapter;
    public ProgressDialog progressDialog;
    public RoutesAdapter routesAdapter;
    /**
     * FILLED IN onPostExecute AND BACKS THE ArrayAdapter. ENTRIES ARE ONLY APPENDED, NEVER
     * CLEARED.
     */
    public ArrayList<RouteResults> routes = new ArrayList<RouteResults>();

    // USED FOR LOCATING, PARSING THROUGH ALL CTA BUS ROUTES FOR RouteActivity
    public NodeList routeNodes;
    public String routeNum, routeName;
    /**
     * TRUE SHOWS RECENT STOPS INSTEAD OF THE FULL ROUTE LIST.
     */
    public Boolean loadRecent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routes);

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        rootLayout = findViewById(R.id.drawer_layout);
        routesList = findViewById(R.id.main_routes_list);

        // THE EXTRAS ARE NULL WHEN THE ACTIVITY IS STARTED WITHOUT ANY. BOTH FLAGS THEN STAY
        // FALSE, SO ALL ROUTES LOAD AND A TAP OPENS DIRECTIONS.
        Bundle extras = getIntent().getExtras();
        // USED ONLY BY THE RECENT BRANCH, FOR ITS LIST OF STOP STRINGS.
        DatabaseHandler dbHandler = new DatabaseHandler(this);

        if(extras != null) {
            loadRecent = extras.getBoolean("LOAD_RECENT");
            loadSchedules = extras.getBoolean("LOAD_SCHEDULES");
        }

        if(loadRecent){
            this.setTitle("Recent Routes");

            // THE CONSTRUCTOR STORES THIS LIST IN RecentAdapter'S STATIC FIELD.
            recentAdapter = new RecentAdapter(this, dbHandler.getRecent());
            routesList.setAdapter(recentAdapter);

            routesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // GET STRING DATA FROM SELECTED ROUTE
                    String routeData = (String) routesList.getItemAtPosition(position);
                    String[] routeArr = new String[0];
                    Intent nextActivity;

                    // SKIP THE EMPTY PLACEHOLDER ENTRY (STOP ID 0)
                    if(!(routeArr = routeData.split(","))[0].equals("0")){

                        // CHECK IF STRING ARRAY ROUTENUM STARTS WITH T FOR TRAIN ROUTE
                        if(routeArr[2].substring(0, 1).equals("T")) {
                            nextActivity = new Intent(getBaseContext(), TrainArrivalsActivity.class);

                            nextActivity.putExtra("STOP_ID", routeArr[0]);
                            nextActivity.putExtra("STOP_NAME", routeArr[1]);
                            // ROUTE_NUM AND LINE_COLOR BOTH GET THE SINGLE DIGIT AFTER "T", e.g.
                            // "T1" SENDS "1" FOR EACH.
                            nextActivity.putExtra("ROUTE_NUM", routeArr[2].substring(1, 2));
                            nextActivity.putExtra("STATION_NAME", routeArr[3]);
                            nextActivity.putExtra("TRAIN_DIRECTION", routeArr[4]);
                            nextActivity.putExtra("LINE_COLOR", routeArr[2].substring(1, 2));

                            startActivity(nextActivity);
                        }
                        else {
                            // BUS ENTRIES PASS ALL EIGHT FIELDS, SO THEY MUST CARRY LAT AND LON AT
                            // INDICES 6 AND 7.
                            nextActivity = new Intent(getBaseContext(), PredictionsActivity.class);

                            nextActivity.putExtra("STOP_ID", routeArr[0]);
                            nextActivity.putExtra("STOP_NAME", routeArr[1]);
                            nextActivity.putExtra("ROUTE_NUM", routeArr[2]);
                            nextActivity.putExtra("ROUTE_NAME", routeArr[3]);
                            nextActivity.putExtra("ROUTE_DIR", routeArr[4]);
                            nextActivity.putExtra("ROUTE_COLOR" , routeArr[5]);
                            nextActivity.putExtra("STOP_LAT", routeArr[6]);
                            nextActivity.putExtra("STOP_LON" , routeArr[7]);

                            startActivity(nextActivity);
                        }
                    }
                }
            });


        }
        // OTHERWISE ALL BUS ROUTES LOADED FROM THE CACHED ROUTE LIST
        else {
            loadRoutes();
        }
    }

    // RETURNS TEXT VALUE OF THE FIRST ELEMENT WITH THE GIVEN TAG
    public static String getElementText(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node value = nodeList.item(0);
        return value.getNodeValue();
    }

    /**
     * loadRoutes()
     *
     * OBTAIN FILE FOR STARTING POINT ROUTE FILE FOR ROUTES ACTIVIY
     * AND ASSIGN RouteResults FOR COMPATABILITY WITH ROUTEADAPTER
     */
    public final void loadRoutes(){
        // PARSING RUNS IN doInBackground AND BUILDING THE LIST RUNS IN onPostExecute, WHICH READS
        // routeNodes SET BY THE PARSE.
        new BackgroundTask(this) {
            @Override
            public void doInBackground() {
                try {
                    CacheHandler cacheHandler = new CacheHandler(getBaseContext());
                    cacheHandler.checkRouteList();

                    // A MISSING FILE IS SWALLOWED BY THE EMPTY CATCH AND routeNodes STAYS NULL.
                    // onPostExecute THEN THROWS IN ITS LOOP, CLOSES THE DIALOG AND SHOWS THE
                    // SNACKBAR.
                    FileInputStream fin = new FileInputStream(cacheHandler.getRouteList());
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    // ENTITY REFERENCES STAY AS NODES INSTEAD OF BEING REPLACED BY THEIR TEXT.
                    dbFactory.setExpandEntityReferences(false);
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(fin);
                    // MERGES ADJACENT TEXT NODES, SO getElementText'S SINGLE FIRST CHILD HOLDS AN
                    // ELEMENT'S WHOLE TEXT.
                    doc.getDocumentElement().normalize();

                    // ALL route ELEMENTS, IN DOCUMENT ORDER, WHICH IS THE ORDER THEY ARE LISTED.
                    routeNodes = doc.getElementsByTagName("route");
                }
                catch (FileNotFoundException e) {} catch (Exception e) {
                    // OTHER PARSE OR I/O ERRORS ARE LOGGED AND CLOSE THE DIALOG HERE. routeNodes
                    // STAYS NULL.
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();

                    progressDialog.dismiss();
                }
            }
            @Override
            public void onPostExecute() {
                try {
                    for(int i = 0; i < routeNodes.getLength(); i++) {
                        Node routeNode = routeNodes.item(i);

                        if (routeNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element route = (Element) routeNode;
                            RouteResults routeData = new RouteResults();

                            // EACH route NEEDS rtnm, rt AND rtclr. IF ONE IS MISSING,
                            // getElementText THROWS, THE LOOP STOPS AND NO ADAPTER IS SET.
                            routeData.setRouteName(readTagValue("rtnm", route));
                            routeData.setRouteNum(readTagValue("rt", route));
                            routeData.setRouteColor(readTagValue("rtclr", route));

                            routes.add(routeData);
                        }
                    }

                    // THE CONSTRUCTOR ALSO STORES routes IN RoutesAdapter'S STATIC FIELD. IT IS A
                    // RecyclerView ADAPTER, SO THE ListView SHOWS THE ROUTES THROUGH AN ArrayAdapter
                    // (ROWS AND SEARCH READ RouteResults.toString).
                    routesAdapter = new RoutesAdapter(RoutesActivity.this, routes);
                    routesList.setAdapter(new ArrayAdapter<RouteResults>(RoutesActivity.this, android.R.layout.simple_list_item_1, routes));

                    routesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            RouteResults routeData = (RouteResults) routesList.getItemAtPosition(position);
                            // RoutesAdapter WRITES TO THE SAME PREFERENCES FILE, SO BOTH PATHS
                            // STORE THE CHOSEN ROUTE IN ONE PLACE.
                            SharedPreferences sharedRoute  = getSharedPreferences("JalneTix.cr.pref", Context.MODE_PRIVATE);

                            CurrentRouteHandler curRoute = new CurrentRouteHandler(sharedRoute);

                            curRoute.setRouteNum(routeData.getRouteNum());
                            curRoute.setRouteName(routeData.getRouteName());
                            curRoute.setRouteColor(routeData.getRouteColor());

                            Intent loadNextActivity;

                            // THE SAME EXTRAS GO TO EITHER TARGET.
                            if(loadSchedules) {
                                loadNextActivity = new Intent(getBaseContext(), DisplayBusSchedule.class);
                            }
                            else {
                                loadNextActivity = new Intent(getBaseContext(), DirectionActivity.class);
                            }

                            // ROUTE_COLOR IS NOT SENT HERE. THE COLOR REACHES THE NEXT SCREEN ONLY
                            // THROUGH CurrentRouteHandler.
                            loadNextActivity.putExtra("ROUTE_NUM", routeData.getRouteNum());
                            loadNextActivity.putExtra("ROUTE_NAME", routeData.getRouteName());
                            startActivity(loadNextActivity);
                        }
                    });

                    // IF ANY STEP ABOVE THROWS, THE CATCH CLOSES THE DIALOG AND SHOWS THE SNACKBAR.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Snackbar.make(rootLayout, "CTA API Unavailable", Snackbar.LENGTH_LONG)
                            .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                            .show();
                }
            }

            @Override
            public void onPreExecute() {
                // CREATED BEFORE THE BACKGROUND WORK, SO BOTH CATCH BLOCKS AND onPostExecute CAN
                // DISMISS IT.
                progressDialog = new ProgressDialog(RoutesActivity.this);
                progressDialog.setTitle("Downloading all routes from CTA");
                progressDialog.setMessage("Please wait..");
                progressDialog.setIndeterminate(false);
                progressDialog.show();
            }
        }.execute();

    }

    /**
     * SAME AS getElementText. onPostExecute CALLS THIS NAME.
     */
    public static String readTagValue(String tag, Element element) {
        return getElementText(tag, element);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.routes, menu);

        // LINKS THE SEARCH VIEW TO THIS ACTIVITY'S SEARCHABLE CONFIGURATION.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // NO SUBMIT BUTTON. RESULTS FOLLOW EACH KEYSTROKE THROUGH onQueryTextChange, AND SUBMIT
        // RETURNS FALSE SO THE DEFAULT SUBMIT HANDLING RUNS.
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint("Enter route # or name..");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) { return false; }

            // ENABLE LISTVIEW TEXT FILTERING WHEN THE QUERY CHANGES
            @Override
            public boolean onQueryTextChange(String newText) {
                // THE QUERY FILTERS THE LIST'S ADAPTER ONCE ONE IS SET, AND RETURNING TRUE MARKS
                // THE CHANGE AS HANDLED.
                routesList.setTextFilterEnabled(true);
                // THE ADAPTER IS STILL NULL IN ROUTE MODE UNTIL onPostExecute SETS ONE, SO TYPING
                // DURING THE LOAD DOES NOTHING.
                if (routesList.getAdapter() != null) {
                    ((Filterable) routesList.getAdapter()).getFilter().filter(newText);
                }

                return true;
            }
        });

        // RETURNS THE BASE CLASS RESULT, SO THE MENU IS SHOWN AS THE PARENT DECIDES.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
