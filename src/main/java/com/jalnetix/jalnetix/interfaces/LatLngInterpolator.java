/*
 * Computes points between two map positions so a marker can be moved in steps from one to the
 * other. The caller passes a fraction, and each implementation blends the start and end positions
 * by it. Linear blends degrees directly. Spherical follows the great circle through both points.
 * LinearFixed blends like Linear but wraps longitude across the 180th meridian. None of the
 * implementations holds state, so one instance can serve any number of animations.
 */
package com.jalnetix.jalnetix.interfaces;

import com.google.android.gms.maps.model.LatLng;

/**
 * Computes intermediate positions between a start and an end location, so that a marker can be
 * moved smoothly from one to the other.
 */

public interface LatLngInterpolator {
    /**
     * In Linear and LinearFixed a fraction of 0 gives a's coordinates and 1 gives b's, and values
     * in between give points along the way.
     */
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Linear interpolator
     */
    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Example: a.latitude 10, b.latitude 20, fraction 0.25 gives 2.5 + 10 = 12.5.
            // Longitude is not wrapped, so going from 170 to -170 passes through 0 instead of
            // crossing 180.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    /**
     * Spherical interpolator
     */

    class Spherical implements LatLngInterpolator {
        /**
         * Haversine central angle between two points whose coordinates are in radians. The result
         * is in radians, from 0 to π.
         */
        public final double greatCircleDistance(double latOne, double longOne,double latTwo, double longTwo) {
            return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((latOne - latTwo) / 2), 2) + Math.cos(latOne) * Math.cos(latTwo)
                            * Math.pow(Math.sin((longOne - longTwo) / 2), 2)));

        }

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double radLat1 = Math.toRadians(a.latitude);
            double radLon1 = Math.toRadians(a.longitude);
            double radLat2 = Math.toRadians(b.latitude);
            double radLon2 = Math.toRadians(b.longitude);
            double cosLat1 = Math.cos(radLat1);
            double cosLat2 = Math.cos(radLat2);
            double distance = greatCircleDistance(radLat1, radLon1, radLat2, radLon2);
            double sinDistance = Math.sin(distance);
            // Coincident or antipodal points make sinDistance near zero, and dividing by it would
            // blow up, so the start point is returned unchanged.
            if (sinDistance < 1e-6) {
                return a;
            }
            // These are the slerp weights. At fraction 0 the first is sin(d)/sin(d) = 1 and the
            // second is 0, so the result starts at a.
            double firstMultiplier = Math.sin((1 - fraction) * distance) / sinDistance;
            double secondMultiplier = Math.sin(fraction * distance) / sinDistance;
            // Each endpoint becomes a unit vector (cosLat·cosLon, cosLat·sinLon, sinLat) scaled by
            // its weight. The X product is used to build Y before it is multiplied by cos(lon).
            double firstProductX = firstMultiplier * cosLat1;
            double firstProductY = firstProductX * Math.sin(radLon1);
            firstProductX *= Math.cos(radLon1);
            double secondProductX = secondMultiplier * cosLat2;
            double secondProductY = secondProductX * Math.sin(radLon2);
            secondProductX*= Math.cos(radLon2);
            double productX = firstProductX + secondProductX;
            double productY = firstProductY + secondProductY;
            double productZ = firstMultiplier * Math.sin(radLat1) + secondMultiplier * Math.sin(radLat2);
            // The summed vector is converted back to latitude and longitude. atan2 does not need
            // the vector to have unit length.
            double latitude = Math.atan2(productZ, Math.sqrt(productX * productX + productY * productY));
            double longitude = Math.atan2(productY, productX);
            return new LatLng(Math.toDegrees(latitude), Math.toDegrees(longitude));
        }
    }

    /**
     * Linear interpolator to handle valid LatLng from -180 to 180
     */

    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate (float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // Take the shortest path across the 180th meridian
            if (Math.abs(lngDelta) > 180) {
                // Example: a at 170 and b at -170 give a delta of -340, which becomes +20.
                // Fraction 0.75 then gives 185, which LatLng normalizes to -175.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
