/*
 * Forwards a tap on a prediction card's small map to the adapter's openBusMap, using the adapter
 * and prediction held by the map-ready callback that installed this listener.
 */
package com.jalnetix.jalnetix.bus.predictions;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class PredictionMapClickListener implements GoogleMap.OnMapClickListener {

    public final PredictionMapReadyCallback callback;

    public PredictionMapClickListener(PredictionMapReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Open the bus map for this prediction
        callback.adapter.openBusMap(callback.prediction);
    }
}
