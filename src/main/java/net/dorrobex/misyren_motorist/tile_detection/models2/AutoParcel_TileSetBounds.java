/*
 * Stores four edges fixed at construction and bases both equality and hashing on their raw bit
 * patterns, so the two always agree.
 */
package net.dorrobex.misyren_motorist.tile_detection.models2;

/**
 * Immutable TileSetBounds value; doubles compare by bit pattern, as in AutoParcel_TileCell.
 */
final class AutoParcel_TileSetBounds extends TileSetBounds {

    private final double north;
    private final double east;
    private final double south;
    private final double west;

    AutoParcel_TileSetBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    @Override
    public double north() {
        return north;
    }

    @Override
    public double east() {
        return east;
    }

    @Override
    public double south() {
        return south;
    }

    @Override
    public double west() {
        return west;
    }

    @Override
    public String toString() {
        return "TileSetBounds{"
            + "north=" + north + ", "
            + "east=" + east + ", "
            + "south=" + south + ", "
            + "west=" + west
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any TileSetBounds implementation can be equal, compared through its accessors.
        // Bit-pattern comparison makes NaN equal to NaN but 0.0 unequal to -0.0.
        if (o instanceof TileSetBounds) {
            TileSetBounds that = (TileSetBounds) o;
            return (Double.doubleToLongBits(this.north) == Double.doubleToLongBits(that.north()))
                 && (Double.doubleToLongBits(this.east) == Double.doubleToLongBits(that.east()))
                 && (Double.doubleToLongBits(this.south) == Double.doubleToLongBits(that.south()))
                 && (Double.doubleToLongBits(this.west) == Double.doubleToLongBits(that.west()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003, then folds a field's 64 bits by XOR of its high and low
        // halves, and the compound ^= keeps only the low 32 bits. Example: -0.0 has bits
        // 0x8000000000000000, which fold to 0x80000000, while 0.0 folds to 0.
        int h = 1;
        h *= 1000003;
        h ^= (Double.doubleToLongBits(north) >>> 32) ^ Double.doubleToLongBits(north);
        h *= 1000003;
        h ^= (Double.doubleToLongBits(east) >>> 32) ^ Double.doubleToLongBits(east);
        h *= 1000003;
        h ^= (Double.doubleToLongBits(south) >>> 32) ^ Double.doubleToLongBits(south);
        h *= 1000003;
        h ^= (Double.doubleToLongBits(west) >>> 32) ^ Double.doubleToLongBits(west);
        return h;
    }
}
