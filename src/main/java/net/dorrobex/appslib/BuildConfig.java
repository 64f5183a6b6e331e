package net.dorrobex.appslib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.dorrobex.appslib";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "1.0.5";
    // Fields from default config.
    public static final String HTTP_SERVER_ADDRESS = "api.server.example";
    public static final int HTTP_SERVER_PORT = 8443;
    public static final int LOG_LEVEL = 7;
    public static final String PROTOCOL_SERVER_ADDRESS = "api.server.example";
    public static final int PROTOCOL_SERVER_PORT_MOTORIST = 9998;
    public static final int PROTOCOL_SERVER_PORT_RESPONDER = 9999;
    public static final long LOCATION_UPDATE_INTERVAL_GOOGLE_API = 10000;
    public static final long LOCATION_UPDATE_FASTEST_INTERVAL_GOOGLE_API = 3000;
    public static final long MIN_TIME_BETWEEN_UPDATES_ANDROID_API = 3000;
    public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES_ANDROID_API = 10;
    public static final String statisticsFileName = "statistics.json";
}
