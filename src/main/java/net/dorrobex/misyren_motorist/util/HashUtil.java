/*
 * Turns a string into a zero-padded decimal code with a chosen number of digits.
 */
package net.dorrobex.misyren_motorist.util;

import java.util.Locale;

public class HashUtil {

    public static String stringHash(String string, int digits) {
        long max = (long) Math.pow(10, digits);
        long hash = 0;
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            hash = 31 * hash + ch;
        }
        // Example: "ab" with 2 digits gives hash 3105, remainder 5, formatted as "05"; long
        // overflow can make the hash negative, so the remainder's sign is dropped below.
        long lottoNum = hash % max;
        lottoNum = Math.abs(lottoNum);
        return String.format(Locale.CANADA, "%0" + digits + "d", lottoNum);
    }

}
