package net.dorrobex.misyren_motorist.tile_detection.models2;

import android.os.Parcelable;

/**
 * One cell that holds a looked-up position, with its tile, set and collection.
 */
public abstract class FindTileResult implements Parcelable {

    public static FindTileResult create(TileSetCollection collection, TileSet set, Tile tile, TileCell cell) {
        return new AutoParcel_FindTileResult(collection, set, tile, cell);
    }

    public abstract TileSetCollection collection();

    public abstract TileSet set();

    public abstract Tile tile();

    public abstract TileCell cell();
}
