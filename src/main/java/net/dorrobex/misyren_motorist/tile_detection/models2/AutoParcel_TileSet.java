/*
 * Immutable tile set record: three int ids, a non-null location name, optional origin coordinates,
 * grid sizes and cell dimensions, a non-null TileSetBounds and an optional list of Tile. The
 * nested Builder collects the values. Its build() insists that id, tileSetCollectionId,
 * locationId, locationName and bounds were set, and the constructor then rejects a null name or
 * bounds. The record crosses an Android Parcel through writeToParcel and CREATOR, which must read
 * the twelve values in the order they were written. equals and hashCode cover all twelve fields,
 * and for each optional one null matches only null.
 */
package net.dorrobex.misyren_motorist.tile_detection.models2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.BitSet;
import java.util.List;

final class AutoParcel_TileSet extends TileSet {

    private final int id;
    private final int tileSetCollectionId;
    private final int locationId;
    private final String locationName;
    /**
     * These six fields and tiles may be null; equals, hashCode, the parcel code and the Builder
     * all accept that state.
     */
    private final Double originLat;
    private final Double originLng;
    private final Integer gridSizeEast;
    private final Integer gridSizeSouth;
    private final Integer cellWidth;
    private final Integer cellHeight;
    private final TileSetBounds bounds;
    private final List<Tile> tiles;

    private AutoParcel_TileSet(
            int id,
            int tileSetCollectionId,
            int locationId,
            String locationName,
            Double originLat,
            Double originLng,
            Integer gridSizeEast,
            Integer gridSizeSouth,
            Integer cellWidth,
            Integer cellHeight,
            TileSetBounds bounds,
            List<Tile> tiles) {
        this.id = id;
        this.tileSetCollectionId = tileSetCollectionId;
        this.locationId = locationId;
        // Only locationName and bounds are null-checked. The Builder sets the required bit even
        // for a null argument, so a null name or bounds is caught here rather than in build().
        if (locationName == null) {
            throw new NullPointerException("Null locationName");
        }
        this.locationName = locationName;
        this.originLat = originLat;
        this.originLng = originLng;
        this.gridSizeEast = gridSizeEast;
        this.gridSizeSouth = gridSizeSouth;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        if (bounds == null) {
            throw new NullPointerException("Null bounds");
        }
        this.bounds = bounds;
        // tiles is stored as given and may be null, which the Nullable accessor and the Builder's
        // tiles setter both allow.
        this.tiles = tiles;
    }

    @Override
    public int id() {
        return id;
    }

    @Override
    public int tileSetCollectionId() {
        return tileSetCollectionId;
    }

    @Override
    public int locationId() {
        return locationId;
    }

    @Override
    public String locationName() {
        return locationName;
    }

    @Nullable
    @Override
    protected Double originLat() {
        return originLat;
    }

    @Nullable
    @Override
    protected Double originLng() {
        return originLng;
    }

    @Nullable
    @Override
    Integer gridSizeEast() {
        return gridSizeEast;
    }

    @Nullable
    @Override
    Integer gridSizeSouth() {
        return gridSizeSouth;
    }

    @Nullable
    @Override
    public Integer cellWidth() {
        return cellWidth;
    }

    @Nullable
    @Override
    public Integer cellHeight() {
        return cellHeight;
    }

    @Override
    public TileSetBounds bounds() {
        return bounds;
    }

    @Nullable
    @Override
    public List<Tile> tiles() {
        return tiles;
    }

    @Override
    public String toString() {
        return "TileSet{"
            + "id=" + id + ", "
            + "tileSetCollectionId=" + tileSetCollectionId + ", "
            + "locationId=" + locationId + ", "
            + "locationName=" + locationName + ", "
            + "originLat=" + originLat + ", "
            + "originLng=" + originLng + ", "
            + "gridSizeEast=" + gridSizeEast + ", "
            + "gridSizeSouth=" + gridSizeSouth + ", "
            + "cellWidth=" + cellWidth + ", "
            + "cellHeight=" + cellHeight + ", "
            + "bounds=" + bounds + ", "
            + "tiles=" + tiles
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TileSet) {
            TileSet that = (TileSet) o;
            // The ints compare with ==. locationName and bounds use equals directly because the
            // constructor guarantees they are non-null. Each optional field gets a null-safe
            // check. Any TileSet is accepted, and it is read through its accessors.
            return (this.id == that.id())
                 && (this.tileSetCollectionId == that.tileSetCollectionId())
                 && (this.locationId == that.locationId())
                 && (this.locationName.equals(that.locationName()))
                 && ((this.originLat == null) ? (that.originLat() == null) : this.originLat.equals(that.originLat()))
                 && ((this.originLng == null) ? (that.originLng() == null) : this.originLng.equals(that.originLng()))
                 && ((this.gridSizeEast == null) ? (that.gridSizeEast() == null) : this.gridSizeEast.equals(that.gridSizeEast()))
                 && ((this.gridSizeSouth == null) ? (that.gridSizeSouth() == null) : this.gridSizeSouth.equals(that.gridSizeSouth()))
                 && ((this.cellWidth == null) ? (that.cellWidth() == null) : this.cellWidth.equals(that.cellWidth()))
                 && ((this.cellHeight == null) ? (that.cellHeight() == null) : this.cellHeight.equals(that.cellHeight()))
                 && (this.bounds.equals(that.bounds()))
                 && ((this.tiles == null) ? (that.tiles() == null) : this.tiles.equals(that.tiles()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Runs the same chain of multiply by 1000003, then XOR, over all twelve fields in
        // declaration order; a null optional field adds 0, as in equals. Example first step: h = 1
        // becomes 1000003, and XOR with id 7 gives 1000004, because the low hex digit 3 ^ 7 = 4.
        int h = 1;
        h *= 1000003;
        h ^= id;
        h *= 1000003;
        h ^= tileSetCollectionId;
        h *= 1000003;
        h ^= locationId;
        h *= 1000003;
        h ^= locationName.hashCode();
        h *= 1000003;
        h ^= (originLat == null) ? 0 : this.originLat.hashCode();
        h *= 1000003;
        h ^= (originLng == null) ? 0 : this.originLng.hashCode();
        h *= 1000003;
        h ^= (gridSizeEast == null) ? 0 : this.gridSizeEast.hashCode();
        h *= 1000003;
        h ^= (gridSizeSouth == null) ? 0 : this.gridSizeSouth.hashCode();
        h *= 1000003;
        h ^= (cellWidth == null) ? 0 : this.cellWidth.hashCode();
        h *= 1000003;
        h ^= (cellHeight == null) ? 0 : this.cellHeight.hashCode();
        h *= 1000003;
        h ^= bounds.hashCode();
        h *= 1000003;
        h ^= (tiles == null) ? 0 : this.tiles.hashCode();
        return h;
    }

    /**
     * Class loader passed to every readValue call so that values in the parcel are created with
     * this app's classes.
     */
    private static final ClassLoader CL = AutoParcel_TileSet.class.getClassLoader();
    private AutoParcel_TileSet(Parcel in) {
        // Reads follow writeToParcel order exactly. The first three values are unboxed, so they
        // must be non-null Integers, which writeToParcel guarantees by boxing the int fields.
        // Nulls read back for the optional fields pass straight through, while a null name or
        // bounds fails in the delegated constructor.
        this(((Integer) in.readValue(CL)).intValue(),
            ((Integer) in.readValue(CL)).intValue(),
            ((Integer) in.readValue(CL)).intValue(),
            (String) in.readValue(CL),
            (Double) in.readValue(CL),
            (Double) in.readValue(CL),
            (Integer) in.readValue(CL),
            (Integer) in.readValue(CL),
            (Integer) in.readValue(CL),
            (Integer) in.readValue(CL),
            (TileSetBounds) in.readValue(CL),
            (List<Tile>) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxes each int so writeValue stores it as an Integer, matching the casts in the Parcel
        // constructor. Changing the order here without changing the reads would shift every field
        // that follows.
        dest.writeValue((Integer) id);
        dest.writeValue((Integer) tileSetCollectionId);
        dest.writeValue((Integer) locationId);
        dest.writeValue(locationName);
        dest.writeValue(originLat);
        dest.writeValue(originLng);
        dest.writeValue(gridSizeEast);
        dest.writeValue(gridSizeSouth);
        dest.writeValue(cellWidth);
        dest.writeValue(cellHeight);
        dest.writeValue(bounds);
        dest.writeValue(tiles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutoParcel_TileSet> CREATOR =
        new Parcelable.Creator<AutoParcel_TileSet>() {
        @Override
        public AutoParcel_TileSet createFromParcel(Parcel in) {
            return new AutoParcel_TileSet(in);
        }

        @Override
        public AutoParcel_TileSet[] newArray(int size) {
            return new AutoParcel_TileSet[size];
        }
    };

    static final class Builder extends TileSet.Builder {

        private int id;
        private int tileSetCollectionId;
        private int locationId;
        private String locationName;
        private Double originLat;
        private Double originLng;
        private Integer gridSizeEast;
        private Integer gridSizeSouth;
        private Integer cellWidth;
        private Integer cellHeight;
        private TileSetBounds bounds;
        private List<Tile> tiles;
        /**
         * Bits 0 to 4 stand for id, tileSetCollectionId, locationId, locationName and bounds, the
         * order of propertyNames in build(). The optional setters touch no bit.
         */
        private final BitSet propertySet = new BitSet();
        Builder() {}

        /**
         * Copies every property of source through the setters, so all five required bits end up
         * set and a later build() passes the bit check.
         */
        Builder(TileSet source) {
            this.id(source.id());
            this.tileSetCollectionId(source.tileSetCollectionId());
            this.locationId(source.locationId());
            this.locationName(source.locationName());
            this.originLat(source.originLat());
            this.originLng(source.originLng());
            this.gridSizeEast(source.gridSizeEast());
            this.gridSizeSouth(source.gridSizeSouth());
            this.cellWidth(source.cellWidth());
            this.cellHeight(source.cellHeight());
            this.bounds(source.bounds());
            this.tiles(source.tiles());
        }

        @Override
        public TileSet.Builder id(int id) {
            this.id = id;
            propertySet.set(0);
            return this;
        }

        @Override
        public TileSet.Builder tileSetCollectionId(int tileSetCollectionId) {
            this.tileSetCollectionId = tileSetCollectionId;
            propertySet.set(1);
            return this;
        }

        @Override
        public TileSet.Builder locationId(int locationId) {
            this.locationId = locationId;
            propertySet.set(2);
            return this;
        }

        @Override
        public TileSet.Builder locationName(String locationName) {
            this.locationName = locationName;
            propertySet.set(3);
            return this;
        }

        /**
         * Optional property: this setter leaves propertySet unchanged, so build() succeeds whether
         * or not it was called, and the same holds for the other origin, grid and cell setters.
         */
        @Override
        public TileSet.Builder originLat(Double originLat) {
            this.originLat = originLat;
            return this;
        }

        @Override
        public TileSet.Builder originLng(Double originLng) {
            this.originLng = originLng;
            return this;
        }

        @Override
        public TileSet.Builder gridSizeEast(Integer gridSizeEast) {
            this.gridSizeEast = gridSizeEast;
            return this;
        }

        @Override
        public TileSet.Builder gridSizeSouth(Integer gridSizeSouth) {
            this.gridSizeSouth = gridSizeSouth;
            return this;
        }

        @Override
        public TileSet.Builder cellWidth(Integer cellWidth) {
            this.cellWidth = cellWidth;
            return this;
        }

        @Override
        public TileSet.Builder cellHeight(Integer cellHeight) {
            this.cellHeight = cellHeight;
            return this;
        }

        @Override
        public TileSet.Builder bounds(TileSetBounds bounds) {
            this.bounds = bounds;
            propertySet.set(4);
            return this;
        }

        /**
         * tiles is also optional and sets no bit; a null list builds fine and stays null in the
         * result.
         */
        @Override
        public TileSet.Builder tiles(@Nullable List<Tile> tiles) {
            this.tiles = tiles;
            return this;
        }

        @Override
        public TileSet build() {
            // A missing required property aborts the build. For example, a builder given only id,
            // locationName and bounds has bits 0, 3 and 4 set, a cardinality of 3, and throws
            // "Missing required properties: tileSetCollectionId locationId".
            if (propertySet.cardinality() < 5) {
                String[] propertyNames = {
                    "id",
                    "tileSetCollectionId",
                    "locationId",
                    "locationName",
                    "bounds",
                };
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    if (!propertySet.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Optional fields never set reach the constructor as null, where only locationName and
            // bounds are checked.
            return new AutoParcel_TileSet(
                this.id,
                this.tileSetCollectionId,
                this.locationId,
                this.locationName,
                this.originLat,
                this.originLng,
                this.gridSizeEast,
                this.gridSizeSouth,
                this.cellWidth,
                this.cellHeight,
                this.bounds,
                this.tiles);
        }

    }

}
