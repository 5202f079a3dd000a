/*
 * Shows upcoming Pace bus times for one stop on one route direction, along with a small map
 * preview of the stop and route, favorite and recent tracking, passenger notices and schedule
 * PDFs. onCreate works out the route and stop from the intent extras, or from the stored current
 * route when ROUTE_ID is absent. It then builds the views and the drawer and calls
 * refreshStopTimes, which starts the loadStopTimes and loadNotices background tasks. Each task
 * fetches with PaceTracker off the UI thread and writes its result into a shared field
 * (stopTimeResults or notices) that the UI later reads. onMapReady runs once the map fragment is
 * ready; it builds mapIntent, which the drawer's first item and map taps need, and then draws the
 * route pattern. onResume sends the user back to MainActivity once the configured inactivity
 * timeout has passed.
 */
package com.jalnetix.jalnetix.pace.stoptimes;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.ToggleDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.garterix.pace.PaceNoticeResult;
import com.garterix.pace.PaceTracker;
import com.jalnetix.jalnetix.MainActivity;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.CurrentRouteHandler;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.database.PaceDatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.helpers.RefreshTimer;
import com.jalnetix.jalnetix.maps.PaceBusPatternResults;
import com.jalnetix.jalnetix.maps.PaceBusPointResults;
import com.jalnetix.jalnetix.maps.PaceMapActivity;
import com.jalnetix.jalnetix.misc.GetSchedulePdf;
import com.jalnetix.jalnetix.misc.ImageHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Implements OnMapReadyCallback so that the map fragment requested in onCreate calls back into
 * onMapReady on this activity.
 */
public class PaceStopTimesActivity extends QuickTrackActivity implements OnMapReadyCallback {

    private Drawer drawer = null;
    /**
     * Assigned only in onCreateOptionsMenu, which can run after a notices load has already
     * finished, so every place that recolors this item checks it for null first.
     */
    MenuItem noticeMenuItem;
    RecyclerView stopTimesList;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    TextView headerText, swipeInfo;
    /**
     * These are filled from intent extras or the stored current route, and they make up the
     * database keys, the PaceTracker request arguments and the extras passed to the map screen.
     */
    String stopId, stopName, routeId, routeName, routeNum, routeDirId, routeDirName;
    /**
     * Boxed flag loaded from DatabaseHandler.isFavorite in onCreate and flipped by toggleFavorite;
     * it decides both the fabFavorite label and whether the next tap adds or removes the favorite.
     */
    Boolean favorite;

    /**
     * Its checked state is read in loadStopTimes' onPreExecute and becomes the showAll flag, so it
     * decides whether the next fetch asks for all arrivals or only this route's.
     */
    private ToggleDrawerItem arrivalsToggle;

    private LinearLayout mainLayout;

    /**
     * Throttles non-forced refreshes: refreshStopTimes asks canRefresh before loading and calls
     * startTimer after each load it lets through.
     */
    RefreshTimer refreshTimer;

    /**
     * Holds the time of creation or of the last resume that did not time out; onResume measures
     * the minutes elapsed since then.
     */
    private DateTime sessionStart;

    GoogleMap map;
    SupportMapFragment mapFragment;
    /**
     * Stays null until onMapReady builds it, so route-map requests made before the map is ready do
     * nothing.
     */
    Intent mapIntent = null;

    FloatingActionButton fabFavorite, fabAlerts, fabMoreOptions;
    FloatingActionMenu famOptions;

    /**
     * Replaced on the background thread in loadStopTimes and read in that task's onPostExecute, so
     * each load starts from a fresh object.
     */
    PaceStopTimeResults stopTimeResults = new PaceStopTimeResults();
    /**
     * Refilled in place by loadNotices, and the same list object is handed to PaceNoticeAdapter in
     * showNotices.
     */
    private ArrayList<PaceNoticeResult> notices = new ArrayList<>();
    /**
     * Each entry is a "|"-separated string whose fourth field is a link or "NA"; while this list
     * is empty, the "View Route Details" drawer item shows a snackbar instead of a dialog.
     */
    private ArrayList<String> routeDetails = new ArrayList<>();
    /**
     * Counts refresh requests turned away by the timer since the last refresh that actually ran;
     * once it passes 20, the wait message is swapped for a different one.
     */
    private int refreshAttempts = 0;

    /**
     * Kept as a field because downloadPdf creates it in onPreExecute and must dismiss it in
     * onPostExecute, which is a different callback of the same task.
     */
    private ProgressDialog progressDialog;

    @Override
    public void attachBaseContext(Context context) {
        // Wrapping the base context before anything is inflated lets ViewPump intercept the
        // inflation of every view in this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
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
    public void onBackPressed() {

        // The back key closes an open drawer first, and only leaves the activity when the drawer
        // is already closed.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of steps below matters: the drawer and arrivalsToggle must exist before the
        // first refreshStopTimes call, because loadStopTimes' onPreExecute closes the drawer and
        // reads the toggle.
        setContentView(R.layout.activity_pace_stoptimes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        mainLayout = findViewById(R.id.main_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        stopTimesList = findViewById(R.id.pace_stoptimes);
        layoutManager = new LinearLayoutManager(this);
        stopTimesList.setLayoutManager(layoutManager);
        stopTimesList.setItemAnimator(new DefaultItemAnimator());
        headerText = findViewById(R.id.pace_header_text);
        swipeInfo = findViewById(R.id.swipe_info);
        // Passing the current typeface together with BOLD keeps the font family from the layout
        // and only adds the bold style.
        headerText.setTypeface(headerText.getTypeface(), Typeface.BOLD);

        // used to check for the activity timeout in onResume
        sessionStart = DateTime.now();

        refreshTimer = new RefreshTimer();

        fabFavorite = findViewById(R.id.fabFavorite);
        fabAlerts = findViewById(R.id.fabAlerts);
        fabMoreOptions = findViewById(R.id.fabMoreOptions);
        famOptions = findViewById(R.id.famOptions);

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe is a non-forced refresh, so it goes through the refresh timer and may be
                // turned away with a wait message.
                refreshStopTimes(false);
            }
        });

        fabMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawer is assigned later in onCreate; that works because this listener can only
                // fire after onCreate has finished.
                drawer.openDrawer();
            }
        });

        fabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
                famOptions.close(true);
            }
        });

        fabAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotices();
                famOptions.close(true);
            }
        });

        // set shared prefs
        SharedPreferences sharedPrefs = getSharedPreferences("JalneTix.cr.pref", Context.MODE_PRIVATE);
        // CurrentRouteHandler stores the route and stop in the "JalneTix.cr.pref" preferences
        // file, which is what lets this screen be rebuilt later without extras.
        CurrentRouteHandler crHandler = new CurrentRouteHandler(sharedPrefs);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            stopId = extras.getString("STOP_ID");
            stopName = extras.getString("STOP_NAME");
            routeId = extras.getString("ROUTE_ID");
            routeNum = extras.getString("ROUTE_NUM");
            routeName = extras.getString("ROUTE_NAME");
            routeDirId = extras.getString("ROUTE_DIR_ID");
            routeDirName = extras.getString("ROUTE_DIR_NAME");

            // Every value from the extras is saved as the current route, so a later launch without
            // extras shows this same stop again.
            crHandler.setRouteId(routeId);
            crHandler.setRouteNum(routeNum);
            crHandler.setRouteName(routeName);
            crHandler.setRouteDir(routeDirName);
            crHandler.setRouteDirId(routeDirId);
            crHandler.setStopId(stopId);
            crHandler.setStopName(stopName);
        }

        // if route id is null, load from shared prefs
        if(routeId == null) {
            // Only routeId is checked: when it is null, the whole set of route and stop values is
            // replaced by the stored ones, which covers launches with no extras or with no
            // ROUTE_ID.
            routeId = crHandler.getRouteId();
            routeName = crHandler.getRouteName();
            routeNum = crHandler.getRouteNum();
            routeDirId = crHandler.getRouteDirId();
            routeDirName = crHandler.getRouteDir();
            stopId = crHandler.getStopId();
            stopName = crHandler.getStopName();
        }

        // title is route number, header text is direction and station
        setTitle("Pace #" + routeNum);
        // For example, routeNum "208", routeDirName "Northbound" and stopName "Main St" give the
        // title "Pace #208" and the header "Northbound on Main St".
        headerText.setText(routeDirName + " on " + stopName);

        // get google map ready
        if(QuickTrackHelper.isGoogleMapsInstalled(PaceStopTimesActivity.this)) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // getMapAsync calls onMapReady later; the map preview, mapIntent and the route
            // polylines all come from that callback.
            mapFragment.getMapAsync(this);
        } else {
            // bring up snackbar with error message
            Snackbar snackbar = Snackbar
                    .make(mainLayout, "Please install Google Maps", Snackbar.LENGTH_SHORT);

            // change snackbar color
            snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            snackbar.show();
        }

        // are we a favorite
        DatabaseHandler db = new DatabaseHandler(this);
        // The favorite key has three parts: the stop is "PACE" plus the stop id, the route is
        // "number,id" and the direction is "name,id". For example, stop 1234 on route 208 with id
        // 5 gives "PACE1234" and "208,5".
        favorite = db.isFavorite("PACE" + stopId, routeNum + "," + routeId, routeDirName + "," + routeDirId);

        // Only non-favorites are recorded as recents, and only when that stop key is not already
        // there, so reopening the same stop adds no duplicate.
        if(!favorite) {
            // check if we are already in recents
            if (!db.isRecent("PACE" + stopId)) {
                // add to recents
                db.addRecent("PACE" + stopId, stopName, routeNum + "," + routeId, routeName, routeDirName + "," + routeDirId, "#0055A5", "", "");
            }

            // The label names the action the next tap performs, not the current state.
            fabFavorite.setLabelText("Save As Favorite");
        } else {
            fabFavorite.setLabelText("Remove Favorite");
        }

        // Handle Toolbar
        ImageHandler iHandler = new ImageHandler(this);

        // The header has one fixed profile and no selection list; tapping its selection view
        // returns to MainActivity.
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withSelectionListEnabled(false)
                .addProfiles(
                        new ProfileDrawerItem().withName("Pace Bus Tracker").withIcon(ContextCompat.getDrawable(this, R.drawable.drawer_bus_pace_logo_theme))
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        return false;
                    }
                })
                .withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
                    @Override
                    public boolean onClick(View view, IProfile profile) {
                        // go back to main
                        Intent i = new Intent(getBaseContext(), MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity forward and removes the
                        // activities above it, and finish() also removes this screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                        return true;
                    }
                })
                .build();

        // Both branches refresh with force set to true, which bypasses the refresh timer; the new
        // checked state takes effect because loadStopTimes reads the toggle when it starts.
        arrivalsToggle = new ToggleDrawerItem().withName("Show all trains that arrive at this station")
                .withIcon(new IconDrawable(this, FontAwesomeIcons.fa_train).colorRes(R.color.md_theme_light_secondary))
                .withOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
                        if(isChecked) {
                            // refresh and show all trains
                            refreshStopTimes(true);
                        } else {
                            // refresh and don't show all trains
                            refreshStopTimes(true);
                        }
                    }
                });

        // withSelectedItem(-1) leaves no drawer item highlighted when the drawer first opens.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withSelectedItem(-1)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("View Route Stops & Buses")
                                .withIcon(new IconDrawable(this, FontAwesomeIcons.fa_map_o).colorRes(R.color.md_theme_light_secondary)),
                        new PrimaryDrawerItem().withName("View Route Details")
                                .withIcon(new IconDrawable(this, FontAwesomeIcons.fa_info_circle).colorRes(R.color.md_theme_light_secondary)),
                        new SectionDrawerItem().withName("Options"),
                        new SecondaryDrawerItem().withName("View Pace Schedule (Pace PDF)")
                                .withIcon(new IconDrawable(this, FontAwesomeIcons.fa_calendar_check_o).colorRes(R.color.md_theme_light_secondary)),
                        new DividerDrawerItem(),
                        arrivalsToggle
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Drawer positions follow the addDrawerItems order starting at 1. Route
                        // map is 1, route details 2, the "Options" section 3, the schedule PDF
                        // 4, a divider 5 and the arrivals toggle 6. Reordering or inserting items
                        // means renumbering these checks.
                        if(position == 1) {
                            // see if we have Google Maps
                            if(QuickTrackHelper.isGoogleMapsInstalled(PaceStopTimesActivity.this)) {
                                // open the route map, once the map is ready and has built its intent
                                if(mapIntent != null) startActivity(mapIntent);
                            } else {
                                // bring up snackbar with error message
                                Snackbar snackbar = Snackbar
                                        .make(mainLayout, "Please install Google Maps", Snackbar.LENGTH_SHORT);

                                // change snackbar color
                                snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                                snackbar.show();
                            }
                        } else if(position == 2) {
                            if(routeDetails.size() > 0) {
                                // Builds the route details dialog from the dialog_alerts layout,
                                // reusing its header, info line and list.
                                MaterialDialog dialog = new MaterialDialog.Builder(PaceStopTimesActivity.this)
                                        .customView(R.layout.dialog_alerts, false)
                                        .negativeText("Close")
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {

                                            }

                                            @Override
                                            public void onNegative(MaterialDialog dialog) {

                                            }
                                        })
                                        .build();

                                final ListView routeDetailsList = dialog.getCustomView().findViewById(R.id.alert_list);
                                ImageView alertHeaderIcon = dialog.getCustomView().findViewById(R.id.alert_header_icon);
                                TextView alertHeader = dialog.getCustomView().findViewById(R.id.alert_header);
                                TextView alertInfo = dialog.getCustomView().findViewById(R.id.alert_info);
                                Glide.with(PaceStopTimesActivity.this).load(R.drawable.drawer_bus_pace_logo_theme).into(alertHeaderIcon);
                                alertHeader.setText("Route " + routeNum + " Details");
                                alertInfo.setText(routeDetails.size() + " items");
                                routeDetailsList.setAdapter(new PaceRouteDetailsAdapter(PaceStopTimesActivity.this, routeDetails));
                                routeDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String item = routeDetailsList.getItemAtPosition(position).toString();
                                        String[] details = item.split("\\|");
                                        // Each detail string is split on "|" and its fourth field
                                        // is used as a link. For example, "Title|Text|x|NA" does
                                        // nothing on tap, while an entry whose fourth field holds
                                        // a URL opens it in a browser.
                                        if(!details[3].equals("NA")) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(details[3]));
                                            startActivity(browserIntent);
                                        }
                                    }
                                });

                                dialog.show();
                            } else {
                                // bring up snackbar with error message
                                Snackbar snackbar = Snackbar
                                        .make(mainLayout, "Unable to display route details", Snackbar.LENGTH_SHORT);

                                // change snackbar color
                                snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                                snackbar.show();
                            }
                        } else if(position == 4) {
                            // Passing "schedule" makes downloadPdf ask PaceTracker for the route's
                            // schedule PDF URL.
                            downloadPdf("schedule");
                        } else if(position == 5) {
                            // Passing "map" makes downloadPdf build the route map PDF URL from the
                            // route number instead of asking PaceTracker.
                            downloadPdf("map");
                        }

                        // Every click is reported as handled to the drawer library, whichever
                        // position was tapped.
                        return true;
                    }
                })
                .build();

        // get shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PaceStopTimesActivity.this);

        // see if we are going to show all stop times
        if(sharedPreferences.getBoolean("pref_pace_bus_arrivals", false)) {
            arrivalsToggle.setChecked(true);
        }
        // The first load is non-forced, so it goes through the same refresh timer as a swipe.
        refreshStopTimes(false);

        // everything is set up, if they have seen the tutorial don't show it again
        showTutorial();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pace, menu);
        // Keeping the item lets loadNotices and showNotices recolor the notice icon green or red
        // later.
        noticeMenuItem = menu.findItem(R.id.action_pace_notice);
        return true;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Google Maps is checked again here because the callback arrives asynchronously, after
        // onCreate.
        if(QuickTrackHelper.isGoogleMapsInstalled(PaceStopTimesActivity.this)) {
            map = googleMap;

            // get lat/lon for stop
            PaceDatabaseHandler db = new PaceDatabaseHandler(this);
            String stopLatLon = db.getPaceStopLatLon(stopId);
            // The database returns the stop position as a "lat,lon" string. For example,
            // "41.88,-87.63" splits into the two parts used for LatLng(41.88, -87.63) and for the
            // LAT and LON extras.
            String[] stopSplit = stopLatLon.split(",");
            LatLng stopLatLng = new LatLng(Double.valueOf(stopSplit[0]), Double.valueOf(stopSplit[1]));

            if (map != null) {
                // if night mode, set map style
                if(QuickTrackHelper.isNightMode(PaceStopTimesActivity.this)) {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_dark));
                }

                // Don't allow user to interact with map
                map.getUiSettings().setAllGesturesEnabled(false);

                // hide the map toolbar
                map.getUiSettings().setMapToolbarEnabled(false);
                map.getUiSettings().setCompassEnabled(true);

                // Zoom 15 and tilt 70 give a close, angled view of the stop, and the random
                // bearing makes the viewing angle differ each time the screen opens.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .zoom(15)
                        .tilt(70)
                        .bearing(QuickTrackHelper.randInt(-65, 65))
                        .target(stopLatLng)
                        .build();

                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(stopLatLng);

                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));

                // add marker to the map
                map.addMarker(markerOptions);

                // The latitude and longitude are passed as the original strings, not as parsed
                // doubles, together with the identifiers the map screen needs for the route and
                // stop.
                mapIntent = new Intent(getBaseContext(), PaceMapActivity.class);
                mapIntent.putExtra("LAT", stopSplit[0]);
                mapIntent.putExtra("LON", stopSplit[1]);
                mapIntent.putExtra("ROUTE_NUM", routeNum);
                mapIntent.putExtra("ROUTE_ID", routeId);
                mapIntent.putExtra("STOP_ID", stopId);
                mapIntent.putExtra("DIRECTION_ID", routeDirId);
                mapIntent.putExtra("ROUTE_NAME", routeName);
                mapIntent.putExtra("ROUTE_DIRECTION_NAME", routeDirName);
                mapIntent.putExtra("STOP_NAME", stopName);

                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // see if we have Google Maps
                        if(QuickTrackHelper.isGoogleMapsInstalled(PaceStopTimesActivity.this)) {
                            // open the route map
                            startActivity(mapIntent);
                        }
                    }
                });

                // draw route pattern
                drawRoutePattern();
            } else {
                // bring up snackbar with error message
                Snackbar snackbar = Snackbar
                        .make(mainLayout, "Problem loading map, try again", Snackbar.LENGTH_SHORT);

                // change snackbar color
                snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                snackbar.show();
            }
        } else {
            // bring up snackbar with error message
            Snackbar snackbar = Snackbar
                    .make(mainLayout, "Please install Google Maps", Snackbar.LENGTH_SHORT);

            // change snackbar color
            snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Only the notice action is handled here; every other menu item, including the up arrow,
        // goes to the superclass.
        if (id == R.id.action_pace_notice) {
            showNotices();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // check value of activity timeout setting
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The timeout is stored as a string number of minutes, defaults to "60", and "0" turns the
        // check off.
        String activityTimeout = sharedPreferences.getString("pref_activity_timeout", "60");

        if (!activityTimeout.equals("0")) {
            Duration sessionDuration = new Duration(sessionStart, DateTime.now());

            // For example, with a timeout of "60", resuming 75 minutes after sessionStart gives 75
            // >= 60 and sends the user to MainActivity. Resuming after 30 minutes instead resets
            // sessionStart, so the next check counts from this resume.
            if (sessionDuration.getStandardMinutes() >= Integer.parseInt(activityTimeout)) {
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task before MainActivity
                // starts, so this screen is removed as well.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                // user came back before timeout, reset duration
                sessionStart = DateTime.now();
            }
        }
    }

    /**
     * Flips the favorite state in memory and in the database with the same keys onCreate used.
     * Removal matches only the stop key and the route key, not the direction.
     */
    private void toggleFavorite() {
        DatabaseHandler db = new DatabaseHandler(this);

        if(favorite == false) {
            favorite = true;
            db.addFavorite("PACE" + stopId, stopName, routeNum + "," + routeId, routeName, routeDirName + "," + routeDirId, "#0055A5", "", "");
            fabFavorite.setLabelText("Remove Favorite");

            // bring up snackbar with error message
            Snackbar snackbar = Snackbar
                    .make(mainLayout, "Pace #" + routeNum + " (Stop #" + stopId + ") added to favorites", Snackbar.LENGTH_SHORT);

            // change snackbar color
            snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            snackbar.show();
        } else {
            // The flag and label change before the delete runs, so they show "not a favorite" even
            // if removeFavorite reports failure.
            favorite = false;
            fabFavorite.setLabelText("Save As Favorite");

            boolean deleteResult = db.removeFavorite("PACE" + stopId, routeNum + "," + routeId);

            if(deleteResult) {
                // bring up snackbar with error message
                Snackbar snackbar = Snackbar
                        .make(mainLayout, "Removed route from your favorites", Snackbar.LENGTH_SHORT);

                // change snackbar color
                snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                snackbar.show();
            } else {
                // bring up snackbar with error message
                Snackbar snackbar = Snackbar
                        .make(mainLayout, "Unable to remove favorite", Snackbar.LENGTH_SHORT);

                // change snackbar color
                snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                snackbar.show();
            }
        }
    }

    /**
     * Fetches passenger notices for the route in the background. Notices whose title is on the
     * ignore list are skipped. The rest replace the contents of the notices field that
     * showNotices displays, on the UI thread.
     */
    private void loadNotices() {
        // BackgroundTask runs doInBackground off the UI thread and then onPostExecute; the results
        // stay in the task's own fields until onPostExecute copies them.
        BackgroundTask bTask = new BackgroundTask(PaceStopTimesActivity.this) {
            ArrayList<PaceNoticeResult> noticeResults;
            ArrayList<PaceNoticeResult> shownNotices = new ArrayList<>();
            @Override
            public void doInBackground() {
                // An exception here is only logged, so the notices kept before the failure are
                // shown.
                try {
                    PaceTracker pTracker = new PaceTracker();
                    // Notices are requested by route number and route name, not by route id.
                    noticeResults = pTracker.getNotices(routeNum, routeName);
                    DatabaseHandler dbHandler = new DatabaseHandler(PaceStopTimesActivity.this);
                    for(PaceNoticeResult pnr : noticeResults) {
                        // see if alert is ignored
                        boolean ignore = dbHandler.isOnCTAServiceAnnouncementIgnore(pnr.getTitle());

                        if(!ignore) {
                            shownNotices.add(pnr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                // The list is cleared and refilled in place, so an adapter already holding this
                // list object sees the new contents.
                notices.clear();
                notices.addAll(shownNotices);

                // color the notice icon based on the number of notices for this route
                if(notices.size() == 0) {
                    if(noticeMenuItem != null) {
                        noticeMenuItem.setIcon(new IconDrawable(PaceStopTimesActivity.this,
                                FontAwesomeIcons.fa_exclamation_circle).colorRes(R.color.green_line).sizePx(128));
                    }
                } else {
                    // make it red
                    if(noticeMenuItem != null) {
                        noticeMenuItem.setIcon(new IconDrawable(PaceStopTimesActivity.this,
                                FontAwesomeIcons.fa_exclamation_circle).colorRes(R.color.red_line).sizePx(128));
                    }
                }
            }

            @Override
            public void onPreExecute() {

            }
        };
        bTask.execute();
    }

    private void drawRoutePattern() {
        // Draws one polyline for each pattern result, with the pattern's points joined in the
        // order PaceTracker returns them, 10 px wide in the accent color.
        BackgroundTask bTask = new BackgroundTask(this) {
            ArrayList<PaceBusPatternResults> paceBusPatternResults = new ArrayList<>();

            @Override
            public void doInBackground() {
                // get route pattern
                PaceTracker pTracker = new PaceTracker();
                // Replaces the empty starting list; if PaceTracker returns an empty list,
                // onPostExecute draws nothing.
                paceBusPatternResults = pTracker.getRoutePattern(routeId);
            }

            @Override
            public void onPostExecute() {
                for(PaceBusPatternResults patternResult : paceBusPatternResults) {

                    // new poly line
                    PolylineOptions options = new PolylineOptions().width(10).color(ContextCompat.getColor(PaceStopTimesActivity.this,
                            R.color.colorAccent));

                    for(PaceBusPointResults pointResults : patternResult.getPaceBusPoints()) {
                        options.add(new LatLng(pointResults.getLat(), pointResults.getLon()));
                    }

                    // add poly line
                    map.addPolyline(options);

                }
            }

            @Override
            public void onPreExecute() {

            }
        };
        bTask.execute();
    }

    /**
     * Downloads a route PDF and opens it. onPreExecute shows a progress dialog, doInBackground
     * finds the URL and fetches the file, and onPostExecute dismisses the dialog and hands the
     * file to a PDF viewer. type "schedule" asks PaceTracker for the URL; any other value builds
     * the route map URL.
     */
    private void downloadPdf(final String type) {
        BackgroundTask bTask = new BackgroundTask(PaceStopTimesActivity.this) {
            private File pdfFile;
            private String pdfURL;

            @Override
            public void doInBackground() {
                try {
                    if(type.equals("schedule")) {
                        PaceTracker pTracker = new PaceTracker();
                        pdfURL = pTracker.getRoutePdfUrl(routeNum);
                    } else {
                        // The map URL is a fixed prefix followed by the route number and
                        // "map.pdf"; for route 208 the path ends in "208map.pdf".
                        pdfURL = "http://www.pacebus.com/pdf/maps/" + routeNum + "map.pdf";
                    }

                    // The local name is "PACE" plus the route number plus type, for example
                    // "PACE208schedule", so the schedule and map PDFs of one route are kept apart.
                    GetSchedulePdf getSchedulePdf = new GetSchedulePdf(pdfURL, "PACE" + routeNum + type);
                    pdfFile = getSchedulePdf.getPdf();
                } catch (Exception e) {
                    // Failures are only logged; onPostExecute still runs with whatever pdfFile and
                    // pdfURL hold at that point.
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                // close progress dialog if showing
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                Uri pdfUri;
                try {
                    // The authority must match the FileProvider declared for the app: package name
                    // + ".com.jalnetix.jalnetix.provider".
                    // FLAG_GRANT_READ_URI_PERMISSION below lets the chosen viewer read this
                    // content URI.
                    pdfUri = FileProvider.getUriForFile(PaceStopTimesActivity.this, getApplicationContext().getPackageName() + ".com.jalnetix.jalnetix.provider", pdfFile);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(pdfUri, "application/pdf");
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    // When no app can view the PDF, the dialog offers to open pdfURL in a browser
                    // or to copy it to the clipboard under the label "QuickTrackURL".
                    MaterialDialog dialog = new MaterialDialog.Builder(PaceStopTimesActivity.this)
                            .title("No PDF Reader Found")
                            .content("You don't appear to have an app installed that can open a PDF file. I would recommend going to the Google Play store and installing one.\n\nWould you like to try to open it from your browser?")
                            .negativeText("No")
                            .neutralText("Copy URL")
                            .positiveText("Yes")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);

                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfURL));
                                    startActivity(browserIntent);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    super.onNeutral(dialog);

                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("QuickTrackURL", pdfURL);
                                    clipboard.setPrimaryClip(clip);
                                }
                            })
                            .build();

                    dialog.show();

                    anfe.printStackTrace();
                } catch (Exception e) {
                    // Any other failure while building the content URI or launching the viewer
                    // ends in the "Unable to open PDF" snackbar.
                    e.printStackTrace();

                    // bring up snackbar with error message
                    Snackbar snackbar = Snackbar
                            .make(mainLayout, "Unable to open PDF. Try manually.", Snackbar.LENGTH_SHORT);

                    // change snackbar color
                    snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                    snackbar.show();
                }
            }

            @Override
            public void onPreExecute() {
                // setup progress dialog
                progressDialog = new ProgressDialog(PaceStopTimesActivity.this);
                progressDialog.setTitle("Downloading");
                progressDialog.setMessage("Contacting Pace to get the requested PDF, please wait..");
                progressDialog.setIndeterminate(false);

                progressDialog.show();
            }
        };
        bTask.execute();
    }

    /**
     * Fetches the stop's upcoming crossings. onPreExecute, on the UI thread, closes the drawer,
     * reads the arrivals toggle and shows the spinner; doInBackground calls PaceTracker;
     * onPostExecute swaps any failure for a one-row error result and sets a new adapter.
     */
    private void loadStopTimes() {
        BackgroundTask bTask = new BackgroundTask(PaceStopTimesActivity.this) {
            boolean showAll = false;
            @Override
            public void doInBackground() {
                try {
                    // Starting each load from a fresh object keeps a previous load's results from
                    // being shown if this fetch fails.
                    stopTimeResults = new PaceStopTimeResults();

                    PaceTracker pTracker = new PaceTracker();

                    if(showAll) {
                        // The last argument is showAll, taken from the arrivals toggle, and it
                        // decides whether all arrivals at the stop are requested.
                        stopTimeResults = pTracker.getStopTimes(routeId, routeDirId, stopId, true);
                    } else {
                        stopTimeResults = pTracker.getStopTimes(routeId, routeDirId, stopId, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception becomes an object carrying the exception message, so
                    // onPostExecute treats it as an error result.
                    stopTimeResults = new PaceStopTimeResults();
                    stopTimeResults.setErrorMessage(e.getMessage());
                }
            }

            @Override
            public void onPostExecute() {
                // check for stop time results or null
                if(stopTimeResults == null) {
                    stopTimeResults = new PaceStopTimeResults();
                    ArrayList<PaceCrossingResults> stopResults = new ArrayList<>();
                    PaceCrossingResults crossingResults = new PaceCrossingResults();
                    crossingResults.setErrorMessage("Unable to contact PACE");
                    stopResults.add(crossingResults);
                    stopTimeResults.setCrossings(stopResults);
                    stopTimeResults.setErrorMessage("Connection Error");
                } else if(stopTimeResults.getErrorMessage().length() > 0) {
                    stopTimeResults = new PaceStopTimeResults();
                    ArrayList<PaceCrossingResults> stopResults = new ArrayList<>();
                    PaceCrossingResults crossingResults = new PaceCrossingResults();
                    crossingResults.setErrorMessage("Error");
                    stopResults.add(crossingResults);
                    stopTimeResults.setCrossings(stopResults);
                    stopTimeResults.setErrorMessage("Error");
                }

                // set our stop times
                stopTimesList.setAdapter(new PaceStopTimesAdapter(PaceStopTimesActivity.this, stopTimeResults.getCrossings()));

                // close refresh
                swipeRefresh.setRefreshing(false);

                Log.d("StopTimes", "Loaded");
            }

            @Override
            public void onPreExecute() {
                drawer.closeDrawer();

                // The toggle is read here on the UI thread, and doInBackground only uses the
                // copied flag.
                showAll = arrivalsToggle.isChecked();

                // start refresh
                swipeRefresh.setRefreshing(true);
            }
        };
        bTask.execute();
    }

    /**
     * force set to true bypasses the refresh timer (the arrivals toggle uses this), while false
     * lets the timer turn requests away.
     */
    private void refreshStopTimes(boolean force) {
        if(force || refreshTimer.canRefresh()) {
            // load stop times
            swipeRefresh.setRefreshing(true);
            // Stop times and notices are both reloaded on each refresh that runs, as two separate
            // background tasks.
            loadStopTimes();
            loadNotices();

            // Resetting the count here means only consecutive blocked attempts are counted.
            refreshAttempts = 0;

            // start the refresh timer
            refreshTimer.startTimer();
        } else {
            // increment the amount of times we've tried to refresh
            refreshAttempts++;

            // close refreshing
            swipeRefresh.setRefreshing(false);

            // For example, the first 20 blocked attempts in a row show the remaining wait in
            // seconds, and the 21st and later show the other message until a refresh gets through.
            if(refreshAttempts > 20) {
                // bring up snackbar with error message
                Snackbar snackbar = Snackbar
                        .make(mainLayout, "I promise that refreshing over and over doesn't make the buses go faster", Snackbar.LENGTH_SHORT);

                // change snackbar color
                snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                snackbar.show();
            } else {
                // bring up snackbar with error message
                Snackbar snackbar = Snackbar
                        .make(mainLayout, "Please wait " + refreshTimer.getRemainingTime() + " seconds before refreshing", Snackbar.LENGTH_SHORT);

                // change snackbar color
                snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                snackbar.show();
            }
        }
    }

    /**
     * Shows the notices from the most recent loadNotices run and makes no fetch of its own; with
     * none loaded it shows a snackbar.
     */
    private void showNotices() {
        if(notices.size() > 0) {
            MaterialDialog dialog = new MaterialDialog.Builder(PaceStopTimesActivity.this)
                    .customView(R.layout.dialog_alerts, false)
                        .negativeText("Close")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // On close, the notice icon turns green only if the list has been
                                // emptied by then.
                                if(notices.size() == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(noticeMenuItem != null) {
                                                noticeMenuItem.setIcon(new IconDrawable(PaceStopTimesActivity.this,
                                                        FontAwesomeIcons.fa_exclamation_circle).colorRes(R.color.green_line).sizePx(128));
                                            }
                                        }
                                    });
                                }
                            }
                        })
                    .build();

            RecyclerView alertList = dialog.getCustomView().findViewById(R.id.alert_list);
            ImageView alertHeaderIcon = dialog.getCustomView().findViewById(R.id.alert_header_icon);
            TextView alertHeader = dialog.getCustomView().findViewById(R.id.alert_header);
            TextView alertInfo = dialog.getCustomView().findViewById(R.id.alert_info);
            alertList.setLayoutManager(new LinearLayoutManager(this));
            Glide.with(this).load(R.drawable.drawer_bus_pace_logo_theme).into(alertHeaderIcon);
            alertHeader.setText("Pace Passenger Notices");
            alertInfo.setText(notices.size() + " notices");
            // The adapter gets the shared notices list itself, the same object loadNotices
            // refills.
            alertList.setAdapter(new PaceNoticeAdapter(this, notices));
            dialog.show();
        } else {
            // bring up snackbar with error message
            Snackbar snackbar = Snackbar
                    .make(mainLayout, "No passenger notices for this route", Snackbar.LENGTH_SHORT);

            // change snackbar color
            snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            snackbar.show();
        }
    }

    private void showTutorial() {
        // getTutorialStatus is true while the tutorial has not been completed.
        if(QuickTrackHelper.getTutorialStatus(PaceStopTimesActivity.this)) {
            // swipeInfo is made visible so that the second tap target has a laid-out view to point
            // at.
            swipeInfo.setVisibility(View.VISIBLE);

            // Two targets are shown one after the other, the options menu button and then the
            // swipe hint, and neither can be dismissed by tapping outside because cancelable is
            // false.
            new TapTargetSequence(PaceStopTimesActivity.this)
                    .targets(
                            TapTarget.forView(findViewById(R.id.famOptions),"Where's the refresh button?", "It was too big and not accessible by everyone.. but!")
                                    .outerCircleColor(R.color.colorPrimary)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.colorBackground)
                                    .titleTextSize(20)
                                    .titleTextColor(R.color.colorSnackbarInfo)
                                    .descriptionTextSize(16)
                                    .descriptionTextColor(R.color.colorSnackbarInfo)
                                    .textColor(R.color.blue_line)
                                    .textTypeface(Typeface.SANS_SERIF)
                                    .dimColor(R.color.colorMainText)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .transparentTarget(false)
                                    .icon(new IconDrawable(PaceStopTimesActivity.this, FontAwesomeIcons.fa_refresh)
                                            .colorRes(R.color.colorBackgroundDark).sizeDp(24))
                                    .targetRadius(30),
                            TapTarget.forView(findViewById(R.id.swipe_info),"Swipe Down to Refresh", "You can refresh by simply swiping down from any place on the list")
                                    .outerCircleColor(R.color.colorPrimary)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.colorBackground)
                                    .titleTextSize(20)
                                    .titleTextColor(R.color.colorSnackbarInfo)
                                    .descriptionTextSize(16)
                                    .descriptionTextColor(R.color.colorSnackbarInfo)
                                    .textColor(R.color.blue_line)
                                    .textTypeface(Typeface.SANS_SERIF)
                                    .dimColor(R.color.colorMainText)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .transparentTarget(false)
                                    .icon(new IconDrawable(PaceStopTimesActivity.this, FontAwesomeIcons.fa_refresh)
                                            .colorRes(R.color.colorBackgroundDark).sizeDp(24))
                                    .targetRadius(30))
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            // Only a finished sequence stores the status as false, so from then on
                            // this screen hides swipeInfo and skips the tutorial.
                            QuickTrackHelper.setTutorialStatus(PaceStopTimesActivity.this, false);
                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                        }

                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {

                        }
                    })
                    .start();
        } else {
            // With the tutorial already done, the swipe hint is hidden and takes no space in the
            // layout.
            swipeInfo.setVisibility(View.GONE);
        }
    }
}
