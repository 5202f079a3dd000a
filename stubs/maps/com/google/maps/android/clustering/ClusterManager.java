// Stand-in for the android-maps-utils class com.google.maps.android.clustering.ClusterManager
// (android-maps-utils is not used: it needs the Maps SDK, which draws only through Google Play
// services, which these machines lack). It keeps its items and, on cluster() or when the camera
// goes idle, has its renderer put each item not yet on the map there as its own marker.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {
    private final Set<T> items = new LinkedHashSet<>();
    private DefaultClusterRenderer<T> renderer;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public ClusterManager(Context context, GoogleMap map) {
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    /** Replaces the renderer: the old one's markers leave the map and the new one draws the items. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.render(Collections.<T>emptySet());
        this.renderer = renderer;
        cluster();
    }

    public boolean addItem(T item) {
        return items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Brings the map's markers in line with the items held. */
    public void cluster() {
        renderer.render(items);
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }
}
