/*
 * Declares the blocking storage calls for tile detection data: an open and close lifecycle, saves
 * for a collection and for each of its levels, a tile set lookup, a transaction wrapper and a
 * query for the cells around a position.
 */
package net.dorrobex.misyren_motorist.tile_detection.database;

import android.database.sqlite.SQLiteException;

import java.util.List;

import net.dorrobex.javacommon.model.LatLng;
import net.dorrobex.misyren_motorist.tile_detection.models2.FindTileResult;
import net.dorrobex.misyren_motorist.tile_detection.models2.Tile;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileCell;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSet;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSetCollection;

public interface SynchronousDatabase {


    /**
     * Must come before the other calls, since the implementation's methods all use the handle it
     * opens.
     */
    void open() throws SQLiteException;

    void close() throws SQLiteException;

    void saveTileSetCollection(TileSetCollection collection, boolean withChildren) throws SQLiteException;

    long saveTileSet(TileSet tileSet) throws SQLiteException;

    long saveTile(Tile tile) throws SQLiteException;

    long saveCell(TileCell cell) throws SQLiteException;

    TileSet getTileSetByNumber(int setNumber) throws SQLiteException;

    <T> T runInTransaction(Database.InTransactionTask<T> task);

    List<FindTileResult> findTileForPositionInCollection(LatLng latLng, long tileSetCollectionId);
}
