/*
 * Sets up the small preview map for one bound prediction once the map is ready: gestures and
 * toolbar off, a dark style in night mode and the user's chosen map type. With vehicle info it
 * centers on the vehicle at zoom 16, may add a bus marker turned to the vehicle's heading, and
 * installs PredictionMapClickListener so a tap opens the full map. Without vehicle info it shows
 * the default location at zoom 10 and installs no click listener.
 */
package com.jalnetix.jalnetix.bus.predictions;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;

public class PredictionMapReadyCallback implements OnMapReadyCallback {

    public final PredictionAdapter adapter;
    public final PredictionResults prediction;

    public PredictionMapReadyCallback(PredictionAdapter adapter, PredictionResults prediction) {
        this.adapter = adapter;
        this.prediction = prediction;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        if (QuickTrackHelper.isNightMode(adapter.context)) {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(adapter.context, R.raw.map_dark));
        }

        int mapType = QuickTrackHelper.getMapType(adapter.context);
        googleMap.setMapType(mapType);

        if (prediction.getVehicleInfo() != null) {
            // Coordinates arrive as strings; this runs after the bind has returned, so the
            // adapter's try/catch does not surround these parses.
            Double vLat = Double.parseDouble(prediction.getVehicleInfo().getVehicleLat());
            Double vLon = Double.parseDouble(prediction.getVehicleInfo().getVehicleLon());

            // The bearing comes from randInt between -65 and 65, so the camera angle can differ
            // from one bind to the next.
            CameraPosition camera = new CameraPosition.Builder().zoom(16f).tilt(20)
                    .bearing(QuickTrackHelper.randInt(-65, 65))
                    .target(new LatLng(vLat, vLon)).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera));

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(adapter.context);
            // Marker is shown unless the user has turned this preference off; the default is true.
            Boolean showIcon = sharedPref.getBoolean("pref_cta_bus_icon", true);

            if (showIcon) {
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(vLat, vLon));
                // Centers the icon on the position instead of the default bottom-center anchor.
                options.anchor(.5f, 0.5f);

                // The heading string is parsed to an integer to pick the bus icon for that
                // direction.
                options.icon(QuickTrackHelper.getBusIconDirection(Integer.valueOf(prediction.getVehicleInfo().getVehicleHead())));

                googleMap.addMarker(options);
            }

            googleMap.setOnMapClickListener(new PredictionMapClickListener(this));

        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(QuickTrackHelper.LAT_LNG_DEFAULT, 10f));
        }
    }
}
