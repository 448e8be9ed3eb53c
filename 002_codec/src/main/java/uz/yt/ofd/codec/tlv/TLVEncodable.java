/*
 * Base for objects serialized by writing to an OutputStream; encode collects that output into a
 * new in-memory byte array.
 */
package uz.yt.ofd.codec.tlv;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

abstract public class TLVEncodable  {
    abstract public void write(OutputStream outStream) throws Exception;

    /**
     * Exceptions from write propagate, so no partial array is returned.
     */
    public byte[] encode() throws Exception {
        var outStream = new ByteArrayOutputStream();
        write(outStream);
        return outStream.toByteArray();
    }
}
