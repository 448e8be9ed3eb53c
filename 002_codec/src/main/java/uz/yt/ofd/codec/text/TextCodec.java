/*
 * Converts strings to bytes and back; implementations choose the byte format.
 */
package uz.yt.ofd.codec.text;

public interface TextCodec {

    byte[] encode(String str);

    String decode(byte[] data);
}
