package uz.yt.ofd.codec;

/**
 * Hex text to bytes and back.
 */
public class HexBin {

    /**
     * Returns null for an odd length or a character that is not a hex digit.
     */
    public static byte[] decode(String hex) {
        // Null also returns null. Empty text gives an empty array.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // Each digit pair makes one byte, the first digit in the high nibble: "A7" gives 0xA7.
            data[i] = (byte) ((hi << 4) | lo);
        }
        return data;
    }

    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking to 0..255 keeps a negative byte to two digits. Output is upper case.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
