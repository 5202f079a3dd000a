// Stand-in for the android-maps-utils class com.google.maps.android.clustering.view.DefaultClusterRenderer
// (android-maps-utils is not used: it needs the Maps SDK, which draws only through Google Play
// services, which these machines lack). Each item is drawn as its own marker; no items are grouped.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final Map<T, Marker> markers = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    /** Called before an item's marker is added; the options already hold the item's position. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Called by ClusterManager: removes the markers of items no longer held, and adds a marker for
     * each item that has none on the map (never drawn, or taken off by GoogleMap.clear()).
     */
    public void render(Collection<T> items) {
        Set<Marker> onMap = new HashSet<>(map.getMarkers());
        Iterator<Map.Entry<T, Marker>> drawn = markers.entrySet().iterator();
        while (drawn.hasNext()) {
            Map.Entry<T, Marker> entry = drawn.next();
            if (!items.contains(entry.getKey()) || !onMap.contains(entry.getValue())) {
                entry.getValue().remove();
                drawn.remove();
            }
        }
        for (T item : items) {
            if (!markers.containsKey(item)) {
                MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
                onBeforeClusterItemRendered(item, markerOptions);
                markers.put(item, map.addMarker(markerOptions));
            }
        }
    }
}
