// Stand-in for the android-maps-utils class com.google.maps.android.clustering.ClusterManager
// (android-maps-utils is not used: it needs the Maps SDK, which draws only through Google Play
// services, which these machines lack). It keeps its items and, on cluster() or when the camera
// goes idle, has its renderer put each item not yet on the map there as its own marker. As no
// marker stands for a cluster, a marker tap is an item's: it is left to the map (its info window).
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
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

    /** Never called back: the stand-in draws no cluster markers to tap. */
    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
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

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
