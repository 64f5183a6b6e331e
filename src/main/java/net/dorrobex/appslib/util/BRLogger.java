/*
 * Sink for log entries: print gets each entry with its object already turned into text, and
 * flushAsync counts the latch down when done.
 */
package net.dorrobex.appslib.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.CountDownLatch;

public interface BRLogger {

    void print(int level,
               @NonNull String tag,
               @NonNull String msg,
               @Nullable Object obj,
               @Nullable String objAsStr);

    void flushAsync(CountDownLatch latch);
}
