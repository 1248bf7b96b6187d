/*
 * Converts characters to binary digit arrays, XORs digit arrays and reads decimal-written binary
 * back as a number. Each converting call replaces an array field and returns its length. The
 * caller then reads the digits one at a time through the position readers, so those reads must
 * come before the next call of the same kind.
 */
package telnovan.es.servlet.util;

/**
 * Bit operations behind ApplicationServletUtil's message encoding. Each call keeps its result in
 * this object for the position readers.
 */
public class BasicOperation {

    private int[] binary = new int[0];
    private int[] xored = new int[0];

    /** Keeps the binary digits of c, most significant first, and returns how many there are. */
    public int decimalToBinary(char c) {
        // 'a' is 97, giving "1100001": seven digits with no leading zeros, so the count varies by
        // character.
        String digits = Integer.toBinaryString(c);
        binary = new int[digits.length()];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = digits.charAt(i) - '0';
        }
        return binary.length;
    }

    /** The n-th binary digit (1-based) of the last decimalToBinary. */
    public int binaryArrayAtPosition(int n) {
        // Valid n runs from 1 to the returned count; 0 or anything past the count throws
        // ArrayIndexOutOfBoundsException.
        return binary[n - 1];
    }

    /** XORs the first length positions of a and b; returns length. */
    public int xorop(int[] a, int[] b, int length) {
        xored = new int[length];
        for (int i = 0; i < length; i++) {
            // Both arrays need at least length elements.
            xored[i] = a[i] ^ b[i];
        }
        return length;
    }

    /** XORs a string of '0'/'1' digits with the key digits position by position; returns its length. */
    public int xorop(String bits, char[] key) {
        xored = new int[bits.length()];
        for (int i = 0; i < xored.length; i++) {
            // Equal characters give 0 and others 1, so "1100001" against key "1010101" gives
            // 0110100. The key must be at least as long as bits, and a key character other than
            // '0' or '1' always counts as different.
            xored[i] = bits.charAt(i) == key[i] ? 0 : 1;
        }
        return xored.length;
    }

    /** The i-th (0-based) digit of the last xorop. */
    public int xorinArrayAt(int i) {
        return xored[i];
    }

    /** Reads the decimal digits of n as binary digits: 1100001 gives 97. */
    public int binaryToDecimal(int n) {
        int value = 0;
        // Digits are read from the right while the place value doubles: 101 gives 1*1 + 0*2 + 1*4
        // = 5. Zero or a negative n returns 0.
        for (int place = 1; n > 0; n /= 10, place *= 2) {
            value += (n % 10) * place;
        }
        return value;
    }
}
