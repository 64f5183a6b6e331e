package net.dorrobex.misyren_motorist;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "net.dorrobex.misyren_motorist";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.0.5";
  // Fields from build type: release
  public static final int APP_CLIENT_ID = 51966;
  public static final long LOCATION_UPDATE_FASTEST_INTERVAL_GOOGLE_API = 5000L;
  public static final long LOCATION_UPDATE_INTERVAL_GOOGLE_API = 10000L;
  public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES_ANDROID_API = 10L;
  public static final long MIN_TIME_BETWEEN_UPDATES_ANDROID_API = 10000L;
}
