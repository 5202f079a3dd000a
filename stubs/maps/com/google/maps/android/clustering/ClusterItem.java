// Stand-in for the android-maps-utils interface com.google.maps.android.clustering.ClusterItem
// (android-maps-utils is not used: it needs the Maps SDK, which draws only through Google Play
// services, which these machines lack). The app's items implement getPosition() only.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
