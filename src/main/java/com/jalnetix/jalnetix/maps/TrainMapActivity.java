package com.jalnetix.jalnetix.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.garterix.cta.CTATrainTracker;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.TrainDatabaseHandler;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.train.TrainPositionResults;
import com.jalnetix.jalnetix.train.stations.TrainStationResults;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

/**
 * Shows one CTA line with its stations, its live trains and the chosen stop, and centres on the
 * passed train when one is given.
 */
public class TrainMapActivity extends QuickTrackActivity implements GoogleMap.OnMarkerDragListener {

    public MenuItem homeMenuItem;
    public String stopId, routeId, routeCode, lineColorHex, trainLat, trainLon, trainHeading;

    public Marker dragMarker;
    public TextView routeStatsView, stopIdView, stopNameView;

    /**
     * GoogleMap object that is obtained once the map is ready
     */
    public GoogleMap map;

    /**
     * The current position of this stop
     */
    public LatLng stopLocation;

    /**
     * An array of train positions along this route
     */
    public ArrayList<TrainPositionResults> trainPositions = new ArrayList<>();

    /**
     * The snippet view is the custom popup that we use to show train stations
     */
    public static class CTABusStopPopupAdapter implements GoogleMap.InfoWindowAdapter {

        public View infoView = null;
        public LayoutInflater inflater;

        public CTABusStopPopupAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
        }

        /*
        * Returns null because we're not going to override the entire contents of the pop up
        * */
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map call getInfoContents and place that view inside the
            // default window frame.
            return null;
        }

        /**
         * Fills the popup with the marker's title and snippet.
         *
         * @param marker - the marker that was tapped
         * @return the custom popup contents
         */
        @SuppressLint("InflateParams")
        public View getInfoContents(Marker marker) {
            // Getting view from the layout file cta_train_map_snippet.xml
            if (infoView == null) {
                // The view is inflated once and reused for every marker, and only the title and
                // snippet text change between taps. It is inflated with a null root because it is
                // handed to the map rather than attached to a parent, which is why InflateParams
                // is suppressed.
                infoView = inflater.inflate(R.layout.cta_train_map_snippet, null);
            }
            TextView tv = (infoView.findViewById(R.id.title));
            tv.setText(marker.getTitle());

            tv = (infoView.findViewById(R.id.snippet));
            tv.setText(marker.getSnippet());

            return (infoView);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // This wraps the base context so views inflated in this activity pass through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_cta_train);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Get the location information passed from the previous activity
            String lat = extras.getString("LAT");
            String lon = extras.getString("LON");
            // LAT and LON must both hold parseable numbers, and a missing one makes Double.valueOf
            // throw.
            stopLocation = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
            stopId = extras.getString("STOP_ID", "");
            routeId = extras.getString("ROUTE_ID", "");
            if (routeId.equals("0")) {
                // Masking with 0xFFFFFF drops the alpha byte so only six hex digits remain, e.g.
                // 0xFF123456 becomes "#123456". Route ids outside "0"–"7" leave lineColorHex, the
                // title and routeCode unset, so routeCode stays null for the position query.
                lineColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getApplicationContext(), R.color.red_line)));
                setTitle("CTA Red Line");
                routeCode = "Red";
            } else if (routeId.equals("1")) {
                lineColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getApplicationContext(), R.color.blue_line)));
                setTitle("CTA Blue Line");
                routeCode = "Blue";
            } else if (routeId.equals("2")) {
                lineColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getApplicationContext(), R.color.brown_line)));
                setTitle("CTA Brown Line");
                routeCode = "Brn";
            } else if (routeId.equals("3")) {
                lineColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getApplicationContext(), R.color.green_line)));
                setTitle("CTA Green Line");
                routeCode = "G";
            } else if (routeId.equals("4")) {
                lineColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getApplicationContext(), R.color.orange_line)));
                setTitle("CTA Orange Line");
                routeCode = "Org";
            } else if (routeId.equals("5")) {
                lineColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getApplicationContext(), R.color.purple_line)));
                setTitle("CTA Purple Line");
                // Two route codes joined by a comma are passed as one string to getTrainPositions.
                routeCode = "P,Pexp";
            } else if (routeId.equals("6")) {
                lineColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getApplicationContext(), R.color.pink_line)));
                setTitle("CTA Pink Line");
                routeCode = "Pink";
            } else if (routeId.equals("7")) {
                lineColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getApplicationContext(), R.color.yellow_line)));
                setTitle("CTA Yellow Line");
                routeCode = "Y";
            }
            trainLat = extras.getString("TRAIN_LAT", "");
            trainLon = extras.getString("TRAIN_LON", "");
            trainHeading = extras.getString("TRAIN_HEADING", "");
        }

        stopIdView = findViewById(R.id.map_train_stop_id);
        stopNameView = findViewById(R.id.map_train_stop_name);
        routeStatsView = findViewById(R.id.map_train_route_stats);

        // Obtain the map and set the callback object
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Everything that draws markers or moves the camera waits for this callback, because map
        // is null until then.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Hold onto the map and re-draw the position
                map = googleMap;

                // Check the night mode and style the map accordingly
                if (QuickTrackHelper.isNightMode(TrainMapActivity.this)) {
                    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(TrainMapActivity.this, R.raw.map_dark));
                }

                // Assign the infoWindow adapter
                map.setInfoWindowAdapter(new CTABusStopPopupAdapter(getLayoutInflater()));

                // Set up drag
                map.setOnMarkerDragListener(TrainMapActivity.this);

                // Create a marker for the stop that we can drag around
                dragMarker = map.addMarker(new MarkerOptions().position(stopLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pegman))
                        .draggable(true));

                // When a train or station marker is tapped, show its popup and its details
                // in the header views.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Double markerLatitude, markerLongitude;
                        LatLng trainPos;
                        String title = marker.getTitle();
                        if (title != null && title.length() > 0) {
                            // Train markers carry the run number after the pound sign,
                            // station markers carry the stop id
                            if (title.contains("Train")) {
                                // Train markers are titled "Train #" plus the run number, so this
                                // yields that number. With no '#', indexOf gives -1 and the whole
                                // title is kept, so the "CTA Train" marker from showTrainAndStop
                                // matches no position and shows nothing.
                                String trainNumber = title.substring(title.indexOf('#')+1);
                                for (TrainPositionResults result : trainPositions) {
                                    if (result.getRunNum().equals(trainNumber)) {
                                        markerLatitude = Double.parseDouble(result.getLat());
                                        markerLongitude = Double.parseDouble(result.getLon());
                                        trainPos = new LatLng(markerLatitude, markerLongitude);

                                        // Do the flags first
                                        Integer trackHeading = Integer.valueOf(result.getHeading());
                                        if (trackHeading <= 40) {
                                            stopIdView.setText("Heading: North | ");
                                        } else if (trackHeading <= 140) {
                                            stopIdView.setText("Heading: East | ");
                                        } else if (trackHeading <= 220) {
                                            stopIdView.setText("Heading: South | ");
                                        } else if (trackHeading <= 320) {
                                            stopIdView.setText("Heading: West | ");
                                        } else if (trackHeading <= 359) {
                                            stopIdView.setText("Heading: North | ");
                                        }
                                        marker.showInfoWindow();
                                        stopNameView.setText("To " + result.getDestinationName());
                                        // This appends to the heading text set just above, so the
                                        // heading branch must run first, giving e.g. "Heading:
                                        // East | Next Station: ...".
                                        stopIdView.setText(stopIdView.getText() + "Next Station: " + result.getNextStationName());
                                    }
                                }
                            }
                            else {
                                // Station markers are titled "CTA Station #" plus the stop id, so
                                // this yields the id used for the database lookups.
                                String stopId = title.substring(title.indexOf('#')+1);
                                // open database connection
                                TrainDatabaseHandler database = new TrainDatabaseHandler(TrainMapActivity.this);
                                markerLatitude = Double.parseDouble(database.getLat(stopId));
                                markerLongitude = Double.parseDouble(database.getLon(stopId));
                                trainPos = new LatLng(markerLatitude, markerLongitude);
                                marker.showInfoWindow();
                                stopNameView.setText(marker.getTitle());
                                stopIdView.setText(marker.getSnippet());
                            }
                        }
                        // Returning true consumes the tap, so the map's default centering and
                        // popup do not happen, which is why each branch calls showInfoWindow
                        // itself. The pegman marker has no title and is skipped by the check
                        // above.
                        return true;
                    }
                });

                // The order matters here. Station markers write "N stations" into routeStatsView
                // before the task's onPostExecute appends the train count, giving e.g. "24
                // stations / 6 active trains".
                addStationMarkers();

                showTrainAndStop();

                // Query CTA for the list of train positions
                TrainPositionsTask trainPositionsTask = new TrainPositionsTask();
                trainPositionsTask.execute();

            }
        });
    }

    public final void showTrainAndStop() {
        // Move the camera instantly to the location with a zoom of 15 and a tilt of 70 degrees.
        // Either center on the train marker, or just center on the original stop position.
        CameraPosition cameraPosition;
        // An empty TRAIN_LAT means no train was passed, so the camera centres on the stop. When it
        // is set, TRAIN_LON and TRAIN_HEADING must parse as well. This needs onCreate to have read
        // the extras, since trainLat is otherwise null.
        if (trainLat.length() > 0) {
            // Place a marker with the appropriate train icon pointing in the direction of travel
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(Double.valueOf(trainLat), Double.valueOf(trainLon)))
                    .title("CTA Train")
                    .snippet("")
                    .icon(QuickTrackHelper.getTrainIconDirection(Integer.parseInt(trainHeading)));
            map.addMarker(markerOptions);
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.valueOf(trainLat), Double.valueOf(trainLon))) // Sets the center of the map to the train location
                    .zoom(15)                   // Sets the zoom
                    .tilt(70)                   // Sets the tilt of the camera to 70 degrees
                    .build();                   // Creates a CameraPosition from the builder
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        else {
            cameraPosition = new CameraPosition.Builder()
                    .target(stopLocation)   // Sets the center of the map to the original stop position
                    .zoom(15)                   // Sets the zoom
                    .tilt(70)                   // Sets the tilt of the camera to 70 degrees
                    .build();                   // Creates a CameraPosition from the builder
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        // Show the name and id of this stop
        TrainDatabaseHandler database = new TrainDatabaseHandler(this);
        TrainStationResults station = database.getStation(stopId);
        stopNameView.setText(station.getStopName());
        // A stopId of "123" shows as "#123". With no STOP_ID extra, the empty default is looked up
        // and shown as "#".
        stopIdView.setText(String.format("#%s", stopId));
    }

    public final void addStationMarkers() {
        // Add markers for all stations along the current route, using the list of
        // TrainStationResults from the database for the given route.
        int stationCount = 0;
        TrainDatabaseHandler trainDatabaseHandler = new TrainDatabaseHandler(TrainMapActivity.this);
        ArrayList<TrainStationResults> stations = trainDatabaseHandler.getStationNames(routeId);
        Double mapLat, mapLon;
        LatLng pointLatLng;
        for (TrainStationResults station : stations) {
            MarkerOptions markerOptions = new MarkerOptions();
            mapLat = Double.valueOf(station.getLat());
            mapLon = Double.valueOf(station.getLon());
            pointLatLng = new LatLng(mapLat, mapLon);
            markerOptions.position(pointLatLng)
                    .title("CTA Station #" + station.getStopId())
                    .snippet(station.getStopName())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
            map.addMarker(markerOptions);
            stationCount++;
        }
        routeStatsView.setText(stationCount + " stations");
    }

    /**
     * The task is an inner class so it can write trainPositions and add markers to map, and it
     * keeps the activity referenced until it completes.
     */
    @SuppressLint("StaticFieldLeak")
    public class TrainPositionsTask extends AsyncTask<String, Void, Void> {
        public TrainPositionsTask(){
        }

        @Override
        public void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(String... data) {
            // Fetch the positions of the trains on this route from the CTA train tracker
            CTATrainTracker cta = new CTATrainTracker();
            // This runs off the main thread and replaces the whole list. Until it finishes,
            // trainPositions is the empty initial list and tapping a train marker finds no match.
            trainPositions = cta.getTrainPositions(routeCode);

            return null;
        }

        @Override
        public void onPostExecute(Void result){
            // Add a marker for every active train and update the route stats
            super.onPostExecute(result);
            Double mapLat, mapLon;
            LatLng pointLatLng;
            for (TrainPositionResults train : trainPositions) {
                MarkerOptions markerOptions = new MarkerOptions();
                mapLat = Double.parseDouble(train.getLat());
                mapLon = Double.parseDouble(train.getLon());
                pointLatLng = new LatLng(mapLat, mapLon);
                markerOptions.position(pointLatLng);
                // This title format is what the click listener parses back to find the train by
                // run number.
                markerOptions.title("Train #" + train.getRunNum());
                markerOptions.snippet("To " + train.getDestinationName());
                markerOptions.icon(QuickTrackHelper.getTrainIconDirection(Integer.parseInt(train.getHeading())));
                map.addMarker(markerOptions);
            }
            // The count is appended only when the station text is present, so the train count
            // never stands alone.
            if (routeStatsView.getText().toString().length() > 0) {
                routeStatsView.setText(routeStatsView.getText() + " / " + trainPositions.size() + " active trains");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return true;
    }

    /**
     * Drag and Drop are handled by the maps API; the drag callbacks do nothing here.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    /*
    * Called continually while the location is being dragged around
    * */
    @Override
    public void onMarkerDrag(Marker marker) {

    }

    /*
    * Called when the drag/drop ends.
    * */
    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_cta_train, menu);

        // Customize the icons for the map layers once they're inflated
        homeMenuItem = menu.findItem(R.id.action_map_cta_bus_home);
        homeMenuItem.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_home).colorRes(R.color.colorBackgroundCTA).sizePx(128));

        return true;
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
