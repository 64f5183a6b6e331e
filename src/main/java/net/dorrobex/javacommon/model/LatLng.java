/*
 * Immutable latitude/longitude pair that rejects coordinates outside ±90 latitude and ±180
 * longitude when it is built, exposes them as degrees or as whole arc seconds, and gives value
 * equality that agrees with its hash.
 */
package net.dorrobex.javacommon.model;

import net.dorrobex.javacommon.util.HashCode;

/**
 * lat/lng struct to provide validation of the lat/lng values (anything can really declare
 * this)
 */
public final class LatLng {

    private final double lat;

    private final double lng;

    public LatLng(double latitude, double longitude) {
        // Bounds are inclusive: 90 and -180 are accepted, while 90.0001 throws.
        if (latitude > 90d || latitude < -90d) {
            throw new IllegalArgumentException("latitude " + latitude + " out of bounds");
        }
        if (longitude > 180d || longitude < -180d) {
            throw new IllegalArgumentException("longitude " + longitude + " out of bounds");
        }
        lat = latitude;
        lng = longitude;
    }

    public double getLat() {
        return lat;
    }

    /**
     * lat in seconds
     */
    public int getLatSeconds() {
        // Degrees times 3600, truncated toward zero by the cast: 1.5 gives 5400, and -1.0004 gives
        // -3601 (from -3601.44).
        return (int) (lat * 60d * 60d);
    }

    public double getLng() {
        return lng;
    }

    /**
     * lng in seconds
     */
    public int getLngSeconds() {
        return (int) (lng * 60d * 60d);
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare keeps this consistent with hashCode, so 0.0 and -0.0 count as unequal.
        return o == this || o instanceof LatLng
                && Double.compare(lat, ((LatLng) o).lat) == 0
                && Double.compare(lng, ((LatLng) o).lng) == 0;
    }

    @Override
    public int hashCode() {
        int ret = HashCode.hashCode(lat);
        ret = 31 * ret + HashCode.hashCode(lng);
        return ret;
    }

    @Override
    public String toString() {
        return "LatLng{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
