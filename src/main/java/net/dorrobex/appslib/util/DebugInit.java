/*
 * Debug hooks that do nothing here: init has no effect and debugInterceptors returns an empty
 * OkHttp interceptor list.
 */
package net.dorrobex.appslib.util;

import android.app.Application;

import com.squareup.okhttp.Interceptor;

import java.util.Collections;
import java.util.List;

public class DebugInit {

    @SuppressWarnings("unused")
    public static void init(Application application) {
        //noop
    }

    @SuppressWarnings("unused")
    public static List<Interceptor> debugInterceptors() {
        return Collections.emptyList();
    }
}
