/*
 * Describes a tile set by its ids, location name, bounds and an optional tile list, plus an
 * optional origin and grid layout. The public cell-count getters and builder setters are aliases
 * of the package-private grid sizes. The builder's origin(LatLng) splits a point into the two
 * origin coordinates.
 */
package net.dorrobex.misyren_motorist.tile_detection.models2;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.List;

import net.dorrobex.javacommon.model.LatLng;

/**
 * A grid of cells laid out from its origin, the north-west corner: cellCountEastWest columns of
 * cellWidth arc-seconds and cellCountNorthSouth rows of cellHeight arc-seconds.
 */
public abstract class TileSet implements Parcelable {

    public static Builder builder() {
        return new AutoParcel_TileSet.Builder();
    }

    public static Builder builder(TileSet source) {
        return new AutoParcel_TileSet.Builder(source);
    }

    public abstract int id();

    public abstract int tileSetCollectionId();

    public abstract int locationId();

    public abstract String locationName();

    /**
     * Tile.GridCell.inTileSet unboxes the origin and both cell sizes, so converting grid cells
     * needs all four set. A null there throws NullPointerException.
     */
    @Nullable
    protected abstract Double originLat();

    @Nullable
    protected abstract Double originLng();

    @Nullable
    abstract Integer gridSizeEast();

    @Nullable
    abstract Integer gridSizeSouth();

    /**
     * Given in arc-seconds: GridCell divides by 3600, so 36 gives a cell 0.01 degrees wide.
     * Example: origin longitude 10.0 and column 2 give a west edge of 10.02.
     */
    @Nullable
    public abstract Integer cellWidth();

    @Nullable
    public abstract Integer cellHeight();

    public abstract TileSetBounds bounds();

    @Nullable
    public abstract List<Tile> tiles();

    /**
     * May return null, since gridSizeEast is nullable.
     */
    public Integer cellCountEastWest() {
        return gridSizeEast();
    }

    public Integer cellCountNorthSouth() {
        return gridSizeSouth();
    }

    public abstract static class Builder {

        public abstract Builder id(int id);

        public abstract Builder tileSetCollectionId(int tileSetCollectionId);

        public abstract Builder locationId(int locationId);

        public abstract Builder locationName(String locationName);

        public abstract Builder originLat(Double originLat);

        public abstract Builder originLng(Double originLng);

        public abstract Builder gridSizeEast(Integer gridSizeEast);

        public abstract Builder gridSizeSouth(Integer gridSizeSouth);

        public abstract Builder cellWidth(Integer cellWidth);

        public abstract Builder cellHeight(Integer cellHeight);

        public abstract Builder bounds(TileSetBounds bounds);

        public abstract Builder tiles(@Nullable List<Tile> tiles);

        public abstract TileSet build();

        public Builder origin(LatLng origin) {
            return originLat(origin.getLat()).originLng(origin.getLng());
        }

        /**
         * Takes an int, boxed into the Integer property, so this alias cannot set the count back
         * to null.
         */
        public Builder cellCountEastWest(int count) {
            return gridSizeEast(count);
        }

        public Builder cellCountNorthSouth(int count) {
            return gridSizeSouth(count);
        }
    }
}
