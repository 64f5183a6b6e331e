/*
 * Stores tile detection data in a local SQLite file and reads it back. A collection, its tile
 * sets, their tiles and each tile's cells go into four tables, and the row id returned for a
 * parent is written into its children. open must run before any other call, because every method
 * uses the db handle it sets, and close releases that handle. saveTileSetCollection wraps the
 * whole graph in runInTransaction, so it is written completely or not at all. Reads either rebuild
 * one tile set through TileSetCursorWrapper or, for a position, return each matching cell joined
 * with its tile set.
 */
package net.dorrobex.misyren_motorist.tile_detection.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dorrobex.javacommon.model.LatLng;
import net.dorrobex.misyren_motorist.tile_detection.models2.FindTileResult;
import net.dorrobex.misyren_motorist.tile_detection.models2.Tile;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileCell;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSet;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSetBounds;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSetCollection;

class SyncDbImpl implements SynchronousDatabase {

    private final Context context;
    /**
     * Null until open succeeds and again after close; every other method dereferences it without a
     * check.
     */
    private SQLiteDatabase db;
    /**
     * Guards open and close with getAndSet, so a second open without a close in between does
     * nothing, and close acts only once per open.
     */
    private AtomicBoolean opened = new AtomicBoolean(false);

    /**
     * Each thread reuses its own ContentValues across saves instead of allocating one per row.
     * Every save clears it first, so keys left from the previous table's row don't end up in the
     * next insert.
     */
    private final ThreadLocal<ContentValues> cv = new ThreadLocal<ContentValues>() {
        @Override
        protected ContentValues initialValue() {
            return new ContentValues();
        }
    };

    SyncDbImpl(Context context) {
        // Keeps only the application context, which lives as long as the process, rather than
        // whatever shorter-lived context the caller passed.
        this.context = context.getApplicationContext();
    }


    @Override
    public void open() throws SQLiteException {

        // Only the caller that flips the flag from false to true goes on to open the database.
        if (!opened.getAndSet(true)) {
            try {
                DataBaseHelper helper = new DataBaseHelper(context, "db.sqlite");

                // An existing handle that is still open and writable is kept; otherwise a writable
                // one is fetched from the helper.
                if (db == null || !db.isOpen() || db.isReadOnly()) {
                    db = helper.getWritableDatabase();
                }

            } catch (SQLiteException e) {
                // Resetting the flag lets a later open try again after this failure; without it
                // every later open would skip the body and leave db null.
                opened.set(false);
                db = null;
                throw e;
            }
        }
    }

    @Override
    public void close() throws SQLiteException {
        // Acts only if currently opened, so a repeated close is a no-op.
        if (opened.getAndSet(false)) {
            db.close();
            db= null;
        }
    }

    /**
     * Writes just the collection row, keyed by its id. With CONFLICT_REPLACE a conflicting stored
     * row is replaced, and the new row id, or -1 on error, is returned.
     */
    private long saveTileSetCollection(final TileSetCollection collection) {

        ContentValues cv = this.cv.get();
        cv.clear();

        cv.put("_id", collection.id());

        return db.insertWithOnConflict(
                "tile_set_collection",
                null,
                cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void saveTileSetCollection(final TileSetCollection collection, boolean saveChildren) throws SQLiteException {

        // Runs inside one transaction, so a failure while saving any set, tile or cell rolls back
        // the collection row and everything written before it.
        runInTransaction(new Database.InTransactionTask<Void>() {

            @Override
            public Void run(SynchronousDatabase syncDb) throws SQLiteException {
                // The task receives this same object typed as the interface; the cast reaches the
                // private collection-only overload.
                SyncDbImpl db = (SyncDbImpl)syncDb;
                db.saveTileSetCollection(collection);
                for (TileSet ts : collection.tileSets()) {
                    // The row id returned for the set becomes the tile_set_id of each of its
                    // tiles.
                    long tilesetId = db.saveTileSet(ts);

                    List<Tile> tiles = ts.tiles();
                    // A set without a tile list is saved on its own, with no tiles or cells.
                    if (tiles != null) {
                        for (Tile t : tiles) {

                            // A copy is built so that it carries the row id of the set just saved.
                            Tile tile = Tile.builder(t).tileSetId(tilesetId).build();

                            long tileId = db.saveTile(tile);
                            // Cells are read from the original tile for this set. Each is copied
                            // with the tile's new row id before saving, so every cell row points
                            // at the tile row just written.
                            for (TileCell c : t.cellsInTileSet(ts)) {

                                final TileCell cell = TileCell.builder(c)
                                        .tileId(tileId)
                                        .build();

                                db.saveCell(cell);
                            }
                        }
                    }
                }
                return null;
            }
        });
    }

    @Override
    public long saveTileSet(TileSet ts) throws SQLiteException {

        ContentValues cv = this.cv.get();
        cv.clear();

        // The set keeps its own id as _id; if that conflicts with a stored row, CONFLICT_REPLACE
        // swaps the old row for this one.
        cv.put("_id", ts.id());
        TileSetBounds bounds = ts.bounds();
        // Bounds go into four separate columns, the same ones TileSetCursorWrapper and the
        // position query read back.
        cv.put("north_lat", bounds.north());
        cv.put("east_lng", bounds.east());
        cv.put("south_lat", bounds.south());
        cv.put("west_lng", bounds.west());

        cv.put("cell_height_seconds", ts.cellHeight());
        cv.put("cell_width_seconds", ts.cellWidth());
        cv.put("grid_size_east", ts.cellCountEastWest());
        cv.put("grid_size_south", ts.cellCountNorthSouth());

        cv.put("tile_set_collection_id", ts.tileSetCollectionId());
        cv.put("location_id", ts.locationId());
        cv.put("location_name", ts.locationName());

        return db.insertWithOnConflict(
                "tile_set",
                null,
                cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public long saveTile(Tile tile) throws SQLiteException {

        ContentValues cv = this.cv.get();
        cv.clear();
        // No _id is set, so the database assigns the row id. saveTile returns that id, and the
        // caller writes it into each cell's tile_id.
        cv.put("tile_set_id", tile.tileSetId());
        cv.put("tile_number", tile.tileNumber());
        cv.put("hysteresis_seconds", tile.hysteresisSeconds());
        return db.insertWithOnConflict(
                "tile",
                null,
                cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public long saveCell(TileCell cell) throws SQLiteException {

        ContentValues cv = this.cv.get();
        cv.clear();
        cv.put("tile_id", cell.tileId());
        // The north-east corner supplies the north and east edges, and the south-west corner the
        // south and west edges.
        cv.put("north_latitude", cell.northEast().getLat());
        cv.put("east_longitude", cell.northEast().getLng());
        cv.put("south_latitude", cell.southWest().getLat());
        cv.put("west_longitude", cell.southWest().getLng());
        return db.insertWithOnConflict(
                "cell",
                null,
                cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public TileSet getTileSetByNumber(int number) throws SQLiteException {

        // The number is matched against _id, and the limit of 1 keeps at most one row.
        TileSetCursorWrapper c = new TileSetCursorWrapper(
                db.query("tile_set",
                        new String[]{"*"},
                        "_id = ?",
                        new String[]{Integer.toString(number)},
                        null,
                        null,
                        null,
                        "1"));

        TileSet ts = null;
        // Returns null when no row matches.
        if (c.moveToFirst()) ts = c.getTileSet();
        c.close();

        return ts;
    }

    @Override
    public <T> T runInTransaction(Database.InTransactionTask<T> task) {
        T rc;
        try {
            // setTransactionSuccessful is reached only if the task returns normally.
            // endTransaction in the finally block then commits; on any exception it rolls back,
            // and the exception propagates to the caller.
            db.beginTransaction();
            rc = task.run(this);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return rc;
    }

    @Override
    public List<FindTileResult> findTileForPositionInCollection(LatLng latLng, long tileSetCollectionId) {

        // Selects every cell whose stored box contains the point, inclusive on all four edges,
        // within one collection, with the highest tile set id first. Example: lat 10.5 and lng
        // 20.5 match a box with north 11, south 10, east 21 and west 20.
        String query =
                "SELECT tc.*, ts.*  " +
                        "FROM tile_cell tc " +
                        " JOIN tile_set ts ON tc.tile_set_id == ts._id" +
                        " JOIN tile_set_collection tsc ON ts.tile_set_collection_id == tsc._id" +
                        " WHERE ( CAST(? as decimal) <= north_latitude_hysteresis AND " +
                        " CAST(? as decimal) <= east_longitude_hysteresis AND " +
                        " CAST(? as decimal) >= south_latitude_hysteresis AND " +
                        " CAST(? as decimal) >= west_longitude_hysteresis AND " +
                        " ? = tile_set_collection_id)" +
                        "ORDER BY tile_set_id DESC";

        // Bind arguments go in as strings, and the CASTs in the query turn the coordinates back
        // into numbers so the comparisons are numeric. Latitude and longitude each appear twice
        // because each is tested against two edges.
        String lat = Double.toString(latLng.getLat());
        String lng = Double.toString(latLng.getLng());

        String[] args = {
                lat,
                lng,
                lat,
                lng,
                Long.toString(tileSetCollectionId)
        };

        Cursor c = db.rawQuery(query, args);

        // Stays empty when no row matches.
        List<FindTileResult> results = new ArrayList<>();

        while (c.moveToNext()) {

            // Each row carries the joined set's bounds and grid, the tile fields and the cell's
            // edges; the loop rebuilds one object of each from them.
            int setId = c.getInt(c.getColumnIndex("tile_set_id"));

            double north = c.getDouble(c.getColumnIndex("north_lat"));
            double east = c.getDouble(c.getColumnIndex("east_lng"));
            double south = c.getDouble(c.getColumnIndex("south_lat"));
            double west = c.getDouble(c.getColumnIndex("west_lng"));

            int cellWidth = c.getInt(c.getColumnIndex("cell_width_seconds"));
            int cellHeight = c.getInt(c.getColumnIndex("cell_height_seconds"));
            int gridWidth = c.getInt(c.getColumnIndex("grid_size_east"));
            int gridHeight = c.getInt(c.getColumnIndex("grid_size_south"));

            int tileId = c.getInt(c.getColumnIndex("tile_id"));
            int tileNumber = c.getInt(c.getColumnIndex("tile_number"));
            int tileHysteresisSeconds = c.getInt(c.getColumnIndex("hysteresis_seconds"));

            double cellNorth = c.getDouble(c.getColumnIndex("north_latitude"));
            double cellSouth = c.getDouble(c.getColumnIndex("south_latitude"));
            double cellEast = c.getDouble(c.getColumnIndex("east_longitude"));
            double cellWest = c.getDouble(c.getColumnIndex("west_longitude"));

            String locationName = c.getString(c.getColumnIndex("location_name"));
            int locationId = c.getInt(c.getColumnIndex("location_id"));

            // The collection and tile are rebuilt with empty child lists, so each result holds
            // just the one matched set, tile and cell rather than the full hierarchy.
            TileSetCollection collection = TileSetCollection.builder()
                    .id((int) tileSetCollectionId)
                    .tileSetsList(Collections.<TileSet>emptyList())
                    .build();

            // As in TileSetCursorWrapper, the origin is the north-west corner of the set's bounds.
            TileSet set = TileSet.builder()
                    .cellCountEastWest(gridWidth)
                    .cellCountNorthSouth(gridHeight)
                    .cellWidth(cellWidth)
                    .cellHeight(cellHeight)
                    .origin(new LatLng(north, west))
                    .bounds(TileSetBounds.create(north, east, south, west))
                    .locationName(locationName)
                    .locationId(locationId)
                    .tileSetCollectionId((int) tileSetCollectionId)
                    .id(setId)
                    .build();

            Tile tile = Tile.builder()
                    .tileSetId((long) setId)
                    .tileNumber(tileNumber)
                    .hysteresisSeconds(tileHysteresisSeconds)
                    .cellList(Collections.<TileCell>emptyList())
                    .build();

            TileCell cell = TileCell.builder()
                    .tileId(tileId)
                    .northEast(new LatLng(cellNorth, cellEast))
                    .southWest(new LatLng(cellSouth, cellWest))
                    .build();

            results.add(FindTileResult.create(collection, set, tile, cell));
        }
        c.close();

        return results;
    }
}
