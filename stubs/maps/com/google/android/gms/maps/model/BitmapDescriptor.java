// Stand-in for the Maps SDK class com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps
// is not used: the SDK draws only through Google Play services, which these machines lack).
package com.google.android.gms.maps.model;

/** A marker image, remembered by what it was made from: a drawable resource or a default-marker hue. */
public final class BitmapDescriptor {
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The default marker's hue, or NaN for a resource image. */
    public float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        return resourceId != 0 ? "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}"
                : "BitmapDescriptor{hue=" + hue + "}";
    }
}
