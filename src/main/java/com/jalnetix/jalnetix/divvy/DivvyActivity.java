package com.jalnetix.jalnetix.divvy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.garterix.divvy.DivvyStationResults;
import com.garterix.divvy.DivvyStationTracker;
import com.jalnetix.jalnetix.MainActivity;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.misc.ImageHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.Duration;

@SuppressWarnings("all")
public class DivvyActivity extends QuickTrackActivity implements OnMapReadyCallback, ClusterManager.OnClusterClickListener<DivvyStationResults> {

    private MapFragment mapFragment;
    private FloatingActionButton fab;
    private Drawer drawer;
    private SwitchDrawerItem showAllSwitch;
    private SwitchDrawerItem onlyBikesSwitch;
    private SwitchDrawerItem onlyDocksSwitch;

    private LinearLayout mainLayout;
    // UI State
    private GoogleMap map;
    private DateTime lastActiveTime;
    // Markers
    private ClusterManager<DivvyStationResults> clusterManager;
    private final String defaultLatitude = "41.8781136";
    private final String defaultLongitude = "-87.6297982";
    // Center the map on the home position only on the first load
    private boolean centerOnHome = true;


    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_divvy_design);

        // Set the main header to our nice Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        mainLayout = findViewById(R.id.main_layout);

        // Setup the Google Maps UI
        if (!QuickTrackHelper.isGoogleMapsInstalled(this)) {
            Snackbar.make(mainLayout, "Please install Google Maps to take advantage of the map features",
                    Snackbar.LENGTH_LONG)
                    .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                    .show();
        } else {
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }

        // Set our activity override time so we can go back to the main activity automatically
        // this prevents us from having lots of stale activities causing memory / battery to consume
        lastActiveTime = DateTime.now();

        // Setup Floating Action Button
        fab = findViewById(R.id.fab);
        // Hidden without animation so that the delayed show(true) below animates the button in
        // after 300 ms.
        fab.hide(false);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadStations();
            }
        });

        // Add delay to the animation so it doesn't show right away
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Show
                fab.show(true);
                // These animations are set after the first show, so they apply only to later show
                // and hide calls.
                fab.setShowAnimation(AnimationUtils.loadAnimation(DivvyActivity.this, R.anim.scale_up));
                fab.setHideAnimation(AnimationUtils.loadAnimation(DivvyActivity.this, R.anim.scale_down));
            }
        }, 300);

        // Initialize the image handler
        new ImageHandler(this);

        // Side Navigation
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withSelectionListEnabled(false)
                .addProfiles(
                        new ProfileDrawerItem().withName("Divvy Station Tracker")
                                .withIcon(ContextCompat.getDrawable(this, R.drawable.divvy))
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                        return false;
                    }
                })
                .build();


        // Setup Map Options (Show All, Only Bikes, Only Docks)
        showAllSwitch = new SwitchDrawerItem()
                .withName("Show all Divvy Stations")
                .withChecked(true)
                .withIdentifier(4)
                .withTag("show_all_switch");

        onlyBikesSwitch = new SwitchDrawerItem()
                .withName("Only available bikes")
                .withChecked(false)
                .withIdentifier(5)
                .withTag("only_bikes_switch");

        onlyDocksSwitch = new SwitchDrawerItem()
                .withName("Only available docks")
                .withChecked(false)
                .withIdentifier(6)
                .withTag("only_docks_switch");


        // Build Main Drawer
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withSelectedItem(-1)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        new PrimaryDrawerItem()
                                .withName("Set Home Position")
                                .withIcon(new IconDrawable(DivvyActivity.this, FontAwesomeIcons.fa_home)
                                        .colorRes(R.color.md_theme_light_secondary))
                                .withIdentifier(1),

                        new SectionDrawerItem().withName("Options").withIdentifier(2),
                        showAllSwitch,
                        onlyBikesSwitch,
                        onlyDocksSwitch
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // This matches on the list position, not the identifier, so reordering the
                        // drawer items changes which click saves the home position. With no map
                        // yet (or without Google Maps) there is no position to save.
                        if(position == 1 && map != null) {
                            saveHomePosition();
                        }
                        // Returning true marks every click as handled, so the drawer library skips
                        // its default handling.
                        return true;
                    }
                })
                .build();


        setTitle("Divvy Stations");
    }


    /**
     * Reload the Divvy stations and redraw the map
     */
    private void reloadStations() {

        // Shows and updates the station markers; there are none to draw until onMapReady has set
        // the map (never, without Google Maps)
        if (map != null) {
            loadStations();
        }
    }


    /**
     * Store the current map center as the home position
     */
    private void saveHomePosition() {
        LatLng target = map.getCameraPosition().target;
        // Double.toString never produces a comma, so the single comma separator splits back
        // cleanly into latitude and longitude when the stations are loaded.
        String home = Double.toString(target.latitude) + "," + Double.toString(target.longitude);
        new DatabaseHandler(this).setDivvyHome(home);
        Snackbar.make(mainLayout, "Your home position has been updated", Snackbar.LENGTH_LONG)
                .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                .show();
    }


    /**
     * Load Divvy station data into the map UI (station markers)
     */
    private void loadStations() {

        new BackgroundTask(this) {

            private ArrayList<DivvyStationResults> stations;
            public boolean showAllChecked = false;
            public boolean onlyBikesChecked = false;
            public boolean onlyDocksChecked = false;


            @Override
            public void doInBackground() {

                try {
                    // Load Divvy stations from the GarteRix library
                    stations = new DivvyStationTracker().getDivvyStations();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {

                // These changes should update the UI (main thread)
                map.clear();

                // Emptying the manager before re-adding keeps a repeated reload from holding each
                // station twice.
                clusterManager.clearItems();

                // Add markers to the cluster manager as we parse them
                for (DivvyStationResults result : stations) {

                    // A station left without counts (the status feed failed or has no entry for
                    // it) is never added. Of the others:
                    // When "Show all" is checked every station is added and the other switches are
                    // ignored. Otherwise a station is added only if a checked "only" switch
                    // matches it, so with all three switches off the map shows no stations.
                    boolean addMarker = result.getNumOfBikesAvailable() != null;
                    if (addMarker && !showAllChecked) {
                        addMarker = false;
                        if (onlyBikesChecked && result.totalBikesAvailable() > 0) {
                            addMarker = true;
                        }
                        if (onlyDocksChecked && result.getNumOfDocksAvailable() > 0) {
                            addMarker = true;
                        }
                    }

                    if (addMarker) {
                        clusterManager.addItem(result);
                    }
                }
                clusterManager.cluster();

                // Center the map on the saved home position
                if (centerOnHome) {
                    DatabaseHandler db = new DatabaseHandler(DivvyActivity.this);
                    // Fallback center, used when no home is stored or it cannot be parsed.
                    LatLng center = new LatLng(41.8819034, -87.6252157);
                    try {
                        // The home is stored as "lat,lng" by saveHomePosition, e.g. "41.88,-87.62"
                        // gives LatLng(41.88, -87.62). Any exception, such as a missing comma or a
                        // non-number, keeps the fallback center.
                        String[] latLng = db.getDivvyHome().split(",");
                        Double latitude = Double.parseDouble(latLng[0]);
                        Double longitude = Double.parseDouble(latLng[1]);

                        center = new LatLng(latitude, longitude);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    CameraPosition cp = new CameraPosition.Builder()
                            .target(center)
                            .zoom(15)
                            .tilt(35)
                            .build();

                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));

                    // Only perform the reposition the first time
                    centerOnHome = false;
                }

                // Add our custom Divvy info window
                map.setInfoWindowAdapter(new DivvyPopupAdapter(getLayoutInflater()));

                // Re-enable the refresh button
                fab.setEnabled(true);
            }

            @Override
            public void onPreExecute() {

                // The switch states are copied on the main thread before the background work
                // starts, so the filter in onPostExecute uses the settings from when the reload
                // began. The flags start false and can only become true here.
                if (showAllSwitch.isChecked()) {
                    showAllChecked = true;
                }

                if (onlyBikesSwitch.isChecked()) {
                    onlyBikesChecked = true;
                }

                if (onlyDocksSwitch.isChecked()) {
                    onlyDocksChecked = true;
                }

                // Disable the refresh button while we update stations
                fab.setEnabled(false);
            }
        }.execute();
    }


    /**
     * Build a Google Maps info window popup for stations on the map
     */
    public static class DivvyPopupAdapter implements GoogleMap.InfoWindowAdapter {

        private LayoutInflater inflater = null;
        private View cachedView = null;

        public DivvyPopupAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        // Returning null keeps the default info window frame
        public View getInfoWindow(Marker mark) {
            return null;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getInfoContents(Marker marker) {
            // A single view is inflated once and reused for every marker; its title and snippet
            // are refilled on each call.
            if (cachedView == null) {
                // Getting view from the layout file divvy_map_snippet
                cachedView = inflater.inflate(R.layout.divvy_map_snippet, null);
            }

            // Update the display snippet
            TextView title = cachedView.findViewById(R.id.title);
            title.setText(marker.getTitle());

            TextView snippet = cachedView.findViewById(R.id.snippet);
            snippet.setText(marker.getSnippet());

            return cachedView;
        }
    }

    /**
     * Get notified when the map has been added to the activity and is ready to receive data
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map and clusterManager are assigned only here, once the map fragment reports that the
        // map is ready.
        map = googleMap;

        if(QuickTrackHelper.isNightMode(this)) {
            // The dark style is applied only in night mode; otherwise the default map style stays.
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_dark));
        }

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);


        clusterManager = new ClusterManager<DivvyStationResults>(this, map);
        // The renderer's constructor reads the map and clusterManager fields, so it must be
        // created after both have been assigned above.
        clusterManager.setRenderer(new MarkerRenderer());

        // With the manager as the idle listener, markers are reclustered each time the user stops
        // panning or zooming.
        map.setOnCameraIdleListener(clusterManager);
        // Marker taps go to the manager, which hands a tapped cluster to onClusterClick.
        map.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);

        // The first load draws on the map, so it starts once the map is ready
        try {
            reloadStations();
        } catch (Exception ex) {
            Snackbar.make(mainLayout, "Problem drawing route on Google Maps", Snackbar.LENGTH_LONG)
                    .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                    .show();
            ex.printStackTrace();
        }
    }

    /**
     * To help prevent this activity from continuing in the background, we have a timer set
     * If the timer expires, kill the activity and redirect the user back to the Main Activity
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
        String timeOutMinutes = SP.getString("pref_activity_timeout", "60");

        // A stored value of "0" turns the timeout off; any other value is parsed as whole minutes,
        // with 60 used when the preference has never been set.
        if(!timeOutMinutes.equals("0")) {
            int timeOut = Integer.parseInt(timeOutMinutes);
            DateTime now = DateTime.now();
            Duration duration = new Duration(lastActiveTime, now);
            // getStandardMinutes truncates, so with a 60 minute timeout a gap of 59m59s counts as
            // 59 and keeps the activity, while 60m00s sends the user to MainActivity.
            if (duration.getStandardMinutes() >= timeOut) {
                Intent mainActivity = new Intent(getBaseContext(), MainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the whole task, so this activity is
                // finished and MainActivity becomes the only entry in the back stack.
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainActivity);
            } else {
                // The clock restarts only on a resume that falls within the limit, so the timeout
                // measures the gap since creation or since the last resume.
                lastActiveTime = DateTime.now();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onClusterClick(Cluster<DivvyStationResults> cluster) {

        Iterator<DivvyStationResults> stationIterator = cluster.getItems().iterator();
        // The first item supplies the sample name, so the iteration order of getItems decides
        // which station is named in the toast.
        String clusterTitle = stationIterator.next().getName();

        Toast.makeText(this, cluster.getSize() + " (including " + clusterTitle + ")", Toast.LENGTH_SHORT).show();

        // Region zoom to map markers
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }

        LatLngBounds bounds = builder.build();
        try {
            // The 100 px padding keeps edge markers off the screen border. newLatLngBounds throws
            // if the map has not been laid out yet, which the catch absorbs.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returning true consumes the click, so the library's default camera move on cluster
        // clicks is skipped.
        return true;
    }

    class MarkerRenderer extends DefaultClusterRenderer<DivvyStationResults> {


        MarkerRenderer() {
            super(getApplicationContext(), map, clusterManager);
        }


        @Override
        protected void onBeforeClusterItemRendered(DivvyStationResults result, MarkerOptions markerOptions) {

            super.onBeforeClusterItemRendered(result, markerOptions);
            markerOptions.position(new LatLng(result.getLatitude(), result.getLongitude()));
            markerOptions.title(result.getName());

            // Lines are separated by "\n", and the info window adapter shows this text in its
            // snippet TextView.
            String contents =    "Bikes Available: " + result.getNumOfBikesAvailable() +
                    "\neBikes Available: " + result.getNumOfEbikesAvailable() +
                    "\nScooters Available: " + result.getNumOfScootersAvailable() +
                    "\nAvailable/Total Docks: " + result.getNumOfDocksAvailable() + " of " + result.getCapacity() +
                    "\nStatus: " + result.getStationStatus();

            markerOptions.snippet(contents);

            // Marker color comes from the total bikes available: 6 or more is cyan, 3–5 yellow,
            // 1–2 orange, and 0 red. For example, a total of 4 gives yellow.
            if (result.totalBikesAvailable() >= 6) {
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN));
            } else if (result.totalBikesAvailable() >= 3) {
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
            } else if (result.totalBikesAvailable() >= 1) {
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            }

            super.onBeforeClusterItemRendered(result, markerOptions);
        }


    }
}
