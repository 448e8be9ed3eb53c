/*
 * Runs the version-10 receipt encoder end to end and spot-checks the older receipt5, 6, 7 and 9
 * encoders. ReceiptCodec.encode writes three caller-supplied streams: the TLV body, a total block
 * and a hash. For refunds it also calls back into a FiscalSignValidator, and the tests inspect
 * each output separately. A shared builder makes two fixed items whose net sum of 16200 the
 * received-sum and refund tests rely on. The locale test swaps the JVM default locale and restores
 * it in a finally block.
 */
package uz.yt.ofd.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import uz.yt.ofd.codec.applet.decoder.TotalBlockDecoder;
import uz.yt.ofd.codec.applet.dto.TotalBlock;
import uz.yt.ofd.codec.receipt10.CommissionInfo;
import uz.yt.ofd.codec.receipt10.ExtraInfo;
import uz.yt.ofd.codec.receipt10.Location;
import uz.yt.ofd.codec.receipt10.Receipt;
import uz.yt.ofd.codec.receipt10.ReceiptCodec;
import uz.yt.ofd.codec.receipt10.ReceiptItem;
import uz.yt.ofd.codec.receipt10.RefundInfo;
import uz.yt.ofd.codec.tlv.TLV;
import uz.yt.ofd.codec.validator.FiscalSignValidator;

public class ReceiptCodecTest {
    /**
     * SimpleDateFormat is not meant for concurrent use, so sharing one instance relies on these
     * tests not running in parallel.
     */
    static final SimpleDateFormat SECONDS = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Tries every start offset and compares a copied slice. An empty part matches at offset 0,
     * even in empty data.
     */
    static boolean contains(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Per item, the arguments after the unit count run price, VAT percent, VAT, amount, discount
     * and other. The net is 11200 + 5600 − 500 − 100 = 16200, and VAT is 1200 + 600 = 1800.
     * Location takes latitude first.
     */
    static Receipt receipt(long cash, long card) throws Exception {
        List<ReceiptItem> items = new ArrayList<>();
        items.add(new ReceiptItem("Bread", "4780000000011", null, "10701001001000000", 1000, null, (byte) 1,
                11200, (short) 12, 1200, 1000, 0, 0, new CommissionInfo("200000001", null)));
        items.add(new ReceiptItem("Milk", null, null, null, 2000, "1234", null,
                5600, (short) 12, 600, 2000, 500, 100, null));
        return new Receipt(items, cash, card, SECONDS.parse("20241201103000"), new Location(41.3, 69.2));
    }

    @Test
    public void saleEncodesTlvPaddingTotalBlockAndHash() throws Exception {
        // The received total is 6200 cash + 10000 card = 16200, matching the items' net sum.
        Receipt receipt = receipt(6200, 10000);
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        ByteArrayOutputStream total = new ByteArrayOutputStream();
        ByteArrayOutputStream hash = new ByteArrayOutputStream();
        // The true flag marks a sale, and encoding succeeds with a null validator.
        ReceiptCodec.encode(receipt, ReceiptCodec.ReceiptType.SaleRefund, true, encoded, total, hash, null);

        byte[] tlv = encoded.toByteArray();
        assertEquals((byte) 0x8d, tlv[0]);
        // A length that is a multiple of 8 shows the body is padded to an 8-byte boundary.
        assertEquals(0, tlv.length % 8);
        assertTrue(contains(tlv, TLV.encode((byte) 0x01, "Bread".getBytes())));
        // Owner type 1 is written as 0x10, in the high nibble of the byte.
        assertTrue(contains(tlv, TLV.encode((byte) 0x12, new byte[]{0x10})));
        assertEquals(32, hash.size());

        byte[] block = total.toByteArray();
        // The total block is 26 bytes and starts with received cash as a six-byte BCD value.
        assertEquals(26, block.length);
        assertEquals(6200, BCDMath.toLong(block, (short) 0, (short) 6));
        TotalBlock decoded = new TotalBlockDecoder(block).decode();
        assertEquals(6200, decoded.getReceivedCash());
        assertEquals(10000, decoded.getReceivedCard());
        // 1800 is the sum of the two items' VAT, 1200 + 600.
        assertEquals(1800, decoded.getTotalVAT());
        assertEquals("20241201103000", SECONDS.format(decoded.getTime()));

        // Encoding an equal receipt again yields the same hash, so the hash is fixed by the
        // receipt's content alone.
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        ReceiptCodec.encode(receipt(6200, 10000), ReceiptCodec.ReceiptType.SaleRefund, true, new ByteArrayOutputStream(),
                new ByteArrayOutputStream(), again, null);
        assertArrayEquals(hash.toByteArray(), again.toByteArray());
    }

    @Test
    public void receivedSumsMayDifferFromItemsBy10000AtMost() throws Exception {
        // items net 16200
        ReceiptCodec.makeTotalBlock(receipt(26200, 0));
        IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
                () -> ReceiptCodec.makeTotalBlock(receipt(26201, 0)));
        assertEquals("difference 10001 between 16200 and 26201 is larger than 10000", ex.getMessage());
    }

    @Test
    public void refundIsCheckedByTheValidatorTheCallerHandsIn() throws Exception {
        // Records every validator call, so the test can check both the arguments passed and how
        // many calls happen.
        final List<String> seen = new ArrayList<>();
        FiscalSignValidator validator = new FiscalSignValidator() {
            @Override
            public boolean check(String terminalID, byte[] receiptSeq, byte[] dateTime, byte[] fiscalSign) {
                // The sequence arrives as eight BCD bytes, so "17" reads back as 17. The sign
                // arrives as raw bytes and is re-encoded as uppercase hex.
                seen.add(terminalID + " " + BCDMath.toLong(receiptSeq, (short) 0, (short) 8) + " " + HexBin.encode(fiscalSign));
                // Only signs whose first byte is 0x01 pass, so the FF variant below fails
                // validation.
                return fiscalSign[0] == 0x01;
            }
        };
        Receipt refund = receipt(16200, 0);
        refund.setRefundInfo(new RefundInfo("UZ191211502424", "17", "20241201103000", "0102030405AB"));
        // The phone number and card type 2 are set. Card type is expected under tag 0x09.
        refund.setExtraInfo(new ExtraInfo(null, null, null, "998901234567", null, (short) 0, 0, null, (byte) 2, null, null));
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        // The false flag makes this a refund, which is what routes RefundInfo through the
        // validator.
        ReceiptCodec.encode(refund, ReceiptCodec.ReceiptType.SaleRefund, false, encoded, new ByteArrayOutputStream(),
                new ByteArrayOutputStream(), validator);
        assertEquals(Arrays.asList("UZ191211502424 17 0102030405AB"), seen);
        assertTrue(contains(encoded.toByteArray(), TLV.encode((byte) 0x01, TerminalIDCodec.encode("UZ191211502424"))));
        assertTrue(contains(encoded.toByteArray(), TLV.encode((byte) 0x09, new byte[]{2})));

        refund.setRefundInfo(new RefundInfo("UZ191211502424", "17", "20241201103000", "FF02030405AB"));
        // A validator that answers false gives this message. The same stream fills all three
        // outputs because nothing is read after the throw.
        assertEquals("RefundInfo is not valid", assertThrows(IllegalArgumentException.class, () -> ReceiptCodec.encode(refund,
                ReceiptCodec.ReceiptType.SaleRefund, false, encoded, encoded, encoded, validator)).getMessage());

        // A lowercase prefix fails the format check before the validator runs.
        refund.setRefundInfo(new RefundInfo("uz191211502424", "17", "20241201103000", "0102030405AB"));
        assertEquals("Bad RefundInfo TerminalID value", assertThrows(IllegalArgumentException.class, () -> ReceiptCodec.encode(refund,
                ReceiptCodec.ReceiptType.SaleRefund, false, encoded, encoded, encoded, validator)).getMessage());
        // Five bytes of sign instead of six is rejected as malformed.
        refund.setRefundInfo(new RefundInfo("UZ191211502424", "17", "20241201103000", "0102030405"));
        assertEquals("Bad RefundInfo FiscalSign value", assertThrows(IllegalArgumentException.class, () -> ReceiptCodec.encode(refund,
                ReceiptCodec.ReceiptType.SaleRefund, false, encoded, encoded, encoded, validator)).getMessage());
        refund.setRefundInfo(null);
        assertEquals("RefundInfo is undefined", assertThrows(IllegalArgumentException.class, () -> ReceiptCodec.encode(refund,
                ReceiptCodec.ReceiptType.SaleRefund, false, encoded, encoded, encoded, validator)).getMessage());
        // Only the accepted refund and the FF sign reached the validator. The malformed and
        // missing RefundInfo cases throw earlier.
        assertEquals(2, seen.size());
    }

    @Test
    public void eachOlderVersionWritesItsOwnFields() throws Exception {
        Date time = SECONDS.parse("20241201103000");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream sink = new ByteArrayOutputStream();

        List<uz.yt.ofd.codec.receipt5.ReceiptItem> items5 = new ArrayList<>();
        // receipt5 caps units at 9999, so 10000 throws with this message.
        items5.add(new uz.yt.ofd.codec.receipt5.ReceiptItem("A", null, null, null, 10000, 1000, (short) 0, 0, 1000, 0, 0, null));
        uz.yt.ofd.codec.receipt5.Receipt r5 = new uz.yt.ofd.codec.receipt5.Receipt(items5, 1000, 0, time, null, null, null);
        assertEquals("item units value 10000 shouldn't exceed 9999", assertThrows(IllegalArgumentException.class,
                () -> uz.yt.ofd.codec.receipt5.ReceiptCodec.encode(r5, uz.yt.ofd.codec.receipt5.ReceiptCodec.ReceiptType.SaleRefund,
                        true, sink, sink, sink, null)).getMessage());

        List<uz.yt.ofd.codec.receipt6.ReceiptItem> items6 = new ArrayList<>();
        // A 24-character package code is written as its first 20 characters under tag 0x11.
        items6.add(new uz.yt.ofd.codec.receipt6.ReceiptItem("A", null, null, null, 1000, "123456789012345678901234", 1000, (short) 0, 0, 1000, 0, 0, null));
        uz.yt.ofd.codec.receipt6.ReceiptCodec.encode(new uz.yt.ofd.codec.receipt6.Receipt(items6, 1000, 0, time, null, null, null),
                uz.yt.ofd.codec.receipt6.ReceiptCodec.ReceiptType.SaleRefund, true, out, sink, sink, null);
        assertTrue(contains(out.toByteArray(), TLV.encode((byte) 0x11, "12345678901234567890".getBytes())));

        out.reset();
        List<uz.yt.ofd.codec.receipt7.ReceiptItem> items7 = new ArrayList<>();
        items7.add(new uz.yt.ofd.codec.receipt7.ReceiptItem("A", null, null, null, 1000, null, 1000, (short) 0, 0, 1000, 0, 0, null));
        // The QR payment ID goes into an Advance receipt and is expected under tag 0x05.
        uz.yt.ofd.codec.receipt7.ReceiptCodec.encode(new uz.yt.ofd.codec.receipt7.Receipt(items7, 1000, 0, time, null, null,
                        new uz.yt.ofd.codec.receipt7.ExtraInfo(null, null, null, null, "QR-1", (short) 3, null)),
                uz.yt.ofd.codec.receipt7.ReceiptCodec.ReceiptType.Advance, true, out, sink, sink, null);
        assertTrue(contains(out.toByteArray(), TLV.encode((byte) 0x05, "QR-1".getBytes())));

        out.reset();
        List<uz.yt.ofd.codec.receipt9.ReceiptItem> items9 = new ArrayList<>();
        // receipt9 writes owner type 2 as 0x20. The ExtraInfo value 500 appears under tag 0x07 in
        // longToBCD's shortest form.
        items9.add(new uz.yt.ofd.codec.receipt9.ReceiptItem("A", null, null, null, 1000, null, (byte) 2, 1000, (short) 0, 0, 1000, 0, 0, null));
        uz.yt.ofd.codec.receipt9.ReceiptCodec.encode(new uz.yt.ofd.codec.receipt9.Receipt(items9, 1000, 0, time, null, null,
                        new uz.yt.ofd.codec.receipt9.ExtraInfo(null, null, null, null, null, (short) 0, 500, null)),
                uz.yt.ofd.codec.receipt9.ReceiptCodec.ReceiptType.Credit, true, out, sink, sink, null);
        assertTrue(contains(out.toByteArray(), TLV.encode((byte) 0x12, new byte[]{0x20})));
        assertTrue(contains(out.toByteArray(), TLV.encode((byte) 0x07, BCDMath.longToBCD(500))));
    }

    @Test
    public void locationIsWrittenWithADotWhateverTheHostLocale() throws Exception {
        Locale host = Locale.getDefault();
        // The German locale uses a comma as the decimal separator, so this catches any number
        // formatting that follows the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Date time = SECONDS.parse("20241201103000");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream sink = new ByteArrayOutputStream();
            // The expected text has a dot and six decimals. Longitude goes under 0x01 and latitude
            // under 0x02, although Location takes latitude first.
            byte[] longitude = TLV.encode((byte) 0x01, "69.200000".getBytes());
            byte[] latitude = TLV.encode((byte) 0x02, "41.300000".getBytes());

            List<uz.yt.ofd.codec.receipt5.ReceiptItem> items5 = new ArrayList<>();
            items5.add(new uz.yt.ofd.codec.receipt5.ReceiptItem("A", null, null, null, 1000, 1000, (short) 0, 0, 1000, 0, 0, null));
            uz.yt.ofd.codec.receipt5.ReceiptCodec.encode(new uz.yt.ofd.codec.receipt5.Receipt(items5, 1000, 0, time,
                            new uz.yt.ofd.codec.receipt5.Location(41.3, 69.2), null, null),
                    uz.yt.ofd.codec.receipt5.ReceiptCodec.ReceiptType.SaleRefund, true, out, sink, sink, null);
            assertTrue(contains(out.toByteArray(), longitude) && contains(out.toByteArray(), latitude));

            out.reset();
            List<uz.yt.ofd.codec.receipt6.ReceiptItem> items6 = new ArrayList<>();
            items6.add(new uz.yt.ofd.codec.receipt6.ReceiptItem("A", null, null, null, 1000, null, 1000, (short) 0, 0, 1000, 0, 0, null));
            uz.yt.ofd.codec.receipt6.ReceiptCodec.encode(new uz.yt.ofd.codec.receipt6.Receipt(items6, 1000, 0, time,
                            new uz.yt.ofd.codec.receipt6.Location(41.3, 69.2), null, null),
                    uz.yt.ofd.codec.receipt6.ReceiptCodec.ReceiptType.SaleRefund, true, out, sink, sink, null);
            assertTrue(contains(out.toByteArray(), longitude) && contains(out.toByteArray(), latitude));

            out.reset();
            ReceiptCodec.encode(receipt(6200, 10000), ReceiptCodec.ReceiptType.SaleRefund, true, out, sink, sink, null);
            assertTrue(contains(out.toByteArray(), longitude) && contains(out.toByteArray(), latitude));
        } finally {
            // Restores the host locale so later tests do not inherit the German one.
            Locale.setDefault(host);
        }
    }
}
