package com.dalvavex.obst.utilities;

/**
 * Makes the text of a request key from two values and the date.
 */
public class IDBIKeyEncryption {

    /** Joins first, dateTime and second, then swaps each pair of neighbouring characters. */
    public static String makeSwapId(String first, String second, String dateTime) {
        char[] chars = (first + dateTime + second).toCharArray();
        for (int i = 0; i + 1 < chars.length; i += 2) {
            char swapped = chars[i];
            chars[i] = chars[i + 1];
            chars[i + 1] = swapped;
        }
        return new String(chars);
    }
}
