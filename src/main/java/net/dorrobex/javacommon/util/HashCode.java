/*
 * Folds a double's 64-bit pattern into an int by XORing its high and low halves, as
 * Double.hashCode does.
 */
package net.dorrobex.javacommon.util;

/**
 * Super-simple hashcode calculation utils
 */
public class HashCode {

    private HashCode() {
        throw new AssertionError("no instances");
    }

    public static int hashCode(double value) {
        long bits = Double.doubleToLongBits(value);
        return (int)(bits ^ (bits >>> 32));
    }
}
