/*
 * Turns a row of the tile_set table into a TileSet. The constructor resolves every column index
 * once from the wrapped cursor, and getTileSet then reads the current row through those stored
 * indexes, so walking many rows costs no name lookups per row. Moving and closing the cursor go
 * through the CursorWrapper methods it inherits.
 */
package net.dorrobex.misyren_motorist.tile_detection.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import net.dorrobex.javacommon.model.LatLng;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSet;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSetBounds;

class TileSetCursorWrapper extends CursorWrapper {

    /**
     * Indexes into the wrapped cursor's columns, fixed for the wrapper's life; getColumnIndex
     * gives -1 for a name the query did not return.
     */
    private final int colId;
    private final int colNorth;
    private final int colEast;
    private final int colSouth;
    private final int colWest;
    private final int colHeight;
    private final int colWidth;
    private final int colSizeEast;
    private final int colSizeSouth;
    private final int colCollectionId;
    private final int colLocationId;
    private final int colLocationName;

    /**
     * The cursor must select the tile_set columns under their stored names, as the SELECT * in
     * getTileSetByNumber does.
     */
    public TileSetCursorWrapper(Cursor cursor) {
        super(cursor);

        colId = cursor.getColumnIndex("_id");
        colNorth = cursor.getColumnIndex("north_lat");
        colEast = cursor.getColumnIndex("east_lng");
        colSouth = cursor.getColumnIndex("south_lat");
        colWest = cursor.getColumnIndex("west_lng");
        colHeight = cursor.getColumnIndex("cell_height_seconds");
        colWidth = cursor.getColumnIndex("cell_width_seconds");
        colSizeEast = cursor.getColumnIndex("grid_size_east");
        colSizeSouth = cursor.getColumnIndex("grid_size_south");
        colCollectionId = cursor.getColumnIndex("tile_set_collection_id");
        colLocationId = cursor.getColumnIndex("location_id");
        colLocationName = cursor.getColumnIndex("location_name");
    }

    /**
     * Reads the cursor's current row, so the caller must position it first, as getTileSetByNumber
     * does with moveToFirst. The origin is the north-west corner.
     */
    public TileSet getTileSet() {

        int id = getInt(colId);
        // North and west are read here for the origin and again below for the bounds. The stored
        // grid sizes then become the set's east-west and north-south cell counts.
        LatLng origin = new LatLng(getDouble(colNorth), getDouble(colWest));
        TileSetBounds bounds = TileSetBounds.create(
                getDouble(colNorth),
                getDouble(colEast),
                getDouble(colSouth),
                getDouble(colWest));
        int cellWidthSec = getInt(colWidth);
        int cellHeightSec = getInt(colHeight);
        int gridSizeEast = getInt(colSizeEast);
        int gridSizeSouth = getInt(colSizeSouth);

        return TileSet.builder()
                .id(id)
                .origin(origin)
                .bounds(bounds)
                .cellWidth(cellWidthSec)
                .cellHeight(cellHeightSec)
                .cellCountEastWest(gridSizeEast)
                .cellCountNorthSouth(gridSizeSouth)
                .tileSetCollectionId(getInt(colCollectionId))
                .locationId(getInt(colLocationId))
                .locationName(getString(colLocationName))
                .build();
    }
}
