/*
 * Shows one route's stops and live buses on a Google map. onCreate reads the route, direction,
 * selected stop and start position from the intent extras, wires the views and asks for the map
 * asynchronously. onMapReady then builds the cluster manager and starts three BackgroundTasks that
 * load stops, vehicles and route patterns, each applying its result to the map in onPostExecute.
 * The shared lists stops and vehicles and the map vehicleMarkers carry state from one refresh to
 * the next. googleMap and clusterManager must exist before any of those results arrive, which the
 * call order in onMapReady ensures. After each vehicle refresh a timer keeps the refresh menu item
 * disabled for 30 seconds, and static accessors expose the fields to other classes.
 */
package com.jalnetix.jalnetix.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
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
import com.garterix.cta.CTABusTracker;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.bus.stops.StopResults;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;
import com.jalnetix.jalnetix.helpers.MarkerAnimation;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.interfaces.LatLngInterpolator;
import com.jalnetix.jalnetix.misc.MapVehicleResults;
import com.jalnetix.jalnetix.misc.PatternPointResults;
import com.jalnetix.jalnetix.misc.PatternRouteResults;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BusMapActivity extends QuickTrackActivity implements
        OnMapReadyCallback,
        GoogleMap.OnMarkerDragListener {
    public TextView stopNameView;
    public TextView stopIdView;
    public TextView routeStatsView;
    /**
     * Built from the LAT and LON extras. It is the initial camera target and the position of the
     * draggable user marker.
     */
    public LatLng location;

    public MenuItem homeMenuItem;
    /**
     * Assigned in onCreateOptionsMenu. refreshVehicles recolors it to show whether a refresh is
     * currently allowed.
     */
    public MenuItem refreshMenuItem;

    /**
     * Created in onMapReady. Stops are added to it and it draws them as clustered markers.
     */
    public ClusterManager<StopResults> clusterManager;
    public GoogleMap googleMap;
    public Marker userMarker;

    /**
     * These hold "0" or an empty string until the extras overwrite them in onCreate. stopId
     * decides which stop the renderer highlights.
     */
    public String stopId = "0";
    public String routeNum = "0";
    public String directionId = "0";
    public String routeName = "";
    /**
     * Passed to the stop picker dialog as the pre-selected item.
     */
    public int selectedStopIndex;
    public Button changeStopButton;
    public ArrayList<StopResults> stops = new ArrayList<>();
    public ArrayList<Marker> markers = new ArrayList<>();
    public ArrayList<MapVehicleResults> vehicles = new ArrayList<>();
    /**
     * Keyed by vehicle ID, so a later refresh moves and re-icons a bus's existing marker instead
     * of adding a second one.
     */
    public HashMap<String, Marker> vehicleMarkers = new HashMap<>();
    public LinearLayout mapContainer;
    /**
     * Cleared after each vehicle refresh and set again 30 seconds later by a timer. The refresh
     * menu handler checks it.
     */
    public Boolean refreshEnabled = true;

    /**
     * Re-reads the route's stops from the database into stops and adds each one to the cluster
     * manager. cluster() then redraws the markers. refreshStops calls this after the database has
     * been filled, so the read sees freshly fetched stops.
     */
    public final void loadStops() {
        DatabaseHandler db = new DatabaseHandler(this);
        stops = db.getStops(routeNum, directionId, routeName);

        for (int i = 0; i < stops.size(); i++) {
            StopResults stop = stops.get(i);
            clusterManager.addItem(stop);
        }
        clusterManager.cluster();
    }

    /**
     * Jumps, without animation, to location at zoom 15 tilted 35 degrees. location must already be
     * set from the extras.
     */
    public final void focusOnLocation() {
        CameraPosition camera = new CameraPosition.Builder()
                .target(location)
                .zoom(15)
                .tilt(35)
                .build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
    }


    /**
     * Prefers stops cached in the database. Only when none are stored does it ask the tracker and
     * store the result, so later visits skip the network call. The stats line uses whatever
     * vehicles holds when this finishes.
     */
    public final void refreshStops() {
        new BackgroundTask(this) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {
                CTABusTracker tracker = new CTABusTracker(BusMapActivity.this);
                DatabaseHandler db = new DatabaseHandler(BusMapActivity.this);

                // use the database if possible
                stops = db.getStops(routeNum, directionId, routeName);

                if (stops.size() == 0) {
                    stops = tracker.getStops(routeNum, directionId, routeName);
                    db.addCtaBusStops(stops);
                }
            }

            @Override
            public void onPostExecute() {
                loadStops();
                routeStatsView.setText(stops.size() + " bus stops / " + vehicles.size() + " active buses");
            }
        }.execute();
    }

    /**
     * Fetches the route's vehicles, then creates or moves one marker per vehicle and starts the
     * 30-second refresh cool-down.
     */
    public final void refreshVehicles() {
        new BackgroundTask(this) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {
                CTABusTracker tracker = new CTABusTracker(BusMapActivity.this);
                vehicles.clear();
                vehicles = tracker.getVehicles(routeNum);
            }

            @Override
            public void onPostExecute() {

                // If the same ID appears twice, the later entry replaces the earlier one. Vehicles
                // with a null ID are dropped.
                HashMap<String, MapVehicleResults> vehicleHash = new HashMap<>(); // the vehicle ID is used for dedupe

                for (MapVehicleResults vehicle : vehicles) {
                    String vId = vehicle.getVehicleId();
                    if (vId != null) {
                        vehicleHash.put(vId, vehicle);
                    }
                }

                // for each bus, move its existing marker or add a new one to the map
                for (Map.Entry<String, MapVehicleResults> entry : vehicleHash.entrySet()) {
                    // A vehicle without a latitude is skipped, so if it already has a marker, that
                    // marker stays where it was.
                    if (vehicleHash.get(entry.getKey()).getLat() != null) {
                        Double lat = Double.parseDouble(vehicleHash.get(entry.getKey()).getLat());
                        Double lon = Double.parseDouble(vehicleHash.get(entry.getKey()).getLon());
                        LatLng latLon = new LatLng(lat, lon);
                        String vehicleId = vehicleHash.get(entry.getKey()).getVehicleId();

                        int heading = Integer.parseInt(vehicleHash.get(entry.getKey()).getHeading());

                        // A known bus gets a new heading icon and glides to its new position. An
                        // unknown bus gets a marker centered on its point with a title and
                        // destination.
                        if (vehicleMarkers.containsKey(vehicleId)) {
                            vehicleMarkers.get(vehicleId).setIcon(QuickTrackHelper.getBusIconDirection(heading));
                            MarkerAnimation.animateMarker(vehicleMarkers.get(vehicleId), latLon, new LatLngInterpolator.Linear());
                        } else {
                            if (vehicleHash.get(entry.getKey()).getLat() != null
                                    && vehicleHash.get(entry.getKey()).getLon() != null) {
                                MarkerOptions options = new MarkerOptions().position(latLon);
                                options.title("Route #" + vehicleHash.get(entry.getKey()).getRouteNum()
                                        + " (#" + vehicleId + ")");
                                options.snippet("to " + vehicleHash.get(entry.getKey()).getDest());
                                options.icon(QuickTrackHelper.getBusIconDirection(heading));
                                options.anchor(0.5f, 0.5f);
                                vehicleMarkers.put(vehicleId, googleMap.addMarker(options)); // put the markers into a map
                            }
                        }
                    }
                }
                routeStatsView.setText(stops.size() + " bus stops / " + vehicles.size() + " active buses");
                // The icon is faded to show that refresh is blocked until the timer fires.
                refreshEnabled = false;
                refreshMenuItem.setIcon(new IconDrawable(BusMapActivity.this, FontAwesomeIcons.fa_refresh)
                        .colorRes(R.color.colorFadedText).sizePx(128));

                Timer timer = new Timer();
                TimerTask enableRefreshTask = new TimerTask () {
                    @Override
                    public void run () {
                        refreshEnabled = true;

                        // The TimerTask runs on the Timer's own thread, so the menu icon change is
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                refreshMenuItem.setIcon(new IconDrawable(BusMapActivity.this, FontAwesomeIcons.fa_refresh)
                                        .colorRes(R.color.colorBackgroundCTA).sizePx(128));
                            }
                        });
                    }
                };
                timer.schedule(enableRefreshTask,30000l); // 30 seconds
            }
        }.execute();
    }

    /**
     * Fetches the route's pattern points and draws each pattern as a polyline, 10 px wide in the
     * accent color, joining its points in the order given.
     */
    public final void drawRoutes() {
        new BackgroundTask(this) {
            // Holds the fetched patterns between doInBackground and onPostExecute.
            ArrayList<PatternRouteResults> routes = new ArrayList<>();

            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {
                CTABusTracker tracker = new CTABusTracker(BusMapActivity.this);
                routes =  tracker.getPatternPoints(routeNum);

            }
            @Override
            public void onPostExecute() {
                for (PatternRouteResults route:routes) {
                    PolylineOptions polyline = new PolylineOptions().width(10).color(ContextCompat.getColor(BusMapActivity.this, R.color.colorAccent));

                    for (PatternPointResults point:route.getPoints()) {
                        polyline.add(new LatLng(Double.valueOf(point.getLat()), Double.valueOf(point.getLon())));
                    }

                    googleMap.addPolyline(polyline);
                }
            }
        }.execute();
    }

    /**
     * Starts the stop and vehicle loads as separate tasks. Their completion order is not fixed by
     * this call order.
     */
    public final void refreshAll() {
        refreshStops();
        refreshVehicles();
    }

    /**
     * Keeps only the hue of a color string for a default marker. Example: "#FF0000" gives hue 0, a
     * red pin. Color.parseColor throws IllegalArgumentException for strings it cannot parse.
     */
    public BitmapDescriptor getMarkerIconColor(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_cta_bus);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        mapContainer = findViewById(R.id.map_container);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String lat = b.getString("LAT");
            String lon = b.getString("LON");

            // LAT and LON arrive as strings and are parsed here.
            location = new LatLng(Double.valueOf(lat), Double.valueOf(lon));

            // these are used to draw routes
            routeNum = b.getString("ROUTE_NUM");
            routeName = b.getString("ROUTE_NAME");
            directionId = b.getString("DIRECTION_ID");
            stopId = b.getString("STOP_ID");
        }

        // A comma-separated route list is shown as several numbers. Example: routeNum "8,9" with
        // direction "X" gives the title "#8, #9 - X".
        if (routeNum.contains(",")) {
            setTitle("#" + routeNum.replace(",", ", #") + " - " + directionId);
        } else {
            setTitle("#" + routeNum + " - " + directionId);
        }

        stopIdView = findViewById(R.id.map_bus_stop_id);
        stopNameView = findViewById(R.id.map_bus_stop_name);
        routeStatsView = findViewById(R.id.map_bus_route_stats);
        changeStopButton = findViewById(R.id.map_bus_change_stop);

        // The picker reads stops when it is clicked, not now, so it sees stops loaded after the
        // map is ready.
        setupStopPicker();

        // obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The rest of the setup continues in onMapReady once the map is available.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_cta_bus, menu);

        homeMenuItem = menu.findItem(R.id.action_map_cta_bus_home);
        homeMenuItem.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_home)
                .colorRes(R.color.colorBackgroundCTA).sizePx(128));

        refreshMenuItem = menu.findItem(R.id.action_map_cta_bus_refresh);
        // Both icons are FontAwesome glyphs drawn at 128 px. The refresh icon's color is switched
        // later to show whether a refresh is allowed.
        refreshMenuItem.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_refresh)
                .colorRes(R.color.colorBackgroundCTA).sizePx(128));

        return true;
    }


    /**
     * Sets up the map once available: styling, info windows, the draggable user marker,
     * stop clustering, vehicles and route polylines.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        if (QuickTrackHelper.isNightMode(this)) {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_dark));
        }

        googleMap.setInfoWindowAdapter(new CTABusStopPopupAdapter(getLayoutInflater()));

        // All three drag callbacks below are empty, so dragging the user marker only moves it.
        googleMap.setOnMarkerDragListener(this);

        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        userMarker = googleMap.addMarker(new MarkerOptions()
                .position(location)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pegman))
                .draggable(true));

        // The stop ID is taken as everything after the first '#' in the title. Example: "CTA Stop
        // #1234" gives "1234". Returning true consumes the click, so the info window is opened
        // explicitly here.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                DatabaseHandler db = new DatabaseHandler(BusMapActivity.this);

                // split the stopId out
                String fullTitle = marker.getTitle();

                if (fullTitle != null && fullTitle.length() > 0) {
                    String stopId = fullTitle.substring(fullTitle.indexOf('#') + 1);
                    marker.showInfoWindow();

                    stopNameView.setText(marker.getSnippet());
                    stopIdView.setText("#" + stopId + " / " + directionId);
                }
                return true;
            }
        });

        focusOnLocation();

        // This must come before StopClusterRenderer is built, because that constructor reads the
        // clusterManager field.
        clusterManager = new ClusterManager<StopResults>(this, googleMap);

        clusterManager.setRenderer(new StopClusterRenderer());

        // Point the map's camera idle listener at the cluster manager.
        googleMap.setOnCameraIdleListener(clusterManager);

        // Runs last because the tasks' results use clusterManager and googleMap, which are set
        // above.
        refreshAll();
        initRoutes();
    }

    /**
     * Home does nothing here. Refresh reloads only vehicles and is refused with a snackbar during
     * the cool-down. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_map_cta_bus_home:
                break;
            case R.id.action_map_cta_bus_refresh:
                if (refreshEnabled) {
                    refreshVehicles();
                } else {
                    Snackbar.make(mapContainer, "Please wait 30 seconds between refresh attempts", Snackbar.LENGTH_SHORT)
                            .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                            .show();
                }
                break;
            default:
        }
        return true;
    }

    public final void initRoutes() {
        drawRoutes();
    }

    /**
     * Builds the dialog list from stops when the button is clicked, in the same order as stops, so
     * the chosen index `which` points straight into stops. Choosing a stop pans the camera to it
     * and updates the two stop labels.
     */
    public final void setupStopPicker () {
        changeStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> stopNames = new ArrayList<String>();

                for (StopResults stop: stops) {
                    stopNames.add(stop.getStopName());
                }

                String[] stopArray = stopNames.toArray(new String[stopNames.size()]);

                new MaterialDialog.Builder(BusMapActivity.this)
                        .title("Select Bus Stop")
                        .iconRes(R.drawable.ic_explore_black)
                        .items(stopArray)
                        .itemsCallbackSingleChoice(selectedStopIndex, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                Double stopLat = Double.valueOf(stops.get(which).getLat());
                                Double stopLon = Double.valueOf(stops.get(which).getLon());
                                googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(stopLat, stopLon)));

                                stopNameView.setText(stops.get(which).getStopName());
                                stopIdView.setText("#" + stops.get(which).getStopId() + " / " + stops.get(which).getRouteDir());

                                // Returning true lets the dialog accept the choice.
                                return true; // allow selection
                            }
                        })
                        .build()
                        .show();
            }
        });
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
     * Wraps the base context so layout inflation goes through ViewPump's interceptors.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returning null from getInfoWindow keeps the default window frame, and getInfoContents
     * supplies the body. One view is inflated once and reused for every marker, with its title and
     * snippet text replaced each time.
     */
    public static class CTABusStopPopupAdapter implements GoogleMap.InfoWindowAdapter {
        public LayoutInflater inflater = null;
        public View infoView = null;

        public CTABusStopPopupAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getInfoContents(Marker marker) {
            if (infoView == null) {
                infoView = inflater.inflate(R.layout.cta_bus_map_snippet, null);
            }
            TextView title = infoView.findViewById(R.id.title);
            title.setText(marker.getTitle());

            TextView snippet = infoView.findViewById(R.id.snippet);
            snippet.setText(marker.getSnippet());

            return infoView;
        }
    }

    /**
     * An inner class because it reads googleMap, clusterManager, stopId and the stop labels of the
     * enclosing activity.
     */
    public class StopClusterRenderer extends DefaultClusterRenderer<StopResults> {
        public StopClusterRenderer() {
            super(getApplicationContext(), googleMap, clusterManager);
        }

        @Override
        public void onBeforeClusterItemRendered(StopResults item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);
            LatLng stopLatLon = new LatLng(Double.valueOf(item.getLat()), Double.valueOf(item.getLon()));

            markerOptions.position(stopLatLon)
                    .title("CTA Stop #" + item.getStopId())
                    .snippet(item.getStopName());

            // the selected stop gets a red default marker, all others the map pin
            if (item.getStopId().equals(stopId)) {
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
                stopNameView.setText(item.getStopName());
                stopIdView.setText("#" + item.getStopId() + " / " + item.getRouteDir());
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
            }

            super.onBeforeClusterItemRendered(item, markerOptions);
        }
    }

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
     * These static helpers read or replace the fields of a given activity instance. The setters
     * return the newly stored value.
     */
    public static ArrayList getStops(BusMapActivity busMapActivity) {
        return busMapActivity.stops;
    }

    public static ArrayList setStops(BusMapActivity busMapActivity, ArrayList stops) {
        busMapActivity.stops = stops;
        return busMapActivity.stops;
    }

    public static int getSelectedStopIndex(BusMapActivity busMapActivity) {
        return busMapActivity.selectedStopIndex;
    }

    public static ArrayList getVehicles(BusMapActivity busMapActivity) {
        return busMapActivity.vehicles;
    }

    public static ArrayList setVehicles(BusMapActivity busMapActivity, ArrayList vehicles) {
        busMapActivity.vehicles = vehicles;
        return busMapActivity.vehicles;
    }

    public static String getRouteNum(BusMapActivity busMapActivity) {
        return busMapActivity.routeNum;
    }

    public static ClusterManager getClusterManager(BusMapActivity busMapActivity) {
        return busMapActivity.clusterManager;
    }

    public static GoogleMap getMap(BusMapActivity busMapActivity) {
        return busMapActivity.googleMap;
    }

    public static String getStopId(BusMapActivity busMapActivity) {
        return busMapActivity.stopId;
    }

    public static TextView getStopNameView(BusMapActivity busMapActivity) {
        return busMapActivity.stopNameView;
    }

    public static TextView getStopIdView(BusMapActivity busMapActivity) {
        return busMapActivity.stopIdView;
    }

    public static String getDirectionId(BusMapActivity busMapActivity) {
        return busMapActivity.directionId;
    }

    public static HashMap getVehicleMarkers(BusMapActivity busMapActivity) {
        return busMapActivity.vehicleMarkers;
    }

    public static TextView getRouteStatsView(BusMapActivity busMapActivity) {
        return busMapActivity.routeStatsView;
    }

    public static Boolean setRefreshEnabled(BusMapActivity busMapActivity, Boolean refreshEnabled) {
        busMapActivity.refreshEnabled = refreshEnabled;
        return busMapActivity.refreshEnabled;
    }

    public static MenuItem getRefreshMenuItem(BusMapActivity busMapActivity) {
        return busMapActivity.refreshMenuItem;
    }

    /**
     * Re-runs loadStops, which re-reads the database and adds the stops to the cluster manager
     * again.
     */
    public static void reloadStops(BusMapActivity busMapActivity) {
        busMapActivity.loadStops();
    }

    public static String getRouteName(BusMapActivity busMapActivity) {
        return busMapActivity.routeName;
    }
}
