package net.dorrobex.misyren_motorist.tile_detection.models2;

import java.util.List;

/**
 * A numbered collection of tile sets, the unit the server names in its tile message.
 */
public abstract class TileSetCollection {

    public static Builder builder() {
        return new AutoParcel_TileSetCollection.Builder();
    }

    public static Builder builder(TileSetCollection source) {
        return new AutoParcel_TileSetCollection.Builder(source);
    }

    public abstract int id();

    public abstract List<TileSet> tileSets();

    public abstract static class Builder {

        public abstract Builder id(int id);

        public abstract Builder tileSetsList(List<TileSet> tileSets);

        public abstract TileSetCollection build();
    }
}
