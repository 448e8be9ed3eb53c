package uz.yt.ofd.codec.applet.decoder;

import uz.yt.ofd.codec.decoder.AbstractDecoder;

/**
 * Reads the whole array as one BCD number.
 */
public class BCDDecoder extends AbstractDecoder<Long> {

    public BCDDecoder(String name, byte[] data) {
        super(name, data);
    }

    @Override
    public Long decode() {
        // Offset 0 with data.length spans every byte of data.
        return dumpDescriptor.readBCD(name, 0, data.length);
    }
}
