/*
 * Holds one cell's four edges and its tile id. The corner getters pair the edges into LatLng
 * points, and the builder's corner setters split a point back into two edges, so a round trip
 * through northEast and southWest rebuilds the same edges.
 */
package net.dorrobex.misyren_motorist.tile_detection.models2;

import net.dorrobex.javacommon.model.LatLng;

/**
 * A cell's geographic bounds, belonging to the tile whose database id is tileId.
 */
public abstract class TileCell extends Tile.Cell {

    public static Builder builder() {
        return new AutoParcel_TileCell.Builder();
    }

    public static Builder builder(TileCell source) {
        return new AutoParcel_TileCell.Builder(source);
    }

    public abstract long tileId();

    protected abstract double north();

    protected abstract double east();

    protected abstract double south();

    protected abstract double west();

    public LatLng northEast() {
        return new LatLng(north(), east());
    }

    public LatLng southWest() {
        return new LatLng(south(), west());
    }

    @Override
    TileCell inTileSet(TileSet set, long tileId) {
        return this;
    }

    public abstract static class Builder {

        public abstract Builder tileId(long tileId);

        public abstract Builder north(double north);

        public abstract Builder east(double east);

        public abstract Builder south(double south);

        public abstract Builder west(double west);

        public abstract TileCell build();

        public Builder northEast(LatLng northEast) {
            return north(northEast.getLat()).east(northEast.getLng());
        }

        public Builder southWest(LatLng southWest) {
            return south(southWest.getLat()).west(southWest.getLng());
        }
    }
}
