/*
 * Wraps a byte array with read methods that decode a field at a given offset and log one line with
 * the descriptor name, field name, offset, length and decoded value. Decoders may call the reads
 * in any order, and the lines build up. toString prints the optional header descriptor's dump
 * first, then these lines, so a header and its body read as one listing.
 */
package uz.yt.ofd.codec;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uz.yt.ofd.codec.exception.IllegalTerminalIDException;

/**
 * Reads fields out of a byte array and records each read's name, offset, length and value, so
 * that a decoder's result can be shown field by field.
 */
public class DumpDescriptor {

    public interface Byte2BooleanTranslator {
        boolean translateValue(byte value);
    }

    private final String name;
    private final byte[] data;
    private final List<String> records = new ArrayList<>();
    private DumpDescriptor header;

    public DumpDescriptor(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /**
     * In descriptor receipt, a field Seq read at offset 4 over 2 bytes with value 17 gives
     * receipt.Seq [4:2] = 17; the second number is a length, not an end offset. A read that throws
     * records nothing, because recording happens after the decode.
     */
    private void record(String field, int ofs, int len, Object value) {
        records.add(String.format("%s.%s [%d:%d] = %s", name, field, ofs, len, value));
    }

    public byte readByte(String field, int ofs) {
        byte value = data[ofs];
        record(field, ofs, 1, value);
        return value;
    }

    public byte[] readBytes(String field, int ofs, int len) {
        byte[] value = Utils.slice(data, ofs, len);
        record(field, ofs, len, HexBin.encode(value));
        return value;
    }

    public short readShort(String field, int ofs) {
        // Big-endian: bytes 0x01 0x02 give 258, and 0xFF 0xFE give -2 because the cast to short
        // keeps the sign.
        short value = (short) (((data[ofs] & 0xff) << 8) | (data[ofs + 1] & 0xff));
        record(field, ofs, 2, value);
        return value;
    }

    public long readBCD(String field, int ofs, int len) {
        long value = BCDMath.toLong(data, (short) ofs, (short) len);
        record(field, ofs, len, value);
        return value;
    }

    public Date readDate(String field, int ofs) {
        Date value = BCDMath.toDate(data, (short) ofs);
        record(field, ofs, 8, value);
        return value;
    }

    public String readHex(String field, int ofs, int len) {
        String value = HexBin.encode(Utils.slice(data, ofs, len));
        record(field, ofs, len, value);
        return value;
    }

    public String readTerminalID(String field, int ofs) throws IllegalTerminalIDException {
        String value = TerminalIDCodec.decode(data, ofs);
        record(field, ofs, TerminalIDCodec.SIZE, value);
        return value;
    }

    /**
     * The translator decides which byte values count as true. Only the resulting boolean is
     * logged, not the raw byte.
     */
    public boolean readBoolean(String field, int ofs, Byte2BooleanTranslator translator) {
        boolean value = translator.translateValue(data[ofs]);
        record(field, ofs, 1, value);
        return value;
    }

    public void setHeader(DumpDescriptor header) {
        this.header = header;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (header != null) {
            sb.append(header);
        }
        for (String line : records) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
}
