// Stand-in for the Maps SDK interface com.google.android.gms.maps.OnMapReadyCallback
// (play-services-maps is not used: the SDK draws only through Google Play services, which these
// machines lack).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
