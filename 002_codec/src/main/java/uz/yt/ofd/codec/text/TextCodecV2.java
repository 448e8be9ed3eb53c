/*
 * Implements TextCodec with UTF-8: encode throws NullPointerException for a null string, and
 * decode replaces malformed byte sequences with U+FFFD.
 */
package uz.yt.ofd.codec.text;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 both ways.
 */
public class TextCodecV2 implements TextCodec {

    @Override
    public byte[] encode(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String decode(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
