/*
 * The builder collects the id and the tile-set list and marks each setter call in a bit set.
 * build() throws until both have been called, then hands them to the private constructor, which
 * also rejects a null list. The list is kept as given, not copied, so later changes to it show
 * through tileSets().
 */
package net.dorrobex.misyren_motorist.tile_detection.models2;

import java.util.BitSet;
import java.util.List;

/**
 * Immutable TileSetCollection value. Both properties are required; tileSets is never null.
 */
final class AutoParcel_TileSetCollection extends TileSetCollection {

    private final int id;
    private final List<TileSet> tileSets;

    private AutoParcel_TileSetCollection(int id, List<TileSet> tileSets) {
        this.id = id;
        if (tileSets == null) {
            throw new NullPointerException("Null tileSets");
        }
        this.tileSets = tileSets;
    }

    @Override
    public int id() {
        return id;
    }

    @Override
    public List<TileSet> tileSets() {
        return tileSets;
    }

    @Override
    public String toString() {
        return "TileSetCollection{"
            + "id=" + id + ", "
            + "tileSets=" + tileSets
            + "}";
    }

    static final class Builder extends TileSetCollection.Builder {

        private int id;
        private List<TileSet> tileSets;
        /**
         * Bits 0 and 1 record id and tileSets.
         */
        private final BitSet propertySet = new BitSet();

        Builder() {}

        /**
         * Copying from a source goes through the public setters, so both bits get set.
         */
        Builder(TileSetCollection source) {
            this.id(source.id());
            this.tileSetsList(source.tileSets());
        }

        @Override
        public TileSetCollection.Builder id(int id) {
            this.id = id;
            propertySet.set(0);
            return this;
        }

        @Override
        public TileSetCollection.Builder tileSetsList(List<TileSet> tileSets) {
            // A null list still sets bit 1, so build() passes its check and the constructor throws
            // NullPointerException instead.
            this.tileSets = tileSets;
            propertySet.set(1);
            return this;
        }

        @Override
        public TileSetCollection build() {
            // Fewer than two set bits means a property is missing. Example: calling only id(3)
            // leaves bit 1 clear, and the message reads "Missing required properties: tileSets".
            if (propertySet.cardinality() < 2) {
                String[] propertyNames = {
                    "id",
                    "tileSets",
                };
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 2; i++) {
                    if (!propertySet.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoParcel_TileSetCollection(this.id, this.tileSets);
        }
    }
}
