// Stand-in for the Maps SDK class com.google.android.gms.maps.CameraUpdate (play-services-maps
// is not used: the SDK draws only through Google Play services, which these machines lack).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera change made by CameraUpdateFactory, applied by GoogleMap.moveCamera/animateCamera. */
public final class CameraUpdate {
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    private static final double MAX_MERCATOR_LATITUDE = 85.05112878;

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, from the current one and the map's view (for bounds). */
    CameraPosition apply(CameraPosition current, View view) {
        if (position != null) {
            return position;
        }
        if (target != null) {
            // A NaN zoom keeps the current zoom (newLatLng).
            return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
        }
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occured for the map view.");
        }
        // Largest Web Mercator zoom at which the bounds fit the view less the padding; the world
        // is 256 dp wide at zoom 0.
        float density = view.getResources().getDisplayMetrics().density;
        double widthDp = Math.max(1, view.getWidth() - 2 * padding) / density;
        double heightDp = Math.max(1, view.getHeight() - 2 * padding) / density;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double latFraction = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = log2(widthDp / 256 / (lngSpan / 360));
        double zoomY = log2(heightDp / 256 / latFraction);
        float fit = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        return new CameraPosition(bounds.getCenter(), fit, 0, 0);
    }

    private static double mercator(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
