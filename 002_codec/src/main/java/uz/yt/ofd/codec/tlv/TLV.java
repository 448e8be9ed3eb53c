package uz.yt.ofd.codec.tlv;

import java.io.ByteArrayOutputStream;

/**
 * One tag-length-value entry: a one-byte tag, the length in BER definite form (one byte below
 * 0x80, else 0x81 n, else 0x82 hi lo), then the value.
 */
public class TLV {

    /**
     * A 200-byte value gives the tag, 0x81, 0xC8, then the value. A 300-byte value gives the tag,
     * 0x82, 0x01, 0x2C.
     */
    public static byte[] encode(byte tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = value.length;
        if (length < 0x80) {
            out.write(length);
        } else if (length <= 0xff) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            // write keeps only the low 8 bits, so these two calls emit the high byte then the low
            // byte.
            out.write(length >> 8);
            out.write(length);
        }
        out.write(value, 0, length);
        return out.toByteArray();
    }
}
