/*
 * Immutable shape description holding a length and a radius in hectometres plus a bearing in
 * degrees from north. The constructor validates all three values, the getters also convert both
 * distances to metres, and equality and hashing compare all three fields.
 */
package net.dorrobex.javacommon.model;

public final class TearDrop {

    private final int lengthHectometers;
    private final int radiusHectometers;
    private final int degFromNorth;

    /**
     * Rules: length may be zero but not negative, radius must be positive, and degFromNorth must
     * be 0 to 359, because 360 is rejected.
     */
    public TearDrop(int length, int radius, int degFromNorth) {
        if (length < 0) {
            throw new IllegalArgumentException("length must be >= 0");
        }
        if (radius <= 0) {
            throw new IllegalArgumentException("radius must be > 0");
        }
        if (degFromNorth < 0 || degFromNorth >= 360) {
            throw new IllegalArgumentException("degFromNorth must be in range [0 360]");
        }
        this.lengthHectometers = length;
        this.radiusHectometers = radius;
        this.degFromNorth = degFromNorth;
    }

    public int getLengthHectometers() {
        return lengthHectometers;
    }

    public int getRadiusHectometers() {
        return radiusHectometers;
    }

    public int getLengthMeters() {
        // Hectometres times 100, so 25 gives 2500 metres.
        return lengthHectometers * 100;
    }

    public int getRadiusMeters() {
        return radiusHectometers * 100;
    }

    public int getDegFromNorth() {
        return degFromNorth;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = this == o;
        // Same-class check; the class is final, so this matches any TearDrop.
        if (!ret && o != null && getClass() == o.getClass()) {
            ret = lengthHectometers == ((TearDrop) o).lengthHectometers
                    && radiusHectometers == ((TearDrop) o).radiusHectometers
                    && degFromNorth == ((TearDrop) o).degFromNorth;
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold: length 2, radius 3 and degrees 4 give (2*31+3)*31+4 = 2019.
        int ret = lengthHectometers;
        ret = 31 * ret + radiusHectometers;
        ret = 31 * ret + degFromNorth;
        return ret;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TearDrop{");
        sb.append("lengthHectometers=").append(lengthHectometers);
        sb.append(", radiusHectometers=").append(radiusHectometers);
        sb.append(", degFromNorth=").append(degFromNorth);
        sb.append('}');
        return sb.toString();
    }
}
