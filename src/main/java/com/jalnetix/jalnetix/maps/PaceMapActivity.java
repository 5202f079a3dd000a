package com.jalnetix.jalnetix.maps;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.garterix.pace.PaceTracker;
import com.jalnetix.jalnetix.interfaces.LatLngInterpolator;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.PaceDatabaseHandler;
import com.jalnetix.jalnetix.helpers.MarkerAnimation;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.pace.stops.PaceStopsResult;
import com.jalnetix.jalnetix.pace.stoptimes.PaceVehicleResults;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PaceMapActivity extends QuickTrackActivity implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener  {
    // Route & stop identifiers
    private String routeNumber = "0";
    private String routeId   = "0";
    private String directionId = "0";
    private String stopId      = "0";

    // High-level
    private String stopName;
    private String routeName, routeDirectionName;
    private GoogleMap map;
    private Marker dragMarker;

    private ArrayList<PaceStopsResult> stops = new ArrayList<>();
    private ArrayList<PaceVehicleResults> vehicles = new ArrayList<>();
    private ClusterManager<PaceStopsResult> clusterManager;
    private ProgressDialog progressDialog;

    // Views
    private TextView stopIdView, stopNameView;
    private TextView routeStatsView;
    private LinearLayout mapContainer;
    private Button changeStopButton;

    // Menu items, timers, Maps, misc
    private MenuItem homeMenuItem, refreshMenuItem;
    /**
     * Persists across refreshes so that vehicle markers are moved, not added again.
     */
    private HashMap<String, Marker> vehicleMarkerMap = new HashMap<>();
    private ArrayList<Marker> markerList = new ArrayList<>();
    private int selectedStopIndex;
    private Boolean refreshAllowed = true;
    private String placeholder = "0";

    // Coordinates of the stop passed to this activity
    private LatLng stopLatLng;

    /**
     * On create, only once, set Toolbar, instantiate the map, get any passed data
     *
     * @param savedInstance Saved instance bundle
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        // Set parent
        super.onCreate(savedInstance);

        // Inflate layout
        setContentView(R.layout.activity_map_pace_bus);

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Setup map views
        mapContainer = findViewById(R.id.map_container);

        // Setup Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        // If a stop was passed (to center on a specific stop)
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String lat      = bundle.getString("LAT");
            String lon      = bundle.getString("LON");
            // LAT and LON arrive as decimal strings; Double.valueOf throws NumberFormatException
            // on anything else.
            stopLatLng      = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
            // Bundle.getString returns null for a missing key, which replaces the "0" default.
            routeNumber     = bundle.getString("ROUTE_NUM");
            routeId         = bundle.getString("ROUTE_ID");
            directionId     = bundle.getString("DIRECTION_ID");
            stopId          = bundle.getString("STOP_ID");
            routeName       = bundle.getString("ROUTE_NAME");
            routeDirectionName = bundle.getString("ROUTE_DIRECTION_NAME");
            stopName        = bundle.getString("STOP_NAME");
        }

        // Set title to current route
        this.setTitle("Pace Route #" + routeNumber );

        // Get UI elements
        stopIdView         = findViewById(R.id.map_bus_stop_id);
        stopNameView       = findViewById(R.id.map_bus_stop_name);
        routeStatsView     = findViewById(R.id.map_bus_route_stats);
        changeStopButton   = findViewById(R.id.map_bus_change_stop);

        // Init map (no two ways about it)
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back on the main thread; all map setup and data loading wait for
        // it.
        mapFragment.getMapAsync(this);
    }

    /**
     * Setup options menu by inflating menu XML and setting icon color & size
     *
     * @param menu Menu to inflate
     * @return The boolean for this action
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu
        getMenuInflater().inflate(R.menu.map_pace_bus, menu);

        // Set home menu item
        homeMenuItem = menu.findItem(R.id.action_map_pace_bus_home);
        homeMenuItem.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_home).colorRes(R.color.colorBackgroundCTA).sizePx(128));

        // Set refresh menu item
        refreshMenuItem = menu.findItem(R.id.action_map_pace_bus_refresh);
        refreshMenuItem.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_refresh).colorRes(R.color.colorBackgroundCTA).sizePx(128));

        return true;
    }

    /**
     * On map ready, it's now safe to set event listeners
     *
     * @param gMap Variable passed for GoogleMap object
     */
    @Override
    public void onMapReady(GoogleMap gMap) {
        // Data tasks start only after this, so their onPostExecute can draw on map.
        map = gMap;

        // Check nightmode setting
        if (QuickTrackHelper.isNightMode(this)) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_dark));
        }

        // Set custom info adapter
        map.setInfoWindowAdapter(new CTABusStopPopupAdapter(getLayoutInflater()));

        // Marker drag listener
        map.setOnMarkerDragListener(this);

        // Get map UI elements
        UiSettings mapSettings;
        mapSettings = map.getUiSettings();
        // Rotation is off so the map stays north-up under the heading-based bus icons.
        mapSettings.setRotateGesturesEnabled(false);

        // Draggable pegman
        dragMarker = map.addMarker(new MarkerOptions()
                .position(stopLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pegman))
                .draggable(true));

        // Marker click listener
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                PaceDatabaseHandler paceHelper = new PaceDatabaseHandler(PaceMapActivity.this);

                String sTitle;
                // The pegman marker has no title, so clicks on it fall through and do nothing
                // here.
                if ((sTitle = marker.getTitle()) != null && sTitle.length() > 0) {
                    // Get number of stop
                    String stopString = sTitle.substring(sTitle.indexOf('#') + 1);
                    // Stop markers are titled by StopRenderer with "Pace Stop #", and vehicle
                    // markers with "Bus #", so the word "Stop" tells them apart.
                    if (sTitle.contains("Stop")) {
                        // Get lat lon from LatLon table
                        String[] latLonPieces = paceHelper.getPaceStopLatLon(stopString).split(",");
                        LatLng latLng = new LatLng(Double.parseDouble(latLonPieces[0]), Double.parseDouble(latLonPieces[1]));

                        // Show stop on info window
                        marker.showInfoWindow();

                        stopNameView.setText(marker.getSnippet());
                        stopIdView.setText("#" + stopString + " / " + routeDirectionName);
                    }
                    else {
                        // Find the clicked vehicle
                        for (PaceVehicleResults tmpVehicle : vehicles) {
                            if (tmpVehicle.getPropertyTag().equals(stopString)) {
                                LatLng latLng = new LatLng(tmpVehicle.getLat(), tmpVehicle.getLon());

                                // Show vehicle on info window
                                marker.showInfoWindow();
                            }
                        }
                    }
                }

                // Returning true consumes the click, so the map does not center on the marker or
                // open its window by itself; the info window is opened explicitly above.
                return true;
            }
        });

        // Setup map clustering
        clusterManager = new ClusterManager<>(this, map);
        // StopRenderer reads the clusterManager field in its constructor, so it must be built
        // after clusterManager is assigned.
        clusterManager.setRenderer(new StopRenderer());
        // The cluster manager reclusters on camera idle, so stop clusters regroup after each pan
        // or zoom.
        map.setOnCameraIdleListener(clusterManager);

        // Load data
        new StopLoadTask().execute();
        // VehicleLoadTask must be started in this same pass. execute() runs its onPreExecute at
        // once on this thread, which creates progressDialog, and StopLoadTask's onPostExecute
        // dismisses that dialog later.
        new VehicleLoadTask().execute();
        new RoutePatternTask().execute();

        // Change stop button listener
        setupChangeStopButton();

        // Move camera
        moveCameraToStop();
    }

    /**
     * On menu item selection, refresh vehicles if allowed
     *
     * @param item Menu item selected
     * @return The boolean for this action
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home item needs no action here
        if (id == R.id.action_map_pace_bus_home) {

        }
        else if (id == R.id.action_map_pace_bus_refresh) {
            // Cleared after each vehicle load and set again by that load's 30-second timer.
            if (refreshAllowed) {
                new VehicleLoadTask().execute();
            }
            else {
                Snackbar.make(mapContainer, "Please wait 30 seconds between refresh attempts", Snackbar.LENGTH_SHORT)
                        .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                        .show();
            }

        }

        return true;
    }

    /**
     * On starting activity
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * On stopping activity
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Base context for viewpump library
     *
     * @param newBase Context passed in from activity
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump must wrap the base context before the views are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Custom info window adapter
     */
    public static class CTABusStopPopupAdapter implements GoogleMap.InfoWindowAdapter {
        private LayoutInflater inflater = null;
        private View infoContentsView = null;

        public CTABusStopPopupAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getInfoContents(Marker marker) {
            // The view is inflated once and reused. It is refilled from the given marker each time
            // a window opens.
            if (infoContentsView == null) {
                infoContentsView =  inflater.inflate(R.layout.pace_bus_map_snippet, null);
            }
            TextView title = infoContentsView.findViewById(R.id.title);
            title.setText(marker.getTitle());
            TextView snippet = infoContentsView.findViewById(R.id.snippet);
            snippet.setText(marker.getSnippet());
            return infoContentsView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame around the contents from
            // getInfoContents.
            return null;
        }
    }

    /**
     * Get marker icon for a specific color
     *
     * @param color Color of the marker
     * @return Marker icon (by hue color)
     */
    public BitmapDescriptor getMarkerIconColor(String color) {
        float[] hsv = new float[3];
        // Color.parseColor accepts forms like "#RRGGBB" and throws IllegalArgumentException on an
        // unknown string. Only the hue is kept, in 0..360, so "#FF0000" gives 0 and "#0000FF"
        // gives 240.
        Color.colorToHSV(Color.parseColor(color), hsv);

        // Return color
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /**
     * Load Pace stops into cluster manager & into DB
     *
     */
    private class StopLoadTask extends AsyncTask<String, Void, Void> {
        StopLoadTask() {
            super();
        }

        /**
         * On background, get Pace stop data from tracker in background thread
         *
         * @param params   Unused
         * @return Nothing, it's void
         */
        protected Void doInBackground(String... params) {
            // Get tracker
            PaceTracker tracker = new PaceTracker();

            // Get DB Handler
            PaceDatabaseHandler paceHelper = new PaceDatabaseHandler(PaceMapActivity.this);
            // On a first visit this read runs before the DB is filled and can be empty.
            stops = paceHelper.getPaceStops(routeId, directionId);

            // If the DB has no stops for this route, fill it with the latest stop data
            if (!paceHelper.hasStops(routeId)) {
                paceHelper.addPaceStops(tracker.getAllStopData(routeId));
            }

            // Get vehicles
            vehicles = tracker.getPaceVehicles(routeId);

            return null;
        }

        /**
         * After load in background, add items to cluster manager
         *
         * @param v Nothing, it's null
         */
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            markerList.clear();
            
            // loadStops queries the DB again, so stops added just above on a first visit are
            // shown. It also resets the stats text, which the next line then overwrites.
            loadStops();

            // Update stats
            routeStatsView.setText(stops.size() + " bus stops / " + vehicles.size() + " active buses");

            // Cancel progress dialog
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Load Pace vehicle locations and update their markers
     *
     */
    private class VehicleLoadTask extends AsyncTask<String, Void, Void> {
        VehicleLoadTask() {
            super();
        }

        /**
         * Show progress dialog during this task
         */
        @Override
        protected void onPreExecute() {
            // Always call super class for necessary
            // initialization/implementation.
            super.onPreExecute();

            // Create progress dialog
            progressDialog = new ProgressDialog(PaceMapActivity.this);
            progressDialog.setTitle("Loading Pace Bus locations for Route #" + routeNumber);
            progressDialog.setMessage("Contacting Pace to get latest bus data and route locations, please wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        /**
         * On background, get vehicle data from tracker in background thread
         *
         * @param params   Unused
         * @return Nothing, it's void
         */
        protected Void doInBackground(String... params) {
            // Get tracker
            PaceTracker tracker = new PaceTracker();

            // Get Pace vehicle data
            vehicles = tracker.getPaceVehicles(routeId);

            return null;
        }

        /**
         * After load in background, update markers
         *
         * @param v Nothing, it's null
         */
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // Keyed by property tag, so a vehicle listed twice is drawn once, from its last entry.
            HashMap<String, PaceVehicleResults> busMap = new HashMap<>();
            for (final PaceVehicleResults tmpBus : vehicles) {
                // Get bus number
                String busNumber = tmpBus.getPropertyTag();

                // Add bus to list
                busMap.put(busNumber, tmpBus);

                if (busNumber != null) {
                    busMap.put(busNumber, tmpBus);
                }
            }

            // View buses
            for (Map.Entry<String, PaceVehicleResults> tmpBus : busMap.entrySet()) {
                // Get latitude & longitude
                Double busLat = tmpBus.getValue().getLat();
                Double busLon = tmpBus.getValue().getLon();

                // Vehicles without a latitude get no marker; a non-null latitude is taken to mean
                // the longitude is set too.
                if (busLat != null) {
                    LatLng latLng = new LatLng(busLat, busLon);

                    // Get bus number & heading
                    String busNumber = tmpBus.getValue().getPropertyTag();
                    int heading = tmpBus.getValue().getHeading();

                    // Animate existing marker or create new marker
                    if (vehicleMarkerMap.containsKey(busNumber)) {
                        // Swap icon depending on direction & animate marker
                        vehicleMarkerMap.get(busNumber).setIcon(QuickTrackHelper.getBusIconDirection(heading));
                        MarkerAnimation.animateMarker(vehicleMarkerMap.get(busNumber), latLng, new LatLngInterpolator.Linear());
                    } else {
                        // Create new marker options
                        MarkerOptions options = new MarkerOptions();

                        // Contents for marker (visible upon click)
                        StringBuilder infoText = new StringBuilder();
                        infoText.append("Route: ").append(tmpBus.getValue().getRouteAbbr()).append(" - ").append(tmpBus.getValue().getRouteName());
                        infoText.append("\nBike Rack: ").append(tmpBus.getValue().hasBikeRack() ? "Yes" : "No");
                        infoText.append("\nWiFi Access: ").append(tmpBus.getValue().isWiFiAccess() ? "Yes" : "No");
                        infoText.append("\nWheel Chair Accessible: ").append(tmpBus.getValue().isWheelChairAccessible() ? "Yes" : "No");
                        infoText.append("\nWheel Chair Life: ").append(tmpBus.getValue().isWheelChairLift() ? "Yes" : "No");

                        // Setup marker options
                        options.position(latLng);
                        options.title("Bus #" + busNumber);
                        options.snippet(infoText.toString());

                        // Center the icon and pick it by heading
                        options.anchor(0.5f, 0.5f);
                        options.icon(QuickTrackHelper.getBusIconDirection(heading));

                        // Create new marker
                        Marker newMarker = map.addMarker(options);
                        markerList.add(newMarker);
                        vehicleMarkerMap.put(tmpBus.getValue().getPropertyTag(), newMarker);
                    }
                }
            }

            // Take off the markers of buses no longer in the feed
            QuickTrackHelper.removeMarkersNotIn(vehicleMarkerMap, busMap);

            // Update route stats
            routeStatsView.setText(stops.size() + " bus stops / " + vehicles.size() + " active buses");

            // Don't allow refresh for at least 30 seconds
            refreshAllowed = false;
            // The faded icon shows that refresh is locked.
            refreshMenuItem.setIcon(new IconDrawable(PaceMapActivity.this, FontAwesomeIcons.fa_refresh).colorRes(R.color.colorFadedText).sizePx(128));
            // Each load starts its own Timer, which clears the lock after 30000 ms (30 s),
            // matching the snackbar text.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the timer thread, so the menu icon is changed through
                    // runOnUiThread.
                    refreshAllowed = true;

                    // Run on UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Display refresh as enabled
                            refreshMenuItem.setIcon(new IconDrawable(PaceMapActivity.this, FontAwesomeIcons.fa_refresh).colorRes(R.color.colorBackgroundCTA).sizePx(128));
                        }
                    });
                }
            }, 30000);

            // Cancel progress dialog
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Background task to load route pattern into PolyLines on map
     *
     */
    private class RoutePatternTask extends AsyncTask<String, Void, Void> {
        private ArrayList<PaceBusPatternResults> patterns = new ArrayList<>();

        RoutePatternTask() {
            super();
        }

        /**
         * On background, get route pattern data from tracker in background thread
         *
         * @param params   Unused
         * @return Nothing, it's void
         */
        protected Void doInBackground(String... params) {
            // Get tracker
            PaceTracker tracker = new PaceTracker();

            // One pattern per list entry.
            patterns = tracker.getRoutePattern(routeId);

            return null;
        }

        /**
         * On finish, load route pattern into Polylines
         *
         */
        protected void onPostExecute(Void v) {
            // Plot points to draw polylines
            for (PaceBusPatternResults tmpPattern : patterns) {
                // Create polyline options
                PolylineOptions options = new PolylineOptions().width(10).color(ContextCompat.getColor(PaceMapActivity.this, R.color.colorAccent));
                // Each pattern becomes one polyline, with its points joined in list order.
                for (PaceBusPointResults tmpPoint : tmpPattern.getPaceBusPoints()) {
                    options.add(new LatLng(tmpPoint.getLat(), tmpPoint.getLon()));
                }
                // Add to map
                map.addPolyline(options);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Render Pace stops differently if they have time points or not
     *
     */
    private class StopRenderer extends DefaultClusterRenderer<PaceStopsResult> {
        public StopRenderer() {
            // Uses the map and clusterManager fields, so it can only be created after onMapReady
            // has set both.
            super(getApplicationContext(), map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(PaceStopsResult item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);

            // Set basic marker options
            markerOptions
                    .position(new LatLng(Double.valueOf(item.getLat()), Double.valueOf(item.getLon())))
                    .title("Pace Stop #" + item.getStopId())
                    .snippet(item.getStopName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));

            // Check if it's a time point stop,
            if (!item.getTimePointId().equals("0")) {
                // A time point id other than "0" marks a time point stop, drawn with the default
                // marker at hue 210 degrees instead of map_pin.
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210));
            }

            super.onBeforeClusterItemRendered(item, markerOptions);
        }
    }

    /**
     * Drag events (not handled)
     *
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
    }
    @Override
    public void onMarkerDrag(Marker marker) {
    }
    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    /**
     * Load stops of the route & direction from the DB into the cluster manager
     */
    private void loadStops() {
        // Get DB Handler
        PaceDatabaseHandler paceHelper = new PaceDatabaseHandler(this);
        stops = paceHelper.getPaceStops(routeId, directionId);

        // Add all stops to manager
        for (int i = 0; i < stops.size(); i++) {
            // The last stop whose id matches wins. With no match, the previous index is kept, 0 at
            // first, and the dialog preselects that item.
            if (stops.get(i).getStopId().equals(stopId)) {
                selectedStopIndex = i;
            }

            if (stops.get(i) != null) {
                clusterManager.addItem(stops.get(i));
            }
        }
        // The camera has settled by now, so the manager is asked to draw the stops itself
        clusterManager.cluster();

        // Update route stats
        routeStatsView.setText(stops.size() + " stops");
    }

    /**
     * Setup listener to select another stop in the route
     */
    private void setupChangeStopButton() {
        changeStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> stopStrings = new ArrayList<>();
                for (PaceStopsResult tmpStop : stops) {
                    stopStrings.add(tmpStop.getStopName());
                }
                // Items are in the same order as stops, so the dialog's "which" indexes stops
                // directly.
                final String[] stopArray = stopStrings.toArray(new String[stopStrings.size()]);

                // Build dialog
                new MaterialDialog.Builder(PaceMapActivity.this)
                        .title("Select Pace Stop")
                        .iconRes(R.drawable.ic_explore_black)
                        .items(stopArray)
                        .itemsCallbackSingleChoice(selectedStopIndex, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Get lat & lon
                                Double stopLat = Double.valueOf(stops.get(which).getLat());
                                Double stopLon = Double.valueOf(stops.get(which).getLon());
                                LatLng stopLatLng = new LatLng(stopLat, stopLon);
                                map.animateCamera(CameraUpdateFactory.newLatLng(stopLatLng));
                                stopNameView.setText(stops.get(which).getStopName());
                                stopIdView.setText("#" + stops.get(which).getStopId() + " / " + stops.get(which).getDirectionName());
                                return true;
                            }
                        })
                        .build()
                        .show();
            }
        });
    }

    /**
     * Move map camera to the passed stop coordinates and show the stop info
     */
    private void moveCameraToStop() {
        // Zoom 15 at 35 degrees tilt, applied at once without animation.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(stopLatLng).zoom(15).tilt(35).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Update text views
        stopNameView.setText(stopName);
        stopIdView.setText("#" + stopId + " / " + routeDirectionName);
    }
}
