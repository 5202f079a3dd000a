// Stand-in for the android-maps-utils interface com.google.maps.android.clustering.Cluster
// (android-maps-utils is not used: it needs the Maps SDK, which draws only through Google Play
// services, which these machines lack).
package com.google.maps.android.clustering;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    Collection<T> getItems();

    int getSize();
}
