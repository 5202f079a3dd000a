// Stand-in for the Maps SDK class com.google.android.gms.maps.GoogleMap (play-services-maps is not
// used: the SDK draws only through Google Play services, which these machines lack). Nothing is
// drawn: the map keeps what the app gives it (markers, polylines, camera, type, listeners) so a run
// can read what a screen drew and act as a user on it (clickMarker, clickInfoWindow, clickMap,
// idleCamera).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private View view;
    private boolean loaded;
    private boolean idlePending;
    private Marker infoWindowMarker;
    private View infoWindowView;

    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapLoadedCallback onMapLoadedCallback;

    GoogleMap(View view) {
        if (view != null) {
            setView(view);
        }
    }

    /**
     * Hands the map to the callback later on the main thread, never from inside getMapAsync: as the
     * SDK does, once the map's view is in a window (so after the screen's menu exists), else posted.
     */
    static void deliver(final GoogleMap map, final OnMapReadyCallback callback) {
        Runnable ready = new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        };
        if (map.view != null) {
            map.view.post(ready); // held until the view is attached, then posted
        } else {
            map.mainHandler.post(ready);
        }
    }

    /** The view the map fills; the map counts as loaded once that view is laid out with a size. */
    void setView(View view) {
        this.view = view;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            loaded = true;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v == GoogleMap.this.view && right > left && bottom > top && !loaded) {
                    loaded = true;
                    postMapLoaded();
                }
            }
        });
    }

    private void postMapLoaded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = onMapLoadedCallback;
                onMapLoadedCallback = null;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        infoWindowView = null;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, view);
        cameraMoved();
    }

    /** Applied at once: nothing is drawn, so there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** As on a device, the camera goes idle after a move, once the main thread is free. */
    private void cameraMoved() {
        if (idlePending) {
            return;
        }
        idlePending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                idlePending = false;
                idleCamera();
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Answers as the SDK does: false if the style's JSON is not a style array (null clears it). */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        return true;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** Called once, after the map's view has been laid out (at once, posted, if it already is). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded) {
            postMapLoaded();
        }
    }

    // ---- Read what a screen drew ----

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** The open info window's view from the InfoWindowAdapter, or null (none, or the default window). */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    // ---- Act as a user on the map ----

    /** A tap on a marker: the click listener, else the default of opening its info window and centring on it. */
    public void clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        showInfoWindow(marker);
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /** A tap on the open info window: tells the info window click listener which marker it belongs to. */
    public void clickInfoWindow() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /** A tap on the map away from markers: closes the info window and tells the click listener. */
    public void clickMap(LatLng latLng) {
        infoWindowMarker = null;
        infoWindowView = null;
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    /** The camera coming to rest (after a move, or a user's pan or zoom): tells the idle listener. */
    public void idleCamera() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    // ---- Called by Marker ----

    /** Opens the marker's info window; with no adapter, only a marker with a title has one. */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        } else if (marker.getTitle() == null) {
            return;
        }
        infoWindowMarker = marker;
        infoWindowView = window;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }
}
