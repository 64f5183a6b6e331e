/*
 * Stand-in for Google Play services (not the real library): the phone's host for location,
 * activity recognition and maps, which no machine here has. Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera and the markers, draws no map: its text describes them, and the map
 * fragment's placeholder shows that text.
 */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final Runnable onChange;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        onChange.run();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        onChange.run();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, onChange);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    public void clear() {
        markers.clear();
        onChange.run();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Map placeholder\ncamera ").append(target)
                .append(" zoom ").append(zoom).append(myLocationEnabled ? ", my location on" : "")
                .append('\n').append(markers.size()).append(" markers");
        for (Marker m : markers) {
            sb.append('\n').append(m);
        }
        return sb.toString();
    }
}
