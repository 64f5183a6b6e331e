/*
 * Immutable tile record made of two optional Long ids (tileSetId and dbId), an int id, an int
 * hysteresisSeconds and a non-null list of Cell. Instances come from one of two places. The nested
 * Builder's _build first checks that id, hysteresisSeconds and cells were each set. A Parcel,
 * through CREATOR, reads the values in the same order writeToParcel writes them. equals and
 * hashCode cover all five fields, and two null ids count as equal.
 */
package net.dorrobex.misyren_motorist.tile_detection.models2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.BitSet;
import java.util.List;

final class AutoParcel_Tile extends Tile {

    private final Long tileSetId;
    private final Long dbId;
    private final int id;
    private final int hysteresisSeconds;
    private final List<Cell> cells;

    private AutoParcel_Tile(
            Long tileSetId,
            Long dbId,
            int id,
            int hysteresisSeconds,
            List<Cell> cells) {
        this.tileSetId = tileSetId;
        this.dbId = dbId;
        this.id = id;
        this.hysteresisSeconds = hysteresisSeconds;
        // Only cells is null-checked; tileSetId and dbId may stay null, as their Nullable
        // accessors state.
        if (cells == null) {
            throw new NullPointerException("Null cells");
        }
        this.cells = cells;
    }

    @Nullable
    @Override
    public Long tileSetId() {
        return tileSetId;
    }

    @Nullable
    @Override
    public Long dbId() {
        return dbId;
    }

    @Override
    protected int id() {
        return id;
    }

    @Override
    public int hysteresisSeconds() {
        return hysteresisSeconds;
    }

    @Override
    public List<Cell> cells() {
        return cells;
    }

    @Override
    public String toString() {
        return "Tile{"
            + "tileSetId=" + tileSetId + ", "
            + "dbId=" + dbId + ", "
            + "id=" + id + ", "
            + "hysteresisSeconds=" + hysteresisSeconds + ", "
            + "cells=" + cells
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Tile) {
            Tile that = (Tile) o;
            // For the two optional ids, null matches only null; otherwise Long.equals decides. The
            // int fields compare with ==, and cells uses the list's own equals.
            return ((this.tileSetId == null) ? (that.tileSetId() == null) : this.tileSetId.equals(that.tileSetId()))
                 && ((this.dbId == null) ? (that.dbId() == null) : this.dbId.equals(that.dbId()))
                 && (this.id == that.id())
                 && (this.hysteresisSeconds == that.hysteresisSeconds())
                 && (this.cells.equals(that.cells()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // A null id adds 0 here, which keeps hashing consistent with the null rule in equals.
        h ^= (tileSetId == null) ? 0 : this.tileSetId.hashCode();
        h *= 1000003;
        h ^= (dbId == null) ? 0 : dbId.hashCode();
        h *= 1000003;
        h ^= id;
        h *= 1000003;
        h ^= hysteresisSeconds;
        h *= 1000003;
        h ^= cells.hashCode();
        return h;
    }

    private static final ClassLoader CL = AutoParcel_Tile.class.getClassLoader();
    private AutoParcel_Tile(Parcel in) {
        // Reads follow writeToParcel order. The two ints were written boxed, so they come back as
        // Integer and are unboxed here. The fifth value is cast unchecked to List<Cell>, and a
        // null list is rejected by the delegated constructor.
        this((Long) in.readValue(CL),
            (Long) in.readValue(CL),
            ((Integer) in.readValue(CL)).intValue(),
            ((Integer) in.readValue(CL)).intValue(),
            (List<Cell>) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(tileSetId);
        dest.writeValue(dbId);
        // Boxing sends the ints through writeValue like the other fields, which lets the reader
        // cast each one back to Integer.
        dest.writeValue((Integer) id);
        dest.writeValue((Integer) hysteresisSeconds);
        dest.writeValue(cells);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutoParcel_Tile> CREATOR =
        new Parcelable.Creator<AutoParcel_Tile>() {
        @Override
        public AutoParcel_Tile createFromParcel(Parcel in) {
            return new AutoParcel_Tile(in);
        }

        @Override
        public AutoParcel_Tile[] newArray(int size) {
            return new AutoParcel_Tile[size];
        }
    };

    static final class Builder extends Tile.Builder {

        private Long tileSetId;
        private Long dbId;
        private int id;
        private int hysteresisSeconds;
        private List<Cell> cells;
        /**
         * Bits 0, 1 and 2 record that id, hysteresisSeconds and cells were set. This is needed
         * because an int left at its default 0 cannot be told apart from one set to 0. tileSetId
         * and dbId have no bit because they are optional.
         */
        private final BitSet propertySet = new BitSet();
        Builder() {}

        /**
         * Copies every property of an existing Tile through the setters, so all three required
         * bits end up set.
         */
        Builder(Tile source) {
            this.tileSetId(source.tileSetId());
            this.dbId(source.dbId());
            this.id(source.id());
            this.hysteresisSeconds(source.hysteresisSeconds());
            this.cells(source.cells());
        }

        @Override
        public Tile.Builder tileSetId(Long tileSetId) {
            this.tileSetId = tileSetId;
            return this;
        }

        @Override
        public Tile.Builder dbId(Long dbId) {
            this.dbId = dbId;
            return this;
        }

        @Override
        public Tile.Builder id(int id) {
            this.id = id;
            propertySet.set(0);
            return this;
        }

        @Override
        public Tile.Builder hysteresisSeconds(int hysteresisSeconds) {
            this.hysteresisSeconds = hysteresisSeconds;
            propertySet.set(1);
            return this;
        }

        @Override
        public Tile.Builder cells(List<Cell> cells) {
            // Passing null still marks cells as set; the null is rejected only later, by the Tile
            // constructor inside _build.
            this.cells = cells;
            propertySet.set(2);
            return this;
        }

        @Override
        public Tile _build() {
            // Fewer than three set bits means at least one required property was never given. For
            // example, a builder given only cells has bits 0 and 1 clear, so the loop produces
            // "Missing required properties: id hysteresisSeconds".
            if (propertySet.cardinality() < 3) {
                String[] propertyNames = {
                    "id",
                    "hysteresisSeconds",
                    "cells",
                };
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 3; i++) {
                    if (!propertySet.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Reached only when all three bits are set; tileSetId and dbId pass through as null if
            // they were never set.
            return new AutoParcel_Tile(
                this.tileSetId,
                this.dbId,
                this.id,
                this.hysteresisSeconds,
                this.cells);
        }

    }

}
