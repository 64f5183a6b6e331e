/*
 * Applies PRNGFixes once per process on a background thread. patchAsync only starts that work, and
 * patch blocks until it is done. A static started flag guarded by the class lock allows at most
 * one such thread, and a one-shot latch releases every waiter when the thread finishes.
 */
package net.dorrobex.appslib.security;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

import net.dorrobex.appslib.util.BRLog;

public class PRNGPatching {
    private static boolean started = false;
    private static final CountDownLatch patchCompleteLatch = new CountDownLatch(1);

    /**
     * Marks patching as started and releases the latch without running PRNGFixes, so later patch
     * calls return at once.
     */
    public static synchronized void disableForTesting() {
        started = true;
        patchCompleteLatch.countDown();
    }

    public static void patchAsync(final Context context) {
        context.getApplicationContext();
        synchronized (PRNGPatching.class) {
            if (!started) {
                Thread patchThread = new Thread(new Runnable() {
                    public void run() {
                        final BRLog brLog = new BRLog(PRNGPatching.class.getSimpleName());
                        brLog.w("ProviderInstaller#installIfNeeded has been temporarily disabled");

                        PRNGFixes.apply();

                        patchCompleteLatch.countDown();
                    }
                });
                patchThread.start();
                started = true;
            }
        }
    }

    public static void patch(Context context) {
        patchAsync(context);
        try {
            // Clears the interrupt flag first so that await does not throw at once, then restores
            // it afterwards for the caller.
            boolean wasInterrupted = Thread.interrupted();
            patchCompleteLatch.await();
            if (wasInterrupted) {
                Thread.currentThread().interrupt();
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("interrupted patching PRNG", e);
        }
    }
}
