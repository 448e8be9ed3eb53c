/*
 * Copies length bytes from offset into a new array, zero-padded past data's end.
 */
package uz.yt.ofd.codec;

import java.util.Arrays;

public class Utils {

    public static byte[] slice(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }
}
