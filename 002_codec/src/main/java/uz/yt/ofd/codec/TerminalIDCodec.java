/*
 * Converts a terminal ID between its 14-character text and its 8-byte packed form, throwing
 * IllegalTerminalIDException at the first bad character or byte. For valid input, encode and
 * decode undo each other: encode fills bytes 0-1 from the letters and bytes 2-7 from digit pairs,
 * and decode reads them back in the same order.
 */
package uz.yt.ofd.codec;

import uz.yt.ofd.codec.exception.IllegalTerminalIDException;

/**
 * A terminal ID is two capital ASCII letters then 12 digits (UZ191211502424) and takes 8 bytes:
 * the letters as ASCII, then the digits packed two to a byte, first digit in the high nibble.
 */
public class TerminalIDCodec {
    public static final int SIZE = 8;
    private static final int LETTERS = 2;
    private static final int LENGTH = 14;

    public static byte[] encode(String terminalID) throws IllegalTerminalIDException {
        if (terminalID == null) {
            throw new IllegalTerminalIDException("terminal ID is null");
        }
        if (terminalID.length() != LENGTH) {
            throw new IllegalTerminalIDException(String.format("terminal ID %s must be %d characters long", terminalID, LENGTH));
        }
        byte[] data = new byte[SIZE];
        for (int i = 0; i < LETTERS; i++) {
            char c = terminalID.charAt(i);
            if (c < 'A' || c > 'Z') {
                throw new IllegalTerminalIDException(String.format("terminal ID %s must start with two capital letters", terminalID));
            }
            data[i] = (byte) c;
        }
        for (int i = LETTERS; i < LENGTH; i++) {
            char c = terminalID.charAt(i);
            if (c < '0' || c > '9') {
                throw new IllegalTerminalIDException(String.format("terminal ID %s must end with 12 digits", terminalID));
            }
            // Digit j, counted from 0 after the letters, lands in byte 2 + j/2. An even j sets the
            // high nibble and an odd j ORs in the low one, so for UZ19... the '1' makes byte 2
            // equal 0x10 and the '9' turns it into 0x19.
            int k = LETTERS + (i - LETTERS) / 2;
            data[k] = (byte) ((i - LETTERS) % 2 == 0 ? (c - '0') << 4 : data[k] | (c - '0'));
        }
        return data;
    }

    /**
     * Needs at least offset + 8 bytes in data. A negative byte casts to a char far above 'Z', so
     * it fails the letter check.
     */
    public static String decode(byte[] data, int offset) throws IllegalTerminalIDException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LETTERS; i++) {
            char c = (char) data[offset + i];
            if (c < 'A' || c > 'Z') {
                throw new IllegalTerminalIDException(String.format("terminal ID byte %02x is not a capital letter", data[offset + i]));
            }
            sb.append(c);
        }
        for (int i = LETTERS; i < SIZE; i++) {
            // The mask drops the sign bits that >> copies in from a negative byte, so 0x99 gives 9
            // rather than -7.
            int hi = (data[offset + i] >> 4) & 0xf;
            int lo = data[offset + i] & 0xf;
            if (hi > 9 || lo > 9) {
                throw new IllegalTerminalIDException(String.format("terminal ID byte %02x is not BCD", data[offset + i]));
            }
            sb.append(hi).append(lo);
        }
        return sb.toString();
    }
}
