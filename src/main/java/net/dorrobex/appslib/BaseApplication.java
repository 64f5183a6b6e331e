/*
 * Base Android application that lazily builds one shared OkHttpClient with a disk cache under the
 * app cache directory. At startup it begins the PRNG patch in the background and wraps the default
 * uncaught-exception handler so each crash is logged before the earlier handler runs.
 */
package net.dorrobex.appslib;

import android.app.Application;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

import net.dorrobex.appslib.security.PRNGPatching;
import net.dorrobex.appslib.util.BRLog;
import net.dorrobex.appslib.util.DebugInit;
import net.dorrobex.appslib.util.ServerConnectionHelper;

public abstract class BaseApplication extends Application {

    private volatile OkHttpClient ok;

    /**
     * Maximum cache size in bytes given to the OkHttp Cache, that is 10240 bytes or 10 KiB.
     */
    private static final long OK_CACHE_SIZE = 10240L;

    public synchronized File okCacheDir() {
        File cacheDir = new File(getCacheDir(), "ok-http");
        // mkdirs returns false when the directory already exists, so an error is raised only if
        // the path is still not a directory afterwards.
        boolean created = cacheDir.mkdirs();
        if (!created && !cacheDir.isDirectory()) {
            throw new RuntimeException("couldn't create cache");
        }
        return cacheDir;
    }

    public synchronized Cache okCache() {
        return new Cache(okCacheDir(), OK_CACHE_SIZE);
    }

    public synchronized OkHttpClient ok() {
        // The client is built once under this instance's lock, and later calls get the same client
        // with its cache and debug network interceptors already attached.
        if (ok == null) {
            ok = new OkHttpClient();
            ok.setCache(okCache());
            ok.networkInterceptors().addAll(DebugInit.debugInterceptors());
        }
        return ok;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PRNGPatching.patchAsync(this);

        // Captured before it is replaced so that the new handler can pass each crash on after
        // logging it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            BRLog deathLogger = new BRLog("death");

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                deathLogger.death(thread, ex);
                defaultHandler.uncaughtException(thread, ex);
            }
        });
    }

    protected abstract ServerConnectionHelper createServerConnectionHelper();

}
