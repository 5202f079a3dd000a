/*
 * Shows one Metra line on a Google map: its route polyline, its stations as clustered markers, and
 * live train markers refreshed on demand. onCreate reads the intent extras and picks a default
 * camera target; onMapReady wires the listeners, then loadMapData draws the route, adds stations
 * and starts the first train refresh, and updateMapView places the camera. When the trip id exists
 * in the database, only that trip's stations are shown, each with a departure time; otherwise the
 * whole line is. Train markers are keyed by vehicle label, so a returning train is animated rather
 * than added again.
 */
package com.jalnetix.jalnetix.maps;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.garterix.metra.MetraTracker;
import com.jalnetix.jalnetix.interfaces.LatLngInterpolator;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.MetraDatabaseHandler2;
import com.jalnetix.jalnetix.database.MetraLineCoordsDatabaseHandler;
import com.jalnetix.jalnetix.database.MetraStationCoordsDatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;
import com.jalnetix.jalnetix.helpers.MarkerAnimation;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.metra.MetraPositionsResult;
import com.jalnetix.jalnetix.metra.MetraScheduleAdapter;
import com.jalnetix.jalnetix.metra.MetraScheduleResults;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MetraMapActivity extends QuickTrackActivity implements OnMapReadyCallback
{

    /**
     * Assigned only in onMapReady; loadMapData, the click handlers and the cluster renderer all
     * use it, so they depend on the map having been delivered first.
     */
    private GoogleMap googleMap;
    /**
     * Holds station markers only; train markers are added straight to the map, so clustering never
     * groups trains.
     */
    private ClusterManager<MetraStationLocationResults> clusterManager;
    private String lineId;
    private String trainNum;
    private String metraStations;
    private String tripId;
    private String departId;
    private String arriveId;
    private String departName;
    private String arriveName;
    /**
     * Station ids of the chosen trip between the departure and arrival ids; the cluster renderer
     * checks membership in it whenever tripId is non-empty.
     */
    private ArrayList<String> stationIds;
    /**
     * Every station on the line with its coordinates; loaded in whole-line mode and again each
     * time the change-station dialog opens, so the dialog's indexes line up with it.
     */
    private ArrayList<MetraStationLocationResults> stationLocations;
    private LatLng defaultLatLng;
    private LatLngBounds mapBounds;

    // UI Elements
    private TextView stationIdView;
    private TextView stationNameView;
    private TextView stopStatsView;
    private TextView stationStatsView;
    private TextView trainStatsView;
    private CheckBox trainVisibilityCheckBox;
    private Button changeStationButton;
    private FloatingActionButton refreshFab;
    /**
     * True when the intent carries a train position; the camera then centres on that position and
     * the fit-to-stations animation is skipped.
     */
    private boolean trainPositionMode;
    private String trainLat;
    private String trainLon;
    /**
     * Latest raw feed result, replaced wholesale by each background fetch before onPostExecute
     * reads it.
     */
    private ArrayList<MetraPositionsResult> trainPositions = new ArrayList<>();
    /**
     * Trains on this line from the latest refresh, keyed by vehicle label; rebuilt on every
     * refresh and used both for the train count and to decide which markers are kept.
     */
    private HashMap<String, MetraPositionsResult> trainPositionsByLabel = new HashMap<>();
    /**
     * One marker per vehicle label, kept across refreshes so a known train is moved rather than
     * drawn twice.
     */
    private HashMap<String, Marker> trainMarkers = new HashMap<>();
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Vehicle label to trip id, filled during each refresh.
     */
    private HashMap<String, String> trainTripIds = new HashMap<>();


    /**
     * Reads the launch extras and wires the header views, the train checkbox and the refresh
     * button, then requests the map asynchronously; everything that needs the map waits for
     * onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_metra);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        stationIdView = findViewById(R.id.map_metra_station_id);
        stationNameView = findViewById(R.id.map_metra_station_name);
        stopStatsView = findViewById(R.id.map_metra_stats);
        changeStationButton = findViewById(R.id.map_metra_change_station);
        stationStatsView = findViewById(R.id.map_metra_station_stats);
        trainStatsView = findViewById(R.id.map_metra_train_stats);
        trainVisibilityCheckBox = findViewById(R.id.metra_map_train_visibility);
        // The checkbox shows or hides every current train marker at once; station markers are
        // unaffected.
        trainVisibilityCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setTrainMarkersVisible(isChecked);
            }
        });

        refreshFab = findViewById(R.id.fabRefresh);
                // The FAB appears 300 ms after creation but starts disabled; it becomes usable
                // only when the 30 second timer started by the first refresh fires.
                new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // Show the FAB
                refreshFab.show(true);
                refreshFab.setEnabled(false);
                refreshFab.setShowAnimation(
                        AnimationUtils.loadAnimation(MetraMapActivity.this, R.anim.scale_up));
                refreshFab.setHideAnimation(
                        AnimationUtils.loadAnimation(MetraMapActivity.this, R.anim.scale_down));
            }
        }, 300);

        refreshFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleTrainRefresh();
            }
        });

        // Each key falls back to an empty string, so the length checks below see "" rather than
        // null when a key is missing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lineId = bundle.getString("LINE_ID", "");
            trainNum = bundle.getString("TRAIN_NUM", "");
            metraStations = bundle.getString("METRA_STATIONS", "");
            tripId = bundle.getString("TRIP_ID", "");
            departId = bundle.getString("DEPART_ID", "");
            arriveId = bundle.getString("ARRIVE_ID", "");
            departName = bundle.getString("DEPART_NAME", "");
            arriveName = bundle.getString("ARRIVE_NAME", "");
            trainPositionMode = bundle.getBoolean("TRAIN_POSITION", false);
            // Train coordinates are read only in train-position mode; otherwise trainLat and
            // trainLon stay null and updateMapView never parses them.
            if (trainPositionMode) {
                trainLat = bundle.getString("TRAIN_LAT", "");
                trainLon = bundle.getString("TRAIN_LON", "");
            }

            // If a departure station was provided, center map there;
            // otherwise, center it on the line's home station.
            MetraDatabaseHandler2 md2 = new MetraDatabaseHandler2(this);
            // The database returns "lat,lon", e.g. "41.88,-87.64" splits into LatLng(41.88,
            // -87.64). An empty departId means the line's home station is used as the default
            // target instead.
            if (departId.length() > 0) {
                String[] latLon = md2.getStationLatLon(departId).split(",");
                defaultLatLng = new LatLng(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
            } else {
                String[] latLon = md2.getHomeStation(lineId).split(",");
                defaultLatLng = new LatLng(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
            }

            if (tripId.length() > 0) {
                stationIds = md2.getStationIds(tripId, departId, arriveId);
                int stationCount = stationIds.size();
                // The stop count is one less than the station count, e.g. 5 station ids give "4
                // stops / " plus the trip id; loadMapData recomputes these figures once the map is
                // ready.
                stopStatsView.setText((stationCount - 1) + " stops / " + tripId);
            } else {
                // Without a trip, the header shows how many stations the whole line has.
                MetraStationCoordsDatabaseHandler mdbh = new MetraStationCoordsDatabaseHandler(this);
                stationLocations = mdbh.getMetraStationsLatLon(lineId);
                stationStatsView.setText(stationLocations.size() + " stations");
            }

            setupChangeStationButton();
        }

        // loadMapData sets this same title again once the map is ready.
        setTitle("Metra " + lineId + " Map");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later through onMapReady on this activity.
        mapFragment.getMapAsync(this);
    }

    /**
     * Setup functionality for user to change stations on their own displayed map.
     */
    private void setupChangeStationButton() {
        // Stations are reloaded on every tap and their names built in the same order, so the index
        // the dialog returns selects the matching entry in stationLocations; this also overwrites
        // any list loadMapData stored.
        changeStationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Load station locations for the Metra route
                MetraStationCoordsDatabaseHandler mdbh = new MetraStationCoordsDatabaseHandler(MetraMapActivity.this);
                stationLocations = mdbh.getMetraStationsLatLon(lineId);
                ArrayList<String> stationNames = new ArrayList<>();
                for (MetraStationLocationResults mslr : stationLocations) {
                    stationNames.add(mslr.getStationName());
                }
                String[] stationsArray = stationNames.toArray(new String[stationNames.size()]);
                new MaterialDialog.Builder(MetraMapActivity.this)
                        .title("Select Metra Stop")
                        .iconRes(R.drawable.ic_explore_black)
                        .items(stationsArray)
                        .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                Double newLat = stationLocations.get(which).getLat();
                                Double newLon = stationLocations.get(which).getLon();
                                CameraUpdate center =
                                        CameraUpdateFactory.newLatLng(new LatLng(newLat, newLon));
                                googleMap.animateCamera(center);

                                stationNameView.setText(lineId);
                                stationIdView.setText(stationLocations.get(which).getStationName());
                                return true;
                            }
                        })
                        .build()
                        .show();
            }
        });
    }

    /**
     * Disables the refresh FAB, re-enables it after 30 seconds and
     * refreshes the train positions.
     */
    private void scheduleTrainRefresh() {
        // Each call makes its own Timer whose single task re-enables the FAB on the UI thread 30 s
        // later; the disable and refresh below run at once, so the button stays disabled until
        // that task fires.
        Timer trainRefreshTimer = new Timer();
        trainRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshFab.show(true);
                            refreshFab.setEnabled(true);
                        }
                    });
                } catch (IllegalStateException ise) {
                    // A failure to post to the UI thread is only logged, leaving the FAB disabled.
                    Log.d("metra train refresh", ise.getMessage());
                }
            }
        }, 30000);
        refreshFab.setEnabled(false);
        refreshTrainMarkers();
    }

    /**
     * Runs a background task to reload the map with the latest train vehicle
     * position information.
     */
    private void refreshTrainMarkers() {
        // The spinner started in onPreExecute is cleared at the end of onPostExecute, after
        // markers and counts have been reconciled with the fetched positions.
        new BackgroundTask(this) {
            @Override
            public void doInBackground() {
                MetraTracker tracker = new MetraTracker(MetraMapActivity.this);
                // Only positions for lineId are requested, but onPostExecute still filters by
                // route.
                trainPositions = tracker.getTrainPositions(lineId);
            }

            @Override
            public void onPostExecute() {
                // Build up list of trains converting to hashmap for easy lookup
                HashMap<String, MetraPositionsResult> trainSet = new HashMap<>();
                // Keying by vehicle label collapses duplicate reports: if the feed lists a label
                // twice, the later entry wins.
                for (MetraPositionsResult mpr : trainPositions) {
                    trainSet.put(mpr.getVehicleLabel(), mpr);
                }

                // Clear the previous train positions
                trainPositionsByLabel.clear();

                MetraDatabaseHandler2 md2 = new MetraDatabaseHandler2(MetraMapActivity.this);
                for (Map.Entry<String, MetraPositionsResult> entry : trainSet.entrySet()) {
                    // Only trains whose trip route equals lineId, ignoring case, are drawn or
                    // counted; other entries in the feed are skipped.
                    if (entry.getValue().getTripRouteId().equalsIgnoreCase(lineId)) {
                        // This train is on the intended route; look to see if we already
                        // have a marker for this train.
                        if (trainMarkers.containsKey(entry.getValue().getVehicleLabel())) {
                            // Animate this marker to its new position
                            LatLng newLatLng = new LatLng(
                                    Double.valueOf(entry.getValue().getPositionLat()),
                                    Double.valueOf(entry.getValue().getPositionLon()));
                            // An existing marker slides linearly to the new coordinates; its icon,
                            // title and snippet stay as first set.
                            Marker tmarker = trainMarkers.get(entry.getValue().getVehicleLabel());
                            MarkerAnimation.animateMarker(tmarker, newLatLng, new LatLngInterpolator.Linear());
                        } else {
                            // This is a train we haven't marked yet; create a new marker for it.
                            MarkerOptions markerOptions = new MarkerOptions();
                            // The title is "Train " plus the vehicle label and the snippet is the
                            // bare trip id; the marker click and info-window handlers later parse
                            // exactly this format.
                            markerOptions.position(new LatLng(
                                    Double.valueOf(entry.getValue().getPositionLat()),
                                    Double.valueOf(entry.getValue().getPositionLon())))
                                    .title("Train " + entry.getValue().getVehicleLabel())
                                    .snippet(entry.getValue().getTripId());
                            // Set train icon depending on inbound or outbound status
                            String headSign = md2.getTripHeadsign(entry.getValue().getTripId());
                            // A headsign containing any of these three terms picks the
                            // toward-the-city icon; any other headsign gets the other icon.
                            if (headSign.contains("OTC") || headSign.contains("Union") || headSign.contains("Millennium")) {
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.metra_map_to_chi_icon));
                            } else {
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.metra_map_from_chi_icon));
                            }
                            // The new marker is stored by vehicle label so the next refresh
                            // animates it instead of adding another.
                            Marker marker = googleMap.addMarker(markerOptions);
                            trainMarkers.put(entry.getValue().getVehicleLabel(), marker);
                        }
                        // Recording the train here, for both moved and new markers, is what keeps
                        // its marker through the removal step below, which compares trainMarkers
                        // against this map.
                        trainPositionsByLabel.put(entry.getValue().getVehicleLabel(), entry.getValue());
                        trainTripIds.put(entry.getValue().getVehicleLabel(), entry.getValue().getTripId());
                    }
                }
                // Remove the markers of trains gone from the feed (their run has ended)
                QuickTrackHelper.removeMarkersNotIn(trainMarkers, trainPositionsByLabel);

                // Display total count of trains on map
                trainStatsView.setText(trainPositionsByLabel.size() + " active trains");

                // Done refreshing trains; stop the refresh indicator on the fab
                refreshFab.setShowProgressBackground(false);
                refreshFab.setIndeterminate(false);
            }

            @Override
            public void onPreExecute() {
                // Show a train refresh indicator
                refreshFab.setShowProgressBackground(true);
                refreshFab.setIndeterminate(true);
            }
        }.execute();
    }

    /**
     * Sets visibility on all train map markers.
     * @param setVisible Set to true to set all markers to visible, or false to set them to not visible.
     */
    private void setTrainMarkersVisible(boolean setVisible) {
        // Covers only the markers present at the time of the call.
        for(Map.Entry<String, Marker> entry : trainMarkers.entrySet()) {
            entry.getValue().setVisible(setVisible);
        }
    }

    /**
     * Sets up the map listeners, then loads the stations and positions the camera.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (QuickTrackHelper.isNightMode(this)) {
            MapStyleOptions styleOptions = MapStyleOptions.loadRawResourceStyle(this, R.raw.map_dark);
            googleMap.setMapStyle(styleOptions);
        }
        googleMap.setInfoWindowAdapter(new MetraStationPopupAdapter(getLayoutInflater()));
        // StationClusterRenderer passes googleMap and clusterManager to its base class in its
        // constructor, so both must be assigned before the renderer is created.
        clusterManager = new ClusterManager<>(this, googleMap);
        clusterManager.setRenderer(new StationClusterRenderer());

        // The cluster manager re-clusters stations each time the camera stops moving.
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {
                String[] dialogItems = {"Get Directions"};
                // Train markers are recognised by "Train" in their title and get a second option
                // for the schedule.
                if (marker.getTitle().contains("Train")) {
                    dialogItems = new String[]{"Get Directions", "Show Train Schedule"};
                }
                new MaterialDialog.Builder(MetraMapActivity.this)
                        .icon(new IconDrawable(MetraMapActivity.this, FontAwesomeIcons.fa_info_circle)
                                .colorRes(R.color.green_line)
                                .sizePx(64))
                        .title(marker.getTitle())
                        .items(dialogItems)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Index 0 asks the external maps app for directions to the
                                // marker's position and does nothing if that app is not installed;
                                // index 1 exists only for train markers.
                                switch (which) {
                                    case 0:
                                        // The user selected "Get Directions"
                                        if (QuickTrackHelper.isGoogleMapsInstalled(MetraMapActivity.this)) {
                                            String lat = Double.toString(marker.getPosition().latitude);
                                            String lon = Double.toString(marker.getPosition().longitude);

                                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                    Uri.parse("http://maps.google.com/maps?f=d&daddr=" + lat + "," + lon));
                                            intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                                            startActivity(intent);
                                        }
                                        break;
                                    case 1:
                                        // The user selected "Show Train Schedule"
                                        String snippet = marker.getSnippet();
                                        // Dropping the six characters of "Train " leaves the
                                        // vehicle label, e.g. "Train 512" gives "512".
                                        String trainNum = marker.getTitle().substring(6);
                                        // The trip id is taken from inside the parentheses of the
                                        // snippet rewritten by the marker click handler, e.g. "to
                                        // X\n(T1)" gives "T1".
                                        String trip = snippet.substring(snippet.indexOf("(")+1, snippet.length()-1);
                                        showSchedule(trip, trainNum);
                                        break;
                                }
                                return true;
                            }
                        })
                        .show();
            }
        });
        // Returning true consumes every click, so the map's default centring and info window are
        // replaced by this handler; a marker with a null or empty snippet therefore does nothing.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                MetraDatabaseHandler2 md2 = new MetraDatabaseHandler2(MetraMapActivity.this);
                String title = marker.getTitle();
                String snippet = marker.getSnippet();
                if (snippet != null && snippet.length() > 0) {
                    // Trip-mode station snippets look like "Departs @ 7:15 AM (ABC)": the text
                    // after "(" is "ABC)", and dropping its last character leaves the station id
                    // "ABC", whose coordinates centre the camera.
                    if (snippet.contains("Departs")) {
                        // Look up the station's location in the database
                        String stationId = snippet.substring(snippet.indexOf("(")+1);
                        stationId = stationId.substring(0, stationId.length()-1);
                        String[] latLon = md2.getStationLatLon(stationId).split(",");
                        CameraUpdate center =
                                CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
                        googleMap.animateCamera(center);
                    } else if (title.contains("Train")) {
                        // A train snippet starts as the bare trip id; the first click rewrites it
                        // as "to <headsign>" over "(<tripId>)", and the "to " check keeps later
                        // clicks from wrapping it again.
                        if (!snippet.contains("to ")) {
                            String headSign = md2.getTripHeadsign(snippet);
                            marker.setSnippet("to " + headSign + "\n(" + snippet + ")");
                        } // else keep the info snippet unchanged
                    } else {
                        // Whole-line station snippets are the bare station id, so it is looked up
                        // directly.
                        String[] latLon = md2.getStationLatLon(snippet).split(",");
                        CameraUpdate center =
                                CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
                        googleMap.animateCamera(center);
                    }
                    // Every marker with a snippet shows its info window and puts the line id and
                    // the marker title in the header.
                    marker.showInfoWindow();
                    stationNameView.setText(lineId);
                    stationIdView.setText(title);
                }
                return true;
            }
        });

        // loadMapData runs first and registers the fit-to-stations animation for when tiles finish
        // loading, while updateMapView moves the camera immediately, so the close-up is shown
        // before the fit.
        loadMapData();
        updateMapView();
    }

    /**
     * Loads the stations and their latitude and longitude from our local
     * database and adds them to the map, then starts a train refresh.
     */
    private void loadMapData() {
        // Draws the route polyline before any station marker is added.
        String route = lineId;
        setTitle("Metra " + route + " Map");
        // Show the route on the map
        drawRoute(route);

        MetraStationCoordsDatabaseHandler mdbh = new MetraStationCoordsDatabaseHandler(this);
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        MetraDatabaseHandler2 md2 = new MetraDatabaseHandler2(MetraMapActivity.this);

        // stationIds starts empty and is filled only for a known trip; an unknown trip id is
        // blanked so the code below and the cluster renderer, which both branch on tripId, treat
        // the map as whole-line.
        stationIds = new ArrayList<>();
        // Make sure we have established a valid tripId before calling into our database.
        if (!md2.doesTripIdExist(tripId)) {
            tripId = "";
        }

        if (tripId.length() > 0) {
            stationIds = md2.getStationIds(tripId, departId, arriveId);
        } else {
            stationLocations = mdbh.getMetraStationsLatLon(lineId);
        }

        // Counts the stations actually placed; in trip mode this can be lower than
        // stationIds.size() when an id has no row in the coordinates table.
        int stationsSet = 0;

        MetraTracker tracker = new MetraTracker(this);
        // Stations come in the order the coordinates table returns them; in trip mode each one in
        // stationIds gets its converted departure time before being added, because the renderer
        // builds its snippet from that time.
        for (MetraStationLocationResults stationLatLng : mdbh.getMetraStationsLatLon(route)) {
            if (tripId.length() > 0) {
                if (stationIds.contains(stationLatLng.getStationId())) {
                    stationLatLng.setDepartureTime(tracker.convertMetraTime(md2.getDepartureTime(tripId, stationLatLng.getStationId())));
                    boundsBuilder.include(stationLatLng.getPosition());
                    stationsSet++;
                    clusterManager.addItem(stationLatLng);
                }
            } else {
                boundsBuilder.include(stationLatLng.getPosition());
                stationsSet++;
                clusterManager.addItem(stationLatLng);
            }
        }

        // Let's indicate a count for the # of stations being shown to the user
        if (tripId.length() > 0) {
            // If the user selected a trip, show the # of stops only
            stationsSet = stationsSet - 1;
            // Stops are placed stations minus one, e.g. 6 placed stations show "5 stops"; the
            // stations figure here comes from stationIds, not from the placed count.
            stopStatsView.setText(stationsSet + " stops / " + tripId);
            stationStatsView.setText(stationIds.size() + " stations");
        } else {
            // This route didn't specify a trip ID, so just show the total
            // count of stations.
            stationStatsView.setText(stationLocations.size() + " stations");
        }

        // Unless a train position was given, fit the camera to the stations once the map is loaded.
        if (!trainPositionMode) {
            // LatLngBounds.Builder.build() needs at least one included point, so this relies on at
            // least one station having been placed. The update pads the bounds by 35 pixels and
            // runs only once the tiles have loaded.
            mapBounds = boundsBuilder.build();

            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(mapBounds, 35);

            googleMap.getUiSettings().setMapToolbarEnabled(true);
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    googleMap.animateCamera(cu);
                }
            });
        }

        // Check in on any train vehicle position data
        scheduleTrainRefresh();
    }

    /**
     * Moves the camera to the given train position or to the default station
     * and fills in the header text.
     */
    private void updateMapView() {
        // Both branches jump, without animation, to zoom 15 with a 70 degree tilt; train mode
        // parses the extras' strings, so TRAIN_LAT and TRAIN_LON must be valid numbers.
        if (trainPositionMode) {
            CameraPosition trainPos = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(trainLat), Double.parseDouble(trainLon))) // Current Place
                    .zoom(15)           // Zoom
                    .tilt(70)           // Tilt of 70 degrees
                    .build();           // Creates a CameraPosition from the builder
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(trainPos));

            stationNameView.setText("Train " + trainNum);
        } else {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(defaultLatLng)      // Current Place
                    .zoom(15)                   // Zoom
                    .tilt(70)                   // Tilt of 70 degrees
                    .build();                   // Creates a CameraPosition from the builder
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            stationNameView.setText(lineId);
        }

        // An empty departName means no trip range was chosen, so a generic label replaces the "A
        // to B" text.
        if (departName.length() > 0) {
            stationIdView.setText(departName + " to " + arriveName);
        } else {
            stationIdView.setText("Station / Route Map");
        }
    }

    /**
     * Inner rather than static because it reads the activity's googleMap, clusterManager, tripId
     * and stationIds.
     */
    public class StationClusterRenderer extends DefaultClusterRenderer<MetraStationLocationResults> {
        public StationClusterRenderer() {
            super(getApplicationContext(), googleMap, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(MetraStationLocationResults item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);
            // In trip mode a station outside stationIds keeps the default options, although
            // loadMapData adds only stations inside it; the "Departs @ time (id)" snippet is what
            // the marker click handler parses.
            if (tripId.length() > 0) {
                if (stationIds.contains(item.getStationId())) {
                    markerOptions.position(new LatLng(item.getLat(), item.getLon()))
                            .title(item.getStationName())
                            .snippet("Departs @ " + item.getDepartureTime() + " (" + item.getStationId() + ")").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
                }

            } else {
                // Whole-line snippets carry only the station id.
                markerOptions.position(new LatLng(item.getLat(), item.getLon()))
                        .title(item.getStationName())
                        .snippet(item.getStationId()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
            }

            super.onBeforeClusterItemRendered(item, markerOptions);
        }
    }

    /**
     * Returning null from getInfoWindow makes the map draw its default frame around the view from
     * getInfoContents. That view is inflated once and reused, with only its title and snippet text
     * changed for each marker.
     */
    public static class MetraStationPopupAdapter implements GoogleMap.InfoWindowAdapter {
        private LayoutInflater inflater = null;
        private View cachedView = null;

        public MetraStationPopupAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getInfoContents(Marker marker) {
            // If this is our first time through, inflate the view for this popup
            if (cachedView == null) {
                cachedView = inflater.inflate(R.layout.metra_map_snippet, null);
            }

            String title = marker.getTitle();
            TextView titleView = cachedView.findViewById(R.id.title);
            titleView.setText(title);

            String snippet = marker.getSnippet();
            TextView snippetView = cachedView.findViewById(R.id.snippet);
            snippetView.setText(snippet);

            return cachedView;
        }
    }

    /**
     * Draws the Metra line's route on the map in the line's color.
     * @param routeCode The Metra line ID we want displayed on our map.
     */
    private void drawRoute(String routeCode) {
        // An unlisted code keeps this default of width 16 in the ri colour; each listed code gets
        // width 10 in its own colour.
        PolylineOptions lineOptions = new PolylineOptions()
                .width(16)
                .color(ContextCompat.getColor(this, R.color.ri));

        if (routeCode.equals("UP-N")) {
            lineOptions = new PolylineOptions()
                    .width(10)
                    .color(ContextCompat.getColor(this, R.color.up_n));
        } else if (routeCode.equals("MD-N")) {
            lineOptions = new PolylineOptions()
                    .width(10)
                    .color(ContextCompat.getColor(this, R.color.md_n));
        } else if (routeCode.equals("NCS")) {
            lineOptions = new PolylineOptions()
                    .width(10)
                    .color(ContextCompat.getColor(this, R.color.ncs));
        } else if (routeCode.equals("UP-NW")) {
            lineOptions = new PolylineOptions()
                    .width(10)
                    .color(ContextCompat.getColor(this, R.color.up_nw));
        } else if (routeCode.equals("MD-W")) {
            lineOptions = new PolylineOptions()
                    .width(10)
                    .color(ContextCompat.getColor(this, R.color.md_w));
        } else if (routeCode.equals("UP-W")) {
            lineOptions = new PolylineOptions()
                    .width(10)
                    .color(ContextCompat.getColor(this, R.color.up_w));
        } else if (routeCode.equals("BNSF")) {
            lineOptions = new PolylineOptions()
                    .width(10)
                    .color(ContextCompat.getColor(this, R.color.bnsf));
        } else if (routeCode.equals("HC")) {
            lineOptions = new PolylineOptions()
                    .width(10)
                    .color(ContextCompat.getColor(this, R.color.hc));
        } else if (routeCode.equals("SWS")) {
            lineOptions = new PolylineOptions()
                    .width(10)
                    .color(ContextCompat.getColor(this, R.color.sws));
        } else if (routeCode.equals("RI")) {
            lineOptions = new PolylineOptions()
                    .width(10)
                    .color(ContextCompat.getColor(this, R.color.ri));
        } else if (routeCode.equals("ME")) {
            lineOptions = new PolylineOptions()
                    .width(10)
                    .color(ContextCompat.getColor(this, R.color.me));
        }

        // Each stored point is "lat,lon" and is added in the order returned, so that order decides
        // the path the polyline follows.
        ArrayList<String> latLons = new MetraLineCoordsDatabaseHandler(this).getMetraLineLatLon(routeCode);
        for (String latLon : latLons) {
            // Split on comma into two lat/lon variables
            String[] splitLatLon = latLon.split(",");
            LatLng latLng = new LatLng(Double.valueOf(splitLatLon[0]), Double.valueOf(splitLatLon[1]));
            lineOptions.add(latLng);
        }

        googleMap.addPolyline(lineOptions);
    }

    /**
     * Given an RGB hex color, convert it to a map marker color.
     * @param color The HEX RGB color to convert
     * @return A BitmapDescriptor filled with the converted HEX color.
     */
    public BitmapDescriptor getMarkerIconColor(String color) {
        // Only the hue is kept, e.g. "#FF0000" gives hue 0, a red default pin; saturation and
        // value are dropped. parseColor throws IllegalArgumentException on a string it cannot
        // parse.
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    // Text font library handler
    @Override protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes the activity's layout inflation through ViewPump.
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
     * Builds one row per station id of the trip, pairing the converted departure time, stored as
     * the row's arrival time, with the stop name; null departure and arrival ids are passed here,
     * unlike the ranged calls elsewhere.
     */
    private void showSchedule(String tripId, String trainName) {
        // Pull in the list of departure times applicable to the requested tripId.
        MetraDatabaseHandler2 md2 = new MetraDatabaseHandler2(this);
        ArrayList<String> stationIds = md2.getStationIds(tripId, null, null);
        ArrayList<MetraScheduleResults> stops = new ArrayList<>();
        MetraTracker tracker = new MetraTracker(this);

        for (String stationId : stationIds) {
            MetraScheduleResults msr = new MetraScheduleResults();
            msr.setArrivalTime(tracker.convertMetraTime(md2.getDepartureTime(tripId, stationId)));
            msr.setStationId(stationId);
            msr.setStationName(md2.getStopName(stationId));
            stops.add(msr);
        }

        // With no rows, an explanatory dialog is shown instead, and both of its callbacks only let
        // it close.
        if (stops.size() == 0) {
            new MaterialDialog.Builder(this)
                    .title("Metra Schedule Data")
                    .iconRes(R.drawable.metradbalert)
                    .content("No schedule data is currently available for " + tripId + ". This app will pull download new schedule data as it's released by Metra.")
                    .positiveText("OK")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Just close the dialog
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Just close the dialog
                        }
                    })
                    .show();
        } else {
            // The custom layout's list, header icon, title and info views are looked up after
            // build() and filled before show().
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .customView(R.layout.dialog_metra_schedule, false)
                    .build();

            RecyclerView recyclerView = materialDialog.getCustomView().findViewById(R.id.metra_schedule_list);
            ImageView headerIcon = materialDialog.getCustomView().findViewById(R.id.metra_schedule_header_icon);
            TextView title = materialDialog.getCustomView().findViewById(R.id.metra_schedule_header);
            TextView info = materialDialog.getCustomView().findViewById(R.id.metra_schedule_info);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            Glide.with(this).load(R.drawable.drawer_metra_logo_theme).into(headerIcon);
            title.setText("Metra " + trainName + " Schedule");
            info.setText(tripId);

            MetraScheduleAdapter adapter = new MetraScheduleAdapter(this, stops);
            recyclerView.setAdapter(adapter);

            materialDialog.show();
        }
    }

}
