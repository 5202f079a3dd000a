// Stand-in for the Maps SDK class com.google.android.gms.maps.SupportMapFragment (play-services-maps
// is not used: the SDK draws only through Google Play services, which these machines lack). A real
// androidx fragment a layout can hold; its view is a plain View the stand-in GoogleMap fills.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        if (map != null) {
            map.setView(view);
        }
        return view;
    }

    /** Calls back with this fragment's map on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(getView());
        }
        GoogleMap.deliver(map, callback);
    }
}
