/*
 * Encodes a receipt into nested TLV bytes, a fixed 26-byte total block and a digest, writing each
 * result to its own stream. encode is the entry point. For a refund it first checks the referenced
 * receipt's fields and fiscal sign through the supplied validator. Then makeTotalBlock sums and
 * cross-checks the items, and writeReceipt builds the nested tree. Each encode* helper runs its
 * write* twin into a byte array that the parent wraps in its own tag. TAG_DESCRIPTIONS names each
 * tag path the encoder emits.
 */
package uz.yt.ofd.codec.receipt6;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import uz.yt.ofd.codec.BCDMath;
import uz.yt.ofd.codec.HexBin;
import uz.yt.ofd.codec.TerminalIDCodec;
import uz.yt.ofd.codec.crypto.OzDSt1106Digest;
import uz.yt.ofd.codec.text.TextCodec;
import uz.yt.ofd.codec.text.TextCodecV2;
import uz.yt.ofd.codec.tlv.TLV;
import uz.yt.ofd.codec.validator.FiscalSignValidator;

@Deprecated
public class ReceiptCodec {
    public static final byte VERSION = 6;

    /**
     * Item and receipt container tags; 0x8d is reused both for the outer receipt and for the
     * refund block nested inside it, giving the path 8d.8d.
     */
    private static byte TagReceiptItem = (byte) 0x8c;
    private static byte TagReceipt = (byte) 0x8d;
    /**
     * Shared by all calls; it encodes only item names, while the other strings go out through
     * String.getBytes in the platform default charset.
     */
    private static TextCodec textCodec = new TextCodecV2();
    /**
     * Character limits; strings longer than these are cut to the limit rather than rejected.
     */
    private static int STRING_MAX_SIZE = 63;
    private static int SPIC_MAX_SIZE = 18;
    private static int TIN_MAX_SIZE = 9;
    private static int PINFL_MAX_SIZE = 14;
    private static int PACKAGE_CODE_MAX_SIZE = 20;
    private static int PHONE_NUMBER_MAX_SIZE = 13;
    private static int CAR_NUMBER_MAX_SIZE = 8;
    private static int OTHER_MAX_SIZE = 32;
    /**
     * Twelve nines is the largest value that fits in six packed BCD bytes (BCD8_MAX_SIZE), two
     * digits per byte.
     */
    private static long BCD8_MAX_LIMIT = 999999999999L;
    private static long MAX_ALLOWED_DIFF = 10000L;

    private static short BCD8_MAX_SIZE = 6;
    private static int BCD8_TIME_SIZE = 8;

    /**
     * 6 + 6 + 6 + 8 = 26 bytes: cash, card, total VAT, then time.
     */
    private static int TOTAL_BLOCK_SIZE = BCD8_MAX_SIZE + BCD8_MAX_SIZE + BCD8_MAX_SIZE + BCD8_TIME_SIZE;
    /**
     * The encoded receipt is zero-padded to a multiple of this before hashing.
     */
    private static int CRYPTO_BLOCK_SIZE = 8;

    /**
     * Whitespace-only strings count as empty, so such fields are skipped or rejected like null
     * ones.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Validates and truncates in place, so the caller's item object keeps the shortened strings
     * after encoding. A name is required. Amounts above the BCD limit throw
     * IllegalArgumentException before any byte is written to w.
     */
    private static void writeReceiptItem(ReceiptItem o, OutputStream w) throws IOException {
        // sizes verification
        if (isEmpty(o.getName())) {
            throw new IllegalArgumentException("field name is not found or empty");
        } else if (o.getName().length() > STRING_MAX_SIZE) {
            o.setName(o.getName().substring(0, STRING_MAX_SIZE));
        }

        if (!isEmpty(o.getBarcode()) && o.getBarcode().length() > STRING_MAX_SIZE) {
            o.setBarcode(o.getBarcode().substring(0, STRING_MAX_SIZE));
        }

        if (!isEmpty(o.getLabel()) && o.getLabel().length() > STRING_MAX_SIZE) {
            o.setLabel(o.getLabel().substring(0, STRING_MAX_SIZE));
        }

        if (!isEmpty(o.getSpic()) && o.getSpic().length() > SPIC_MAX_SIZE) {
            o.setSpic(o.getSpic().substring(0, SPIC_MAX_SIZE));
        }

        if (!isEmpty(o.getPackageCode()) && o.getPackageCode().length() > PACKAGE_CODE_MAX_SIZE) {
            o.setPackageCode(o.getPackageCode().substring(0, PACKAGE_CODE_MAX_SIZE));
        }

        if (o.getUnits() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item units value %d shouldn't exceed %d", o.getUnits(), BCD8_MAX_LIMIT));
        }

        if (o.getPrice() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item price value %d shouldn't exceed %d", o.getPrice(), BCD8_MAX_LIMIT));
        }

        if (o.getVatPercent() > 99) {
            throw new IllegalArgumentException(String.format("item vat percent value %d shouldn't exceed %d", o.getVatPercent(), 99));
        }

        if (o.getVat() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item vat value %d shouldn't exceed %d", o.getVat(), BCD8_MAX_LIMIT));
        }

        if (o.getAmount() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item amount value %d shouldn't exceed %d", o.getAmount(), BCD8_MAX_LIMIT));
        }

        if (o.getDiscount() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item discount value %d shouldn't exceed %d", o.getDiscount(), BCD8_MAX_LIMIT));
        }

        if (o.getOther() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item other value %d shouldn't exceed %d", o.getOther(), BCD8_MAX_LIMIT));
        }

        // Discount plus other may equal the price but not exceed it, e.g. price 5000 with discount
        // 3000 and other 2000 passes, while other 2001 throws.
        if (o.getPrice() < o.getDiscount() + o.getOther()) {
            throw new IllegalArgumentException(String.format("item total discount %d shouldn't exceed item price %d", o.getDiscount() + o.getOther(), o.getPrice()));
        }

        if (o.getCommissionInfo() != null) {
            if (!isEmpty(o.getCommissionInfo().getTin()) && o.getCommissionInfo().getTin().length() > TIN_MAX_SIZE) {
                o.getCommissionInfo().setTin(o.getCommissionInfo().getTin().substring(0, TIN_MAX_SIZE));
            }
            if (!isEmpty(o.getCommissionInfo().getPinfl()) && o.getCommissionInfo().getPinfl().length() > PINFL_MAX_SIZE) {
                o.getCommissionInfo().setPinfl(o.getCommissionInfo().getPinfl().substring(0, PINFL_MAX_SIZE));
            }
        }

        if (!isEmpty(o.getName())) {
            w.write(TLV.encode((byte) 0x01, textCodec.encode(o.getName())));
        }
        if (!isEmpty(o.getBarcode())) {
            w.write(TLV.encode((byte) 0x02, o.getBarcode().getBytes()));
        }

        if (!isEmpty(o.getLabel())) {
            w.write(TLV.encode((byte) 0x03, o.getLabel().getBytes()));
        }

        if (!isEmpty(o.getSpic())) {
            w.write(TLV.encode((byte) 0x04, o.getSpic().getBytes()));
        }
        // Units, discount and other are omitted when zero, but price, VAT percent, VAT and amount
        // are always written, even as zero.
        if (o.getUnits() != 0) {
            w.write(TLV.encode((byte) 0x05, BCDMath.longToBCD(o.getUnits())));
        }

        // Tag 0x11 is written between units and price, so tags in an item are not in numeric
        // order.
        if (!isEmpty(o.getPackageCode())) {
            w.write(TLV.encode((byte) 0x11, o.getPackageCode().getBytes()));
        }

        w.write(TLV.encode((byte) 0x06, BCDMath.longToBCD(o.getPrice())));
        w.write(TLV.encode((byte) 0x07, BCDMath.longToBCD(o.getVatPercent())));
        w.write(TLV.encode((byte) 0x08, BCDMath.longToBCD(o.getVat())));
        w.write(TLV.encode((byte) 0x09, BCDMath.longToBCD(o.getAmount())));

        if (o.getDiscount() != 0) {
            w.write(TLV.encode((byte) 0x0a, BCDMath.longToBCD(o.getDiscount())));
        }

        if (o.getOther() != 0) {
            w.write(TLV.encode((byte) 0x0b, BCDMath.longToBCD(o.getOther())));
        }

        if (o.getCommissionInfo() != null) {
            w.write(TLV.encode((byte) 0x81, encodeCommissionInfo(o.getCommissionInfo())));
        }
    }

    private static byte[] encodeReceiptItem(ReceiptItem o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeReceiptItem(o, baos);
        return baos.toByteArray();
    }

    /**
     * Unlike the item fields, both tags are always written; a missing TIN or PINFL is stored back
     * on the object as "" and encoded with an empty value.
     */
    private static void writeCommissionInfo(CommissionInfo o, OutputStream w) throws IOException {
        if (isEmpty(o.getTin())) {
            o.setTin("");
        }
        w.write(TLV.encode((byte) 0x01, o.getTin().getBytes()));
        if (isEmpty(o.getPinfl())) {
            o.setPinfl("");
        }
        w.write(TLV.encode((byte) 0x02, o.getPinfl().getBytes()));
    }

    private static byte[] encodeCommissionInfo(CommissionInfo o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeCommissionInfo(o, baos);
        return baos.toByteArray();
    }


    private static void writeLocation(Location o, OutputStream w) throws IOException {
        // "%f" in Locale.ROOT gives six decimals and a dot as the decimal separator on every
        // host.
        w.write(TLV.encode((byte) 0x01, String.format(Locale.ROOT, "%f", o.getLongitude()).getBytes()));
        w.write(TLV.encode((byte) 0x02, String.format(Locale.ROOT, "%f", o.getLatitude()).getBytes()));
    }

    private static byte[] encodeLocation(Location o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeLocation(o, baos);
        return baos.toByteArray();
    }

    /**
     * Each of the four conversions is wrapped separately, so any failure, including a runtime one,
     * reaches the caller as an IOException whose cause is the original error. encode normally
     * checks these same fields first as IllegalArgumentException.
     */
    private static void writeRefundInfo(RefundInfo o, OutputStream w) throws IOException {
        try {
            w.write(TLV.encode((byte) 0x01, TerminalIDCodec.encode(o.getTerminalID())));
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage(), ex);
        }

        try {
            w.write(TLV.encode((byte) 0x02, BCDMath.longToBCD(Long.parseUnsignedLong(o.getReceiptSeq()))));
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage(), ex);
        }
        try {
            // The date string must be 14 digits in the order year, month, day, hour, minute,
            // second; SimpleDateFormat is created per call because it is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            w.write(TLV.encode((byte) 0x03, BCDMath.dateToBCD(sdf.parse(o.getDateTime()))));
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage(), ex);
        }
        try {
            w.write(TLV.encode((byte) 0x04, HexBin.decode(o.getFiscalSign())));
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Emptiness is judged on the trimmed value, but the untrimmed value is truncated and written,
     * so leading or trailing spaces are kept.
     */
    private static void writeStringField(byte tag, String value, int maxSize, OutputStream w) throws IOException {
        if (!isEmpty(value)) {
            if (value.length() > maxSize) {
                value = value.substring(0, maxSize);
            }
            w.write(TLV.encode(tag, value.getBytes()));
        }
    }

    private static byte[] encodeRefundInfo(RefundInfo o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeRefundInfo(o, baos);
        return baos.toByteArray();
    }

    private static void writeExtraInfo(ExtraInfo o, OutputStream w) throws IOException {
        writeStringField((byte) 0x01, o.getTin(), TIN_MAX_SIZE, w);
        writeStringField((byte) 0x02, o.getPinfl(), PINFL_MAX_SIZE, w);
        writeStringField((byte) 0x03, o.getCarNumber(), CAR_NUMBER_MAX_SIZE, w);
        writeStringField((byte) 0x04, o.getPhoneNumber(), PHONE_NUMBER_MAX_SIZE, w);
        writeStringField((byte) 0x0a, o.getOther(), OTHER_MAX_SIZE, w);
    }

    private static byte[] encodeExtraInfo(ExtraInfo o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeExtraInfo(o, baos);
        return baos.toByteArray();
    }

    /**
     * Fields go out in a fixed order: cash, card, time, type, then optional refund info, location,
     * each item in list order, and optional extra info. Cash and card are checked here as well as
     * in makeTotalBlock, since this path also runs on its own through encodeReceipt.
     */
    private static void writeReceipt(Receipt o, OutputStream w, ReceiptType type) throws IOException {
        if (o.getReceivedCash() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("receipt received cash value size %d shouldn't exceed %d", o.getReceivedCash(), BCD8_MAX_LIMIT));
        }

        if (o.getReceivedCard() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("receipt received card value size %d shouldn't exceed %d", o.getReceivedCard(), BCD8_MAX_LIMIT));
        }

        w.write(TLV.encode((byte) 1, BCDMath.longToBCD(o.getReceivedCash())));
        w.write(TLV.encode((byte) 2, BCDMath.longToBCD(o.getReceivedCard())));
        w.write(TLV.encode((byte) 3, BCDMath.dateToBCD(o.getTime())));
        // The enum's byte code becomes a BCD number under tag 4.
        w.write(TLV.encode((byte) 4, BCDMath.longToBCD(type.value)));
        if (o.getRefundInfo() != null) {
            w.write(TLV.encode(TagReceipt, encodeRefundInfo(o.getRefundInfo())));
        }

        if (o.getLocation() != null) {
            w.write(TLV.encode((byte) 0x8e, encodeLocation(o.getLocation())));
        }

        for (ReceiptItem it : o.getItems()) {
            w.write(TLV.encode(TagReceiptItem, encodeReceiptItem(it)));
        }

        if (o.getExtraInfo() != null) {
            w.write(TLV.encode((byte) 0x8f, encodeExtraInfo(o.getExtraInfo())));
        }
    }

    private static byte[] encodeReceipt(Receipt o, ReceiptType type) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeReceipt(o, baos, type);
        return baos.toByteArray();
    }

    /**
     * Nothing is written to any of the three streams until all validation and encoding have
     * succeeded, so a thrown exception leaves them untouched. For sales (sale true) refund info is
     * not required, but if present it is still encoded unchecked.
     */
    public static void encode(Receipt receipt, ReceiptType type, boolean sale, OutputStream encodedReceipt, OutputStream totalBlock, OutputStream hash, FiscalSignValidator fiscalSignValidator) throws IOException, IllegalArgumentException {
        if (!sale) {
            if (receipt.getRefundInfo() == null) {
                throw new IllegalArgumentException("RefundInfo is undefined");
            }
            try {
                TerminalIDCodec.encode(receipt.getRefundInfo().getTerminalID());
            } catch (Throwable ex) {
                throw new IllegalArgumentException("Bad RefundInfo TerminalID value", ex);
            }
            byte[] receiptSeqRaw;
            try {
                // The sequence is padded to 8 BCD bytes for the validator, whereas writeRefundInfo
                // encodes it with longToBCD's default length.
                receiptSeqRaw = BCDMath.longToBCD(Long.parseUnsignedLong(receipt.getRefundInfo().getReceiptSeq()), (short) 8);
            } catch (Throwable ex) {
                throw new IllegalArgumentException("Bad RefundInfo ReceiptSeq value", ex);
            }
            byte[] dateTimeRaw;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                dateTimeRaw = BCDMath.dateToBCD(sdf.parse(receipt.getRefundInfo().getDateTime()));
            } catch (Throwable ex) {
                throw new IllegalArgumentException("Bad RefundInfo DateTime value", ex);
            }
            byte[] fiscalSignRaw = HexBin.decode(receipt.getRefundInfo().getFiscalSign());
            // A fiscal sign must decode to exactly 6 bytes; a hex string of any other length, or
            // one HexBin rejects with null, fails here.
            if (fiscalSignRaw == null || fiscalSignRaw.length != 6) {
                throw new IllegalArgumentException("Bad RefundInfo FiscalSign value");
            }
            boolean valid = fiscalSignValidator.check(receipt.getRefundInfo().getTerminalID(), receiptSeqRaw, dateTimeRaw, fiscalSignRaw);
            if (!valid) {
                throw new IllegalArgumentException("RefundInfo is not valid");
            }
        }

        // Built first, so total and cross-check errors surface before any item-level check in
        // writeReceiptItem.
        byte[] tb = makeTotalBlock(receipt);

        // The receipt body is wrapped in the outer 0x8d tag, which is the root of every
        // TAG_DESCRIPTIONS key.
        byte[] er = TLV.encode(TagReceipt, encodeReceipt(receipt, type));
        // Padding is never zero: a length of 21 gives 21 % 8 = 5 and 3 pad bytes, while a length
        // of 16 gives a full 8 pad bytes, making 24.
        int paddSize = CRYPTO_BLOCK_SIZE - er.length % CRYPTO_BLOCK_SIZE;
        byte[] padd = new byte[paddSize];

        // The digest covers the padded bytes exactly as written to encodedReceipt, so a reader
        // must hash the padding too to reproduce it.
        OzDSt1106Digest digest = new OzDSt1106Digest();
        digest.update(er, 0, er.length);
        digest.update(padd, 0, padd.length);
        byte[] h = new byte[digest.getDigestSize()];
        digest.doFinal(h, 0);

        encodedReceipt.write(er);
        encodedReceipt.write(padd);
        totalBlock.write(tb);
        hash.write(h);

        encodedReceipt.flush();
        totalBlock.flush();
        hash.flush();
    }

    /**
     * Public and usable alone, so it repeats the per-item discount check and the cash and card
     * limits.
     */
    public static byte[] makeTotalBlock(Receipt receipt) {
        long totalVAT = 0;
        long totalPrice = 0;
        long totalDiscount = 0;

        for (ReceiptItem item : receipt.getItems()) {
            totalPrice += item.getPrice();
            totalVAT += item.getVat();

            // Discount and other together count as the item's reduction, which is subtracted from
            // the summed prices below.
            long diot = item.getDiscount() + item.getOther();
            if (diot - item.getPrice() > 0) {
                throw new IllegalArgumentException(String.format("item total discount %d shouldn't exceed item price %d", diot, item.getPrice()));
            }
            totalDiscount += diot;
        }

        long totalReceivedSum = receipt.getReceivedCash() + receipt.getReceivedCard();
        totalPrice = totalPrice - totalDiscount;
        //cross-check validation
        long diff = Math.abs(totalPrice - totalReceivedSum);
        if (diff > MAX_ALLOWED_DIFF) {
            throw new IllegalArgumentException(String.format("difference %d between %d and %d is larger than %d", diff, totalPrice, totalReceivedSum, MAX_ALLOWED_DIFF));
        }

        if (receipt.getReceivedCash() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("receipt received cash value size %d shouldn't exceed %d", receipt.getReceivedCash(), BCD8_MAX_LIMIT));
        }

        if (receipt.getReceivedCard() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("receipt received card value size %d shouldn't exceed %d", receipt.getReceivedCard(), BCD8_MAX_LIMIT));
        }

        // Only VAT is limited after summing; the summed price is not checked against the limit
        // because it is not stored in the block.
        if (totalVAT > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("receipt total vat value size %d shouldn't exceed %d", totalVAT, BCD8_MAX_LIMIT));
        }

        byte[] t = BCDMath.dateToBCD(receipt.getTime());
        byte[] totalBlock = new byte[TOTAL_BLOCK_SIZE];

        // Each amount is forced to 6 BCD bytes and placed at offsets 0, 6 and 12, with the 8-byte
        // time at 18.
        System.arraycopy(BCDMath.longToBCD(receipt.getReceivedCash(), BCD8_MAX_SIZE), 0, totalBlock, 0 * BCD8_MAX_SIZE, BCD8_MAX_SIZE);
        System.arraycopy(BCDMath.longToBCD(receipt.getReceivedCard(), BCD8_MAX_SIZE), 0, totalBlock, 1 * BCD8_MAX_SIZE, BCD8_MAX_SIZE);
        System.arraycopy(BCDMath.longToBCD(totalVAT, BCD8_MAX_SIZE), 0, totalBlock, 2 * BCD8_MAX_SIZE, BCD8_MAX_SIZE);
        System.arraycopy(t, 0, totalBlock, 3 * BCD8_MAX_SIZE, BCD8_TIME_SIZE);
        return totalBlock;
    }

    /**
     * The byte code is what writeReceipt encodes under tag 4; the enum's ordinal is not used.
     */
    public enum ReceiptType {
        SaleRefund((byte) 0x00),
        Advance((byte) 0x01),
        Credit((byte) 0x02);

        private byte value;

        ReceiptType(byte value) {
            this.value = value;
        }
    }


    /**
     * Keys are dot-joined hex tag paths from the outer receipt inward, e.g. "8d.8c.81.01" is the
     * TIN inside an item's commission block. The map is public and mutable.
     */
    public static final Map<String, String> TAG_DESCRIPTIONS = new HashMap<>();

    static {
        // Receipt
        TAG_DESCRIPTIONS.put("8d.01", "Receipt.ReceivedCash");
        TAG_DESCRIPTIONS.put("8d.02", "Receipt.ReceivedCard");
        TAG_DESCRIPTIONS.put("8d.03", "Receipt.Time");
        TAG_DESCRIPTIONS.put("8d.04", "Receipt.Type");
        // Receipt.Item
        TAG_DESCRIPTIONS.put("8d.8c.01", "Receipt.Item.Name");
        TAG_DESCRIPTIONS.put("8d.8c.02", "Receipt.Item.Barcode");
        TAG_DESCRIPTIONS.put("8d.8c.03", "Receipt.Item.Label");
        TAG_DESCRIPTIONS.put("8d.8c.04", "Receipt.Item.SPIC");
        TAG_DESCRIPTIONS.put("8d.8c.05", "Receipt.Item.Units");
        TAG_DESCRIPTIONS.put("8d.8c.11", "Receipt.Item.PackageCode");
        TAG_DESCRIPTIONS.put("8d.8c.06", "Receipt.Item.Price");
        TAG_DESCRIPTIONS.put("8d.8c.07", "Receipt.Item.VATPercent");
        TAG_DESCRIPTIONS.put("8d.8c.08", "Receipt.Item.VAT");
        TAG_DESCRIPTIONS.put("8d.8c.09", "Receipt.Item.Amount");
        TAG_DESCRIPTIONS.put("8d.8c.0a", "Receipt.Item.Discount");
        TAG_DESCRIPTIONS.put("8d.8c.0b", "Receipt.Item.Other");
        // Receipt.Item.CommissionInfo
        TAG_DESCRIPTIONS.put("8d.8c.81.01", "Receipt.Item.CommissionInfo.TIN");
        TAG_DESCRIPTIONS.put("8d.8c.81.02", "Receipt.Item.CommissionInfo.PINFL");
        // Receipt.RefundInfo
        TAG_DESCRIPTIONS.put("8d.8d.01", "Receipt.RefundInfo.TerminalID");
        TAG_DESCRIPTIONS.put("8d.8d.02", "Receipt.RefundInfo.ReceiptSeq");
        TAG_DESCRIPTIONS.put("8d.8d.03", "Receipt.RefundInfo.DateTime");
        TAG_DESCRIPTIONS.put("8d.8d.04", "Receipt.RefundInfo.FiscalSign");
        // Receipt.Location
        TAG_DESCRIPTIONS.put("8d.8e.01", "Receipt.Location.Longitude");
        TAG_DESCRIPTIONS.put("8d.8e.02", "Receipt.Location.Latitude");
        // Receipt.Extra
        TAG_DESCRIPTIONS.put("8d.8f.01", "Receipt.ExtraInfo.TIN");
        TAG_DESCRIPTIONS.put("8d.8f.02", "Receipt.ExtraInfo.PINFL");
        TAG_DESCRIPTIONS.put("8d.8f.03", "Receipt.ExtraInfo.CarNumber");
        TAG_DESCRIPTIONS.put("8d.8f.04", "Receipt.ExtraInfo.PhoneNumber");
        TAG_DESCRIPTIONS.put("8d.8f.0a", "Receipt.ExtraInfo.Other");
    }
}
