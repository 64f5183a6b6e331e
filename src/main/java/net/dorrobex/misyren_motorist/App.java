package net.dorrobex.misyren_motorist;

import android.content.Context;

import net.dorrobex.appslib.BaseApplication;
import net.dorrobex.appslib.util.BRLog;
import net.dorrobex.appslib.util.ServerConnectionHelper;
import net.dorrobex.misyren_motorist.service.InVehicleRecognitionService_;
import net.dorrobex.misyren_motorist.service.ServerConnectionBinder;
import net.dorrobex.misyren_motorist.util.MotoristServerConnectionHelper;
import net.danlew.android.joda.JodaTimeAndroid;

import org.androidannotations.annotations.EApplication;

@EApplication
public class App extends BaseApplication {

    /**
     * The cast only succeeds when this class or a subclass is the process's Application. Otherwise
     * it throws ClassCastException.
     */
    public static App get(Context context) {
        return (App) context.getApplicationContext();
    }

    @Override
    protected ServerConnectionHelper createServerConnectionHelper() {
        return new MotoristServerConnectionHelper(this);
    }

    /**
     * For anything that is activity-specific (e.g. force orientation, schedule a job, etc..) run it
     * from the Activity and not here.
     *
     * Rather, put things here that should be run in any case
     */
    @Override
    public void onCreate() {
        // Base class setup runs before the date library is initialised and the recognition service
        // is started.
        super.onCreate();
        //init date lib
        JodaTimeAndroid.init(this);
        //start motion recognition
        InVehicleRecognitionService_.intent(this).start();
    }

    private volatile ServerConnectionBinder serverConnectionBinder;

    /**
     * Created lazily once per process. Synchronization makes concurrent first callers share a
     * single binder.
     */
    public synchronized ServerConnectionBinder getServerConnectionBinder() {
        if (serverConnectionBinder == null) {
            serverConnectionBinder = new ServerConnectionBinder(this);
        }
        return serverConnectionBinder;
    }
    private static final BRLog log = new BRLog(App.class.getSimpleName());
}
