/*
 * Immutable cell record holding a long tileId and four double edges named north, east, south and
 * west. The constructor is private, so within this class only the nested Builder creates
 * instances, and its build() demands all five values. equals and hashCode treat the doubles by
 * their raw bit patterns. This class has no Parcel code of its own.
 */
package net.dorrobex.misyren_motorist.tile_detection.models2;

import java.util.BitSet;

final class AutoParcel_TileCell extends TileCell {

    private final long tileId;
    private final double north;
    private final double east;
    private final double south;
    private final double west;

    private AutoParcel_TileCell(
            long tileId,
            double north,
            double east,
            double south,
            double west) {
        this.tileId = tileId;
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    @Override
    public long tileId() {
        return tileId;
    }

    @Override
    protected double north() {
        return north;
    }

    @Override
    protected double east() {
        return east;
    }

    @Override
    protected double south() {
        return south;
    }

    @Override
    protected double west() {
        return west;
    }

    @Override
    public String toString() {
        return "TileCell{"
            + "tileId=" + tileId + ", "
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
        if (o instanceof TileCell) {
            TileCell that = (TileCell) o;
            // Doubles are compared with Double.doubleToLongBits instead of ==. As a result NaN
            // equals NaN, while 0.0 and -0.0 differ, and equals stays consistent with hashCode.
            return (this.tileId == that.tileId())
                 && (Double.doubleToLongBits(this.north) == Double.doubleToLongBits(that.north()))
                 && (Double.doubleToLongBits(this.east) == Double.doubleToLongBits(that.east()))
                 && (Double.doubleToLongBits(this.south) == Double.doubleToLongBits(that.south()))
                 && (Double.doubleToLongBits(this.west) == Double.doubleToLongBits(that.west()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Folds the 64-bit value into 32 bits by XORing its high half onto its low half; the
        // compound assignment keeps only the low 32 bits. For example, tileId 5 gives 0 ^ 5 = 5,
        // while tileId 4294967297 (2^32 + 1) gives 1 ^ 4294967297, whose low 32 bits are 0.
        h ^= (tileId >>> 32) ^ tileId;
        h *= 1000003;
        // Each edge is folded the same way from its bit pattern, mirroring the bitwise comparison
        // in equals.
        h ^= (Double.doubleToLongBits(north) >>> 32) ^ Double.doubleToLongBits(north);
        h *= 1000003;
        h ^= (Double.doubleToLongBits(east) >>> 32) ^ Double.doubleToLongBits(east);
        h *= 1000003;
        h ^= (Double.doubleToLongBits(south) >>> 32) ^ Double.doubleToLongBits(south);
        h *= 1000003;
        h ^= (Double.doubleToLongBits(west) >>> 32) ^ Double.doubleToLongBits(west);
        return h;
    }

    static final class Builder extends TileCell.Builder {

        private long tileId;
        private double north;
        private double east;
        private double south;
        private double west;
        /**
         * Bits 0 to 4 stand for tileId, north, east, south and west, in the order of propertyNames
         * in build(). All five are required, because a default 0 or 0.0 cannot be told apart from
         * a value that was really set.
         */
        private final BitSet propertySet = new BitSet();
        Builder() {}

        /**
         * Copies all five properties through the setters, so every bit is set and build() passes
         * its check.
         */
        Builder(TileCell source) {
            this.tileId(source.tileId());
            this.north(source.north());
            this.east(source.east());
            this.south(source.south());
            this.west(source.west());
        }

        @Override
        public TileCell.Builder tileId(long tileId) {
            this.tileId = tileId;
            propertySet.set(0);
            return this;
        }

        @Override
        public TileCell.Builder north(double north) {
            this.north = north;
            propertySet.set(1);
            return this;
        }

        @Override
        public TileCell.Builder east(double east) {
            this.east = east;
            propertySet.set(2);
            return this;
        }

        @Override
        public TileCell.Builder south(double south) {
            this.south = south;
            propertySet.set(3);
            return this;
        }

        @Override
        public TileCell.Builder west(double west) {
            this.west = west;
            propertySet.set(4);
            return this;
        }

        @Override
        public TileCell build() {
            // Any clear bit aborts the build. For example, if only tileId and north were set, bits
            // 2 to 4 are clear and the exception reads "Missing required properties: east south
            // west".
            if (propertySet.cardinality() < 5) {
                String[] propertyNames = {
                    "tileId",
                    "north",
                    "east",
                    "south",
                    "west",
                };
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    if (!propertySet.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoParcel_TileCell(
                this.tileId,
                this.north,
                this.east,
                this.south,
                this.west);
        }

    }

}
