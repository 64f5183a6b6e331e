/*
 * Immutable value that bundles one TileSetCollection, one TileSet, one Tile and one TileCell, none
 * of which may be null, with field-by-field equality and hashing. It crosses an Android Parcel in
 * two steps. writeToParcel writes the four values in a fixed order. CREATOR then calls the private
 * Parcel constructor, which reads them back in that same order and hands them to the null-checking
 * constructor.
 */
package net.dorrobex.misyren_motorist.tile_detection.models2;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_FindTileResult extends FindTileResult {

    private final TileSetCollection collection;
    private final TileSet set;
    private final Tile tile;
    private final TileCell cell;

    AutoParcel_FindTileResult(
            TileSetCollection collection,
            TileSet set,
            Tile tile,
            TileCell cell) {
        // Each argument is checked before it is stored, so a null in any position fails at once
        // with a message naming that argument, and no half-filled object is ever returned.
        if (collection == null) {
            throw new NullPointerException("Null collection");
        }
        this.collection = collection;
        if (set == null) {
            throw new NullPointerException("Null set");
        }
        this.set = set;
        if (tile == null) {
            throw new NullPointerException("Null tile");
        }
        this.tile = tile;
        if (cell == null) {
            throw new NullPointerException("Null cell");
        }
        this.cell = cell;
    }

    @Override
    public TileSetCollection collection() {
        return collection;
    }

    @Override
    public TileSet set() {
        return set;
    }

    @Override
    public Tile tile() {
        return tile;
    }

    @Override
    public TileCell cell() {
        return cell;
    }

    @Override
    public String toString() {
        return "FindTileResult{"
            + "collection=" + collection + ", "
            + "set=" + set + ", "
            + "tile=" + tile + ", "
            + "cell=" + cell
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any FindTileResult, not only this class, and reads the other side through its
        // accessors, so a different implementation with equal parts counts as equal.
        if (o instanceof FindTileResult) {
            FindTileResult that = (FindTileResult) o;
            return (this.collection.equals(that.collection()))
                 && (this.set.equals(that.set()))
                 && (this.tile.equals(that.tile()))
                 && (this.cell.equals(that.cell()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then
        // XORs in that field's hash. It uses the same four fields as equals, so equal results
        // always hash alike.
        int h = 1;
        h *= 1000003;
        h ^= collection.hashCode();
        h *= 1000003;
        h ^= set.hashCode();
        h *= 1000003;
        h ^= tile.hashCode();
        h *= 1000003;
        h ^= cell.hashCode();
        return h;
    }

    /**
     * Class loader passed to every readValue call so that values in the parcel are created with
     * this app's classes.
     */
    private static final ClassLoader CL = AutoParcel_FindTileResult.class.getClassLoader();
    /**
     * The reads must mirror writeToParcel exactly: collection, set, tile, cell. A value that comes
     * back null makes the delegated constructor throw NullPointerException.
     */
    private AutoParcel_FindTileResult(Parcel in) {
        this((TileSetCollection) in.readValue(CL),
            (TileSet) in.readValue(CL),
            (Tile) in.readValue(CL),
            (TileCell) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(collection);
        dest.writeValue(set);
        dest.writeValue(tile);
        dest.writeValue(cell);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutoParcel_FindTileResult> CREATOR
        = new Parcelable.Creator<AutoParcel_FindTileResult>() {
        @Override
        public AutoParcel_FindTileResult createFromParcel(Parcel in) {
            return new AutoParcel_FindTileResult(in);
        }

        @Override
        public AutoParcel_FindTileResult[] newArray(int size) {
            return new AutoParcel_FindTileResult[size];
        }
    };

}
