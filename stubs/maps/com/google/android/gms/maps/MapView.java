// Stand-in for the Maps SDK class com.google.android.gms.maps.MapView (play-services-maps is not
// used: the SDK draws only through Google Play services, which these machines lack). A real
// FrameLayout a layout can hold; it draws nothing, its GoogleMap keeps what the app adds.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the map (once; later calls keep it) and answers callbacks that were waiting for it. */
    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
            for (OnMapReadyCallback callback : pending) {
                GoogleMap.deliver(map, callback);
            }
            pending.clear();
        }
    }

    /** Calls back with this view's map on the main thread, once onCreate has run. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            GoogleMap.deliver(map, callback);
        }
    }
}
