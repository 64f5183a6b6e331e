/*
 * Stand-in for Google Play services (not the real library): the phone's host for location,
 * activity recognition and maps, which no machine here has. Only the members the app calls.
 */
package com.google.android.gms.common.api;

/** A result the stand-in has at hand at once. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
