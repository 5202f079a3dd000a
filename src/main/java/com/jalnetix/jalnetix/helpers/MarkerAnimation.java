/*
 * Slides a map marker from its current position to a target over three seconds. The caller's
 * interpolator chooses each point in between, and the animator writes that point to the marker on
 * each frame.
 */
package com.jalnetix.jalnetix.helpers;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.util.Property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalnetix.jalnetix.interfaces.LatLngInterpolator;

public class MarkerAnimation {

    public static void animateMarker(final Marker marker, final LatLng finalPos, final LatLngInterpolator latLngInterpolator) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                // The fraction runs from 0 at the start to 1 at the end.
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };

        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        // Only an end value is passed, so the animator reads the start from the marker's position
        // when it starts.
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPos);
        // 3000 milliseconds, which is three seconds.
        animator.setDuration(3000);
        animator.start();

    }
}
