/*
 * Hands out Executors that queue commands on the main thread or on a given Handler. While the fake
 * flag is set, they instead run each command on a new thread of its own. ui() and forHandler()
 * read the flag on every call.
 */
package net.dorrobex.appslib.threading;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidExecutors {

    private static final AtomicBoolean useFake = new AtomicBoolean(false);

    private static void setFakeThreads(boolean fake) {
        useFake.set(fake);
    }

    private static final AtomicInteger fakeCount = new AtomicInteger(0);

    /**
     * Starts one new thread per command, named with a counter that grows by one each time, so the
     * first is " fake executor thread 1".
     */
    private static final Executor fakeExecutor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            new Thread(command, " fake executor thread " + fakeCount.incrementAndGet())
                    .start();
        }
    };

    private static Executor uiExecutor;

    public static Executor ui() {
        if (useFake.get()) {
            return fakeExecutor;
        }
        // Built on first use and reused after that, and its Handler is bound to the main Looper.
        if (uiExecutor == null) {
            uiExecutor = new Executor() {
                private final Handler uiHandler = new Handler(Looper.getMainLooper());

                @Override
                public void execute(@NonNull Runnable command) {
                    uiHandler.post(command);
                }
            };
        }
        return uiExecutor;
    }


    public static Executor forHandler(final Handler handler) {
        if (useFake.get()) {
            return fakeExecutor;
        }
        return new Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                handler.post(command);
            }
        };
    }

}
