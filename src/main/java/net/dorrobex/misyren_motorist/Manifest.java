package net.dorrobex.misyren_motorist;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name prefixed with the application id, making it unique to this app.
   */
  public static final class permission {
    public static final String MAPS_RECEIVE = "net.dorrobex.misyren_motorist.permission.MAPS_RECEIVE";
  }
}
