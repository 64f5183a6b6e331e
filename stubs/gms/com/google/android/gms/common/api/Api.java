/*
 * Stand-in for Google Play services (not the real library): the phone's host for location,
 * activity recognition and maps, which no machine here has. Only the members the app calls.
 */
package com.google.android.gms.common.api;

/** Names an API that a client is built for. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
