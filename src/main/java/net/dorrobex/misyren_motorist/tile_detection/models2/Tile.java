package net.dorrobex.misyren_motorist.tile_detection.models2;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A numbered tile of a tile set, made of cells. Cells from the server name their place in the
 * set's grid; cells read back from the database are already geographic TileCells.
 */
public abstract class Tile implements Parcelable {

    private static final double SECONDS_PER_DEGREE = 60d * 60d;

    public static Builder builder() {
        return new AutoParcel_Tile.Builder();
    }

    public static Builder builder(Tile source) {
        return new AutoParcel_Tile.Builder(source);
    }

    @Nullable
    public abstract Long tileSetId();

    @Nullable
    public abstract Long dbId();

    protected abstract int id();

    public abstract int hysteresisSeconds();

    public abstract List<Cell> cells();

    public int tileNumber() {
        return id();
    }

    /**
     * Each cell's geographic bounds in the given set.
     */
    public List<TileCell> cellsInTileSet(TileSet set) {
        List<TileCell> result = new ArrayList<>(cells().size());
        for (Cell cell : cells()) {
            result.add(cell.inTileSet(set, dbId() == null ? 0 : dbId()));
        }
        return result;
    }

    public abstract static class Cell {
        abstract TileCell inTileSet(TileSet set, long tileId);
    }

    /**
     * A cell by its column (counted east) and row (counted south) from the set's north-west
     * corner.
     */
    static final class GridCell extends Cell {
        private final int east;
        private final int south;

        GridCell(int east, int south) {
            this.east = east;
            this.south = south;
        }

        @Override
        TileCell inTileSet(TileSet set, long tileId) {
            double width = set.cellWidth() / SECONDS_PER_DEGREE;
            double height = set.cellHeight() / SECONDS_PER_DEGREE;
            double north = set.originLat() - south * height;
            double west = set.originLng() + east * width;
            return TileCell.builder()
                    .tileId(tileId)
                    .north(north)
                    .east(west + width)
                    .south(north - height)
                    .west(west)
                    .build();
        }
    }

    public abstract static class Builder {

        public abstract Builder tileSetId(Long tileSetId);

        public abstract Builder dbId(Long dbId);

        public abstract Builder id(int id);

        public abstract Builder hysteresisSeconds(int hysteresisSeconds);

        public abstract Builder cells(List<Cell> cells);

        public abstract Tile _build();

        public Tile build() {
            return _build();
        }

        public Builder tileNumber(int tileNumber) {
            return id(tileNumber);
        }

        public Builder cellList(List<TileCell> cells) {
            return cells(new ArrayList<Cell>(cells));
        }
    }
}
