/*
 * Stand-in for Google Play services (not the real library): the phone's host for location,
 * activity recognition and maps, which no machine here has. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

/** A marker the map keeps; setting its icon redraws the map. */
public final class Marker {
    private final MarkerOptions options;
    private final Runnable onChange;
    private float hue = BitmapDescriptorFactory.HUE_RED;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void setIcon(BitmapDescriptor icon) {
        hue = icon.hue;
        onChange.run();
    }

    @Override
    public String toString() {
        return options.title + " " + options.position + " hue " + (int) hue;
    }
}
