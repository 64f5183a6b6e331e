/*
 * Public entry point for bounds values. create takes the edges in north, east, south, west order
 * and returns the package's immutable implementation.
 */
package net.dorrobex.misyren_motorist.tile_detection.models2;

/**
 * The edges of a tile set in degrees.
 */
public abstract class TileSetBounds {

    public static TileSetBounds create(double north, double east, double south, double west) {
        return new AutoParcel_TileSetBounds(north, east, south, west);
    }

    public abstract double north();

    public abstract double east();

    public abstract double south();

    public abstract double west();
}
