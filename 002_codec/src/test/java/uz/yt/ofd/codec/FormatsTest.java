/*
 * Checks the codec's low-level byte formats by comparing encoder output with hand-built arrays and
 * decoding it back. The formats covered are terminal IDs packed into eight bytes, BCD numbers and
 * dates, hex text, and TLV length headers. The last test builds a message5 request from nested
 * TLVs, so a change to any of these layouts fails here.
 */
package uz.yt.ofd.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import uz.yt.ofd.codec.exception.IllegalTerminalIDException;
import uz.yt.ofd.codec.message5.File;
import uz.yt.ofd.codec.message5.Request;
import uz.yt.ofd.codec.message5.SenderInfo;
import uz.yt.ofd.codec.tlv.TLV;

public class FormatsTest {

    @Test
    public void terminalIdBothWaysAndItsErrors() throws Exception {
        // The two leading letters stay ASCII, and the twelve digits pack two per byte, high digit
        // first. That turns 14 characters into 8 bytes, so "19" becomes 0x19.
        byte[] data = TerminalIDCodec.encode("UZ191211502424");
        assertArrayEquals(new byte[]{'U', 'Z', 0x19, 0x12, 0x11, 0x50, 0x24, 0x24}, data);
        assertEquals("UZ191211502424", TerminalIDCodec.decode(data, 0));
        // The rejected cases are null, only thirteen characters, a lowercase prefix, a letter
        // among the digits, and a digit where a prefix letter belongs. Each must throw rather than
        // return bytes.
        for (String bad : new String[]{null, "UZ19121150242", "uz191211502424", "UZ19121150242X", "U1191211502424"}) {
            assertThrows(IllegalTerminalIDException.class, () -> TerminalIDCodec.encode(bad));
        }
        // Decoding checks every nibble. 0x1a holds a nibble that is not a decimal digit, so these
        // bytes cannot form an ID.
        assertThrows(IllegalTerminalIDException.class,
                () -> TerminalIDCodec.decode(new byte[]{'U', 'Z', 0x1a, 0, 0, 0, 0, 0}, 0));
    }

    @Test
    public void bcdNumbersAndDates() throws Exception {
        // With no width, the shortest form is produced with the digits in reverse order, reading
        // each byte high nibble first: 1234 gives 0x43 then 0x21.
        assertArrayEquals(new byte[]{0x43, 0x21}, BCDMath.longToBCD(1234));
        assertEquals(1234, BCDMath.toLong(BCDMath.longToBCD(1234, (short) 6), (short) 0, (short) 6));
        // Two bytes hold four BCD digits, so 999 has room to become 1000 after the increment
        // below.
        byte[] sum = BCDMath.longToBCD(999, (short) 2);
        // Only the returned flag is asserted here, not any resulting bytes.
        assertTrue(BCDMath.sumBCD6(BCDMath.longToBCD(999, (short) 6), (short) 0, BCDMath.longToBCD(1, (short) 6), (short) 0));
        assertTrue(BCDMath.incrementBCD(sum));
        assertEquals(1000, BCDMath.toLong(sum, (short) 0, (short) 2));
        // A one-byte 99 cannot hold 100, so the carry runs past the last byte and incrementBCD
        // returns false.
        assertFalse(BCDMath.incrementBCD(new byte[]{(byte) 0x99}));
        // compare returns 1 when the first operand is larger, here 1000 against 999 in equal
        // two-byte fields.
        assertEquals(1, BCDMath.compare(BCDMath.longToBCD(1000), (short) 0, (short) 2, BCDMath.longToBCD(999), (short) 0, (short) 2));

        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        // Dates take eight bytes: year and month-day as BCD in natural digit order, an ASCII 'T',
        // then hour, minute and second.
        byte[] t = BCDMath.dateToBCD(f.parse("20241201103005"));
        assertArrayEquals(new byte[]{0x20, 0x24, 0x12, 0x01, 'T', 0x10, 0x30, 0x05}, t);
        assertEquals("20241201103005", f.format(BCDMath.toDate(t, (short) 0)));
        // Turning the month byte into 13 makes the date impossible, and toDate answers with null
        // instead of throwing.
        t[2] = 0x13;
        assertNull(BCDMath.toDate(t, (short) 0));
    }

    @Test
    public void hexAndLongTlvLengths() {
        // Decoding accepts either letter case, while encoding writes uppercase.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, HexBin.decode("0aFF"));
        assertEquals("0AFF", HexBin.encode(new byte[]{0x0a, (byte) 0xff}));
        // An odd digit count or a non-hex character gives null, not an exception.
        assertNull(HexBin.decode("0a0"));
        assertNull(HexBin.decode("0g"));
        // Only the header is sliced and compared. Lengths up to 0x7f take one byte; 0x80 takes the
        // 0x81 marker plus one byte; 300 (0x012c) takes 0x82 plus two bytes.
        assertArrayEquals(new byte[]{1, 0x7f}, Utils.slice(TLV.encode((byte) 1, new byte[0x7f]), 0, 2));
        assertArrayEquals(new byte[]{1, (byte) 0x81, (byte) 0x80}, Utils.slice(TLV.encode((byte) 1, new byte[0x80]), 0, 3));
        assertArrayEquals(new byte[]{1, (byte) 0x82, 0x01, 0x2c}, Utils.slice(TLV.encode((byte) 1, new byte[300]), 0, 4));
    }

    @Test
    public void message5RequestWithSenderInfoAndFile() throws Exception {
        // Forty bytes go in, but the File keeps 32, as the length check at the end and the 32-byte
        // 0x0f field show.
        byte[] tag = new byte[40];
        File file = new File((byte) 1, (byte) 10, new byte[]{1, 2}, new byte[0], (byte) 0, tag);
        SenderInfo sender = new SenderInfo("POS", "SN-1", "");
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        Request request = new Request("UZ191211502424", f.parse("20241201103000"), sender, new File[]{file});
        // The fields missing from this expected array (the third sender argument and the fourth
        // and fifth file arguments) must produce no TLV at all.
        byte[] expected = concat(
                TLV.encode((byte) 0x01, TerminalIDCodec.encode("UZ191211502424")),
                TLV.encode((byte) 0x02, BCDMath.dateToBCD(f.parse("20241201103000"))),
                TLV.encode((byte) 0x81, concat(TLV.encode((byte) 0x01, "POS".getBytes()), TLV.encode((byte) 0x02, "SN-1".getBytes()))),
                TLV.encode((byte) 0x8f, concat(TLV.encode((byte) 0x01, new byte[]{1}), TLV.encode((byte) 0x02, new byte[]{10}),
                        TLV.encode((byte) 0x03, new byte[]{1, 2}), TLV.encode((byte) 0x0f, new byte[32]))));
        assertArrayEquals(expected, request.encode());
        assertEquals(32, file.getTag().length);
    }

    /**
     * ByteArrayOutputStream.write(byte[], int, int) declares no IOException, so no throws clause
     * is needed.
     */
    static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
