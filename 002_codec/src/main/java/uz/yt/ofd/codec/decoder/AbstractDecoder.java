/*
 * Base for decoders that turn a named byte array into a value of type T, starting at a given
 * offset, and expose a DumpDescriptor built from the same name and data through getDumpDescriptor.
 */
package uz.yt.ofd.codec.decoder;

import uz.yt.ofd.codec.DumpDescriptor;

public abstract class AbstractDecoder<T> {
    protected DumpDescriptor dumpDescriptor;
    protected final String name;
    protected final byte[] data;
    protected final int offset;

    public AbstractDecoder(String name, byte[] data) {
        this.name = name;
        this.data = data;
        this.offset = 0;
        this.dumpDescriptor = new DumpDescriptor(this.name, this.data);
    }

    public AbstractDecoder(String name, byte[] data, int offset) {
        this.name = name;
        this.data = data;
        this.offset = offset;
        // The descriptor gets the whole array, not only the part after offset.
        this.dumpDescriptor = new DumpDescriptor(this.name, this.data);
    }

    public DumpDescriptor getDumpDescriptor() {
        return dumpDescriptor;
    }

    public abstract T decode() throws IllegalArgumentException, Exception;
}
