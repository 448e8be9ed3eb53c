package uz.yt.ofd.codec.receipt10;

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

/**
 * Holds no instance state; every member is static, and the limits and tag bytes below are shared
 * by all calls.
 */
public class ReceiptCodec {
    public static final byte VERSION = 0x0a;
    /**
     * Each receipt item becomes its own TLV under this tag, so the tag repeats once per item in
     * list order.
     */
    private static byte TagReceiptItem = (byte) 0x8c;
    /**
     * Used both as the outer receipt wrapper and, one level in, for the refund block, which is why
     * refund descriptions are keyed "8d.8d.xx".
     */
    private static byte TagReceipt = (byte) 0x8d;
    /**
     * One shared codec instance; only the item name goes through it, and every other string field
     * uses String.getBytes().
     */
    private static TextCodec textCodec = new TextCodecV2();

    /**
     * Limits count Java chars, not encoded bytes, and longer values are cut to the limit rather
     * than rejected.
     */
    private static int STRING_MAX_SIZE = 63;
    private static int SPIC_MAX_SIZE = 18;
    private static int TIN_MAX_SIZE = 9;
    private static int PINFL_MAX_SIZE = 14;
    private static int PACKAGE_CODE_MAX_SIZE = 20;
    private static int PHONE_NUMBER_MAX_SIZE = 13;
    private static int CAR_NUMBER_MAX_SIZE = 8;
    private static int QR_PAYMENT_ID_MAX_SIZE = 36;
    private static int PPTID_MAX_SIZE = 16;
    private static int CARD_NUMBER_MAX_SIZE = 16;
    private static int OTHER_MAX_SIZE = 32;

    /**
     * Twelve nines, the largest value that fits the 6-byte BCD width (two digits per byte) used in
     * the total block.
     */
    private static long BCD8_MAX_LIMIT = 999999999999l;
    /**
     * Largest accepted gap, in the same units as the prices, between the discounted item total and
     * cash plus card received.
     */
    private static long MAX_ALLOWED_DIFF = 10000l;
    private static short BCD8_MAX_SIZE = 6;
    private static int BCD8_TIME_SIZE = 8;

    /**
     * 6 + 6 + 6 + 8 = 26 bytes: received cash, received card, total VAT, then the 8-byte time.
     */
    private static int TOTAL_BLOCK_SIZE = BCD8_MAX_SIZE + BCD8_MAX_SIZE + BCD8_MAX_SIZE + BCD8_TIME_SIZE;

    /**
     * The padded receipt TLV handed to the digest is always a whole multiple of this size.
     */
    private static int CRYPTO_BLOCK_SIZE = 8;

    /**
     * Keys are lowercase hex tag bytes joined by dots from the outer 0x8d down to the leaf, for
     * example "8d.8c.81.01" is item commission TIN.
     */
    public static final Map<String, String> TAG_DESCRIPTIONS = new HashMap<>();

    static {
        TAG_DESCRIPTIONS.put("8d.01", "Receipt.ReceivedCash");
        TAG_DESCRIPTIONS.put("8d.02", "Receipt.ReceivedCard");
        TAG_DESCRIPTIONS.put("8d.03", "Receipt.Time");
        TAG_DESCRIPTIONS.put("8d.04", "Receipt.Type");

        TAG_DESCRIPTIONS.put("8d.8c.01", "Receipt.Item.Name");
        TAG_DESCRIPTIONS.put("8d.8c.02", "Receipt.Item.Barcode");
        TAG_DESCRIPTIONS.put("8d.8c.03", "Receipt.Item.Label");
        TAG_DESCRIPTIONS.put("8d.8c.04", "Receipt.Item.SPIC");
        TAG_DESCRIPTIONS.put("8d.8c.05", "Receipt.Item.Units");
        TAG_DESCRIPTIONS.put("8d.8c.11", "Receipt.Item.PackageCode");
        TAG_DESCRIPTIONS.put("8d.8c.12", "Receipt.Item.OwnerType");
        TAG_DESCRIPTIONS.put("8d.8c.06", "Receipt.Item.Price");
        TAG_DESCRIPTIONS.put("8d.8c.07", "Receipt.Item.VATPercent");
        TAG_DESCRIPTIONS.put("8d.8c.08", "Receipt.Item.VAT");
        TAG_DESCRIPTIONS.put("8d.8c.09", "Receipt.Item.Amount");
        TAG_DESCRIPTIONS.put("8d.8c.0a", "Receipt.Item.Discount");
        TAG_DESCRIPTIONS.put("8d.8c.0b", "Receipt.Item.Other");
        TAG_DESCRIPTIONS.put("8d.8c.81.01", "Receipt.Item.CommissionInfo.TIN");
        TAG_DESCRIPTIONS.put("8d.8c.81.02", "Receipt.Item.CommissionInfo.PINFL");

        TAG_DESCRIPTIONS.put("8d.8d.01", "Receipt.RefundInfo.TerminalID");
        TAG_DESCRIPTIONS.put("8d.8d.02", "Receipt.RefundInfo.ReceiptSeq");
        TAG_DESCRIPTIONS.put("8d.8d.03", "Receipt.RefundInfo.DateTime");
        TAG_DESCRIPTIONS.put("8d.8d.04", "Receipt.RefundInfo.FiscalSign");

        TAG_DESCRIPTIONS.put("8d.8e.01", "Receipt.Location.Longitude");
        TAG_DESCRIPTIONS.put("8d.8e.02", "Receipt.Location.Latitude");

        TAG_DESCRIPTIONS.put("8d.8f.01", "Receipt.ExtraInfo.TIN");
        TAG_DESCRIPTIONS.put("8d.8f.02", "Receipt.ExtraInfo.PINFL");
        TAG_DESCRIPTIONS.put("8d.8f.03", "Receipt.ExtraInfo.CarNumber");
        TAG_DESCRIPTIONS.put("8d.8f.04", "Receipt.ExtraInfo.PhoneNumber");
        TAG_DESCRIPTIONS.put("8d.8f.05", "Receipt.ExtraInfo.QRPaymentID");
        TAG_DESCRIPTIONS.put("8d.8f.06", "Receipt.ExtraInfo.QRPaymentProvider");
        TAG_DESCRIPTIONS.put("8d.8f.07", "Receipt.ExtraInfo.CashedOutFromCard");
        TAG_DESCRIPTIONS.put("8d.8f.08", "Receipt.ExtraInfo.PPTID");
        TAG_DESCRIPTIONS.put("8d.8f.09", "Receipt.ExtraInfo.CardType");
        TAG_DESCRIPTIONS.put("8d.8f.0b", "Receipt.ExtraInfo.CardNumber");
        TAG_DESCRIPTIONS.put("8d.8f.0a", "Receipt.ExtraInfo.Other");
    }

    /**
     * Its byte is written in BCD under receipt tag 0x04. Sale versus refund is decided by the sale
     * flag of encode, not by this value, so SaleRefund covers both.
     */
    public enum ReceiptType {
        SaleRefund((byte) 0x00),
        Advance((byte) 0x01),
        Credit((byte) 0x02);

        private byte value;

        private ReceiptType(byte value) {
            this.value = value;
        }
    }

    /**
     * True for null and for strings holding only characters that String.trim removes, so "   "
     * counts as absent.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Validates everything first and writes afterwards, so a thrown IllegalArgumentException
     * leaves no item bytes in out. The write order below fixes the byte layout and therefore the
     * digest.
     */
    private static void writeReceiptItem(ReceiptItem item, OutputStream out) throws IOException {
        if (isEmpty(item.getName())) {
            throw new IllegalArgumentException("field name is not found or empty");
        }

        // Truncation is written back through the setters, so the caller's item keeps the shortened
        // value after encoding.
        if (item.getName().length() > STRING_MAX_SIZE) {
            item.setName(item.getName().substring(0, STRING_MAX_SIZE));
        }

        if (!isEmpty(item.getBarcode()) && item.getBarcode().length() > STRING_MAX_SIZE) {
            item.setBarcode(item.getBarcode().substring(0, STRING_MAX_SIZE));
        }

        if (!isEmpty(item.getLabel()) && item.getLabel().length() > STRING_MAX_SIZE) {
            item.setLabel(item.getLabel().substring(0, STRING_MAX_SIZE));
        }

        if (!isEmpty(item.getSpic()) && item.getSpic().length() > SPIC_MAX_SIZE) {
            item.setSpic(item.getSpic().substring(0, SPIC_MAX_SIZE));
        }

        if (!isEmpty(item.getPackageCode()) && item.getPackageCode().length() > PACKAGE_CODE_MAX_SIZE) {
            item.setPackageCode(item.getPackageCode().substring(0, PACKAGE_CODE_MAX_SIZE));
        }

        // Only upper bounds are checked here; each value must fit twelve BCD digits.
        if (item.getUnits() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format(
                    "item units value %d shouldn't exceed %d", item.getUnits(), BCD8_MAX_LIMIT));
        }

        if (item.getPrice() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format(
                    "item price value %d shouldn't exceed %d", item.getPrice(), BCD8_MAX_LIMIT));
        }

        // At most 99, so the percentage stays within two decimal digits.
        if (item.getVatPercent() > 99) {
            throw new IllegalArgumentException(String.format(
                    "item vat percent value %d shouldn't exceed %d", item.getVatPercent(), 99));
        }

        if (item.getVat() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format(
                    "item vat value %d shouldn't exceed %d", item.getVat(), BCD8_MAX_LIMIT));
        }

        if (item.getAmount() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format(
                    "item amount value %d shouldn't exceed %d", item.getAmount(), BCD8_MAX_LIMIT));
        }

        if (item.getDiscount() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format(
                    "item discount value %d shouldn't exceed %d", item.getDiscount(), BCD8_MAX_LIMIT));
        }

        if (item.getOther() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format(
                    "item other value %d shouldn't exceed %d", item.getOther(), BCD8_MAX_LIMIT));
        }

        // Equality is allowed: price 1000 with discount 300 and other 700 passes, but other 800
        // gives 1100 and throws.
        if (item.getPrice() < item.getDiscount() + item.getOther()) {
            throw new IllegalArgumentException(String.format(
                    "item total discount %d shouldn't exceed item price %d", item.getDiscount() + item.getOther(), item.getPrice()));
        }

        // Truncated here and encoded later in writeCommissionInfo, which also replaces blank
        // values with "".
        if (item.getCommissionInfo() != null) {
            if (!isEmpty(item.getCommissionInfo().getTin()) && item.getCommissionInfo().getTin().length() > TIN_MAX_SIZE) {
                item.getCommissionInfo().setTin(item.getCommissionInfo().getTin().substring(0, TIN_MAX_SIZE));
            }
            if (!isEmpty(item.getCommissionInfo().getPinfl()) && item.getCommissionInfo().getPinfl().length() > PINFL_MAX_SIZE) {
                item.getCommissionInfo().setPinfl(item.getCommissionInfo().getPinfl().substring(0, PINFL_MAX_SIZE));
            }
        }

        if (!isEmpty(item.getName())) {
            // Only the name goes through textCodec; barcode, label, SPIC and package code use the
            // platform default charset.
            out.write(TLV.encode((byte) 0x01, textCodec.encode(item.getName())));
        }

        if (!isEmpty(item.getBarcode())) {
            out.write(TLV.encode((byte) 0x02, item.getBarcode().getBytes()));
        }

        if (!isEmpty(item.getLabel())) {
            out.write(TLV.encode((byte) 0x03, item.getLabel().getBytes()));
        }

        if (!isEmpty(item.getSpic())) {
            out.write(TLV.encode((byte) 0x04, item.getSpic().getBytes()));
        }

        // Zero units are omitted from the output entirely, whereas price, VAT percent, VAT and
        // amount below are always written, even when zero.
        if (item.getUnits() != 0) {
            out.write(TLV.encode((byte) 0x05, BCDMath.longToBCD(item.getUnits())));
        }

        if (!isEmpty(item.getPackageCode())) {
            out.write(TLV.encode((byte) 0x11, item.getPackageCode().getBytes()));
        }

        // Tags 0x11 and 0x12 are emitted between 0x05 and 0x06, so output order is not numeric tag
        // order.
        if (item.getOwnerType() != null) {
            out.write(TLV.encode((byte) 0x12, BCDMath.longToBCD(item.getOwnerType().byteValue())));
        }

        out.write(TLV.encode((byte) 0x06, BCDMath.longToBCD(item.getPrice())));
        out.write(TLV.encode((byte) 0x07, BCDMath.longToBCD(item.getVatPercent())));
        out.write(TLV.encode((byte) 0x08, BCDMath.longToBCD(item.getVat())));
        out.write(TLV.encode((byte) 0x09, BCDMath.longToBCD(item.getAmount())));

        if (item.getDiscount() != 0) {
            out.write(TLV.encode((byte) 0x0a, BCDMath.longToBCD(item.getDiscount())));
        }

        if (item.getOther() != 0) {
            out.write(TLV.encode((byte) 0x0b, BCDMath.longToBCD(item.getOther())));
        }

        // Commission data is nested one level deeper as its own TLV group under 0x81.
        if (item.getCommissionInfo() != null) {
            out.write(TLV.encode((byte) 0x81, encodeCommissionInfo(item.getCommissionInfo())));
        }
    }

    /**
     * Each write* method has a matching encode* wrapper that collects its TLVs into a byte array,
     * so the caller can wrap them in a parent tag whose length is known.
     */
    private static byte[] encodeReceiptItem(ReceiptItem item) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeReceiptItem(item, baos);
        return baos.toByteArray();
    }

    private static void writeCommissionInfo(CommissionInfo commission, OutputStream out) throws IOException {
        // Both tags are always written; a blank TIN or PINFL becomes a zero-length value and is
        // also stored back into the caller's object.
        if (isEmpty(commission.getTin())) {
            commission.setTin("");
        }

        out.write(TLV.encode((byte) 0x01, commission.getTin().getBytes()));

        if (isEmpty(commission.getPinfl())) {
            commission.setPinfl("");
        }

        out.write(TLV.encode((byte) 0x02, commission.getPinfl().getBytes()));
    }

    private static byte[] encodeCommissionInfo(CommissionInfo commission) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeCommissionInfo(commission, baos);
        return baos.toByteArray();
    }

    private static void writeLocation(Location location, OutputStream out) throws IOException {
        // The text comes from the %f format in Locale.ROOT with six decimals, so the bytes
        // contain a dot as the separator whatever the host's locale.
        out.write(TLV.encode((byte) 0x01, String.format(Locale.ROOT, "%f", location.getLongitude()).getBytes()));
        out.write(TLV.encode((byte) 0x02, String.format(Locale.ROOT, "%f", location.getLatitude()).getBytes()));
    }

    private static byte[] encodeLocation(Location location) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeLocation(location, baos);
        return baos.toByteArray();
    }

    /**
     * Each field's failure, including null input and parse errors, is rethrown as IOException
     * carrying the original message and cause. encode checks these same fields up front only when
     * sale is false.
     */
    private static void writeRefundInfo(RefundInfo refund, OutputStream out) throws IOException {
        try {
            out.write(TLV.encode((byte) 0x01, TerminalIDCodec.encode(refund.getTerminalID())));
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage(), ex);
        }

        try {
            // Written with BCDMath's default width here, whereas encode converts the same value
            // with an 8-byte width for the validator.
            out.write(TLV.encode((byte) 0x02, BCDMath.longToBCD(Long.parseUnsignedLong(refund.getReceiptSeq()))));
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage(), ex);
        }

        try {
            // The pattern expects 14 digits such as "20240131235959" and is parsed in the JVM's
            // default time zone; a fresh formatter per call means none is shared between threads.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            out.write(TLV.encode((byte) 0x03, BCDMath.dateToBCD(sdf.parse(refund.getDateTime()))));
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage(), ex);
        }

        try {
            // The hex string is decoded to raw bytes with no length check at this point.
            out.write(TLV.encode((byte) 0x04, HexBin.decode(refund.getFiscalSign())));
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Unlike the item writers, truncation here changes only the local copy, so the caller's object
     * is left unchanged. Blank values produce no TLV at all.
     */
    private static void writeStringField(byte tag, String value, int maxSize, OutputStream out) throws IOException {
        if (!isEmpty(value)) {
            if (value.length() > maxSize) {
                value = value.substring(0, maxSize);
            }

            out.write(TLV.encode(tag, value.getBytes()));
        }
    }

    private static byte[] encodeRefundInfo(RefundInfo refund) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeRefundInfo(refund, baos);
        return baos.toByteArray();
    }

    private static void writeExtraInfo(ExtraInfo extra, OutputStream out) throws IOException {
        writeStringField((byte) 0x01, extra.getTin(), TIN_MAX_SIZE, out);
        writeStringField((byte) 0x02, extra.getPinfl(), PINFL_MAX_SIZE, out);
        writeStringField((byte) 0x03, extra.getCarNumber(), CAR_NUMBER_MAX_SIZE, out);
        writeStringField((byte) 0x04, extra.getPhoneNumber(), PHONE_NUMBER_MAX_SIZE, out);
        writeStringField((byte) 0x05, extra.getQrPaymentId(), QR_PAYMENT_ID_MAX_SIZE, out);

        // Numeric extras are written only when strictly positive, so zero and negative values are
        // omitted.
        if (extra.getQrPaymentProvider() > 0) {
            out.write(TLV.encode((byte) 0x06, BCDMath.longToBCD(extra.getQrPaymentProvider())));
        }

        if (extra.getCashedOutFromCard() > 0) {
            out.write(TLV.encode((byte) 0x07, BCDMath.longToBCD(extra.getCashedOutFromCard())));
        }

        writeStringField((byte) 0x08, extra.getPptid(), PPTID_MAX_SIZE, out);
        // Always written, even when zero, as a single raw byte rather than BCD.
        out.write(TLV.encode((byte) 0x09, new byte[]{extra.getCardType()}));
        // Tag 0x0b is written before 0x0a, and that order is part of the hashed bytes.
        writeStringField((byte) 0x0b, extra.getCardNumber(), CARD_NUMBER_MAX_SIZE, out);
        writeStringField((byte) 0x0a, extra.getOther(), OTHER_MAX_SIZE, out);
    }

    private static byte[] encodeExtraInfo(ExtraInfo extra) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeExtraInfo(extra, baos);
        return baos.toByteArray();
    }

    /**
     * Header fields come first, then refund (0x8d), location (0x8e), one 0x8c per item, and extra
     * info (0x8f). Refund, location and extra blocks are written only when non-null.
     */
    private static void writeReceipt(Receipt receipt, OutputStream out, ReceiptType type) throws IOException {
        if (receipt.getReceivedCash() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format(
                    "receipt received cash value size %d shouldn't exceed %d", receipt.getReceivedCash(), BCD8_MAX_LIMIT));
        }

        if (receipt.getReceivedCard() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format(
                    "receipt received card value size %d shouldn't exceed %d", receipt.getReceivedCard(), BCD8_MAX_LIMIT));
        }

        // Cash, card and time are always present, even when zero.
        out.write(TLV.encode((byte) 0x01, BCDMath.longToBCD(receipt.getReceivedCash())));
        out.write(TLV.encode((byte) 0x02, BCDMath.longToBCD(receipt.getReceivedCard())));
        out.write(TLV.encode((byte) 0x03, BCDMath.dateToBCD(receipt.getTime())));
        out.write(TLV.encode((byte) 0x04, BCDMath.longToBCD(type.value)));

        if (receipt.getRefundInfo() != null) {
            out.write(TLV.encode(TagReceipt, encodeRefundInfo(receipt.getRefundInfo())));
        }

        if (receipt.getLocation() != null) {
            out.write(TLV.encode((byte) 0x8e, encodeLocation(receipt.getLocation())));
        }

        // Items are encoded in list order; an empty list simply writes no item TLVs.
        for (ReceiptItem item : receipt.getItems()) {
            out.write(TLV.encode(TagReceiptItem, encodeReceiptItem(item)));
        }

        if (receipt.getExtraInfo() != null) {
            out.write(TLV.encode((byte) 0x8f, encodeExtraInfo(receipt.getExtraInfo())));
        }
    }

    private static byte[] encodeReceipt(Receipt receipt, ReceiptType type) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeReceipt(receipt, baos, type);
        return baos.toByteArray();
    }

    /**
     * Validates the amounts before laying out the block. The discounted total is only compared
     * with the money received and is not stored; only cash, card, summed VAT and time go into the
     * block.
     */
    public static byte[] makeTotalBlock(Receipt receipt) {
        long totalVAT = 0;
        long totalPrice = 0;
        long totalDiscount = 0;

        for (ReceiptItem item : receipt.getItems()) {
            totalPrice += item.getPrice();
            totalVAT += item.getVat();

            // Discount and other both reduce the item price; for example, price 5000 with discount
            // 500 and other 200 counts 700 against it.
            long itemDiscount = item.getDiscount() + item.getOther();

            if (itemDiscount - item.getPrice() > 0) {
                throw new IllegalArgumentException(String.format(
                        "item total discount %d shouldn't exceed item price %d", itemDiscount, item.getPrice()));
            }

            totalDiscount += itemDiscount;
        }

        // Example: prices 50000 with discounts 2000 give 48000. Cash 40000 plus card 3000 gives
        // 43000, a diff of 5000, which passes; card 0 gives 8000, still passing; cash 30000 with
        // card 0 gives 18000 and throws.
        long totalReceivedSum = receipt.getReceivedCash() + receipt.getReceivedCard();
        totalPrice = totalPrice - totalDiscount;
        long diff = Math.abs(totalPrice - totalReceivedSum);

        if (diff > MAX_ALLOWED_DIFF) {
            throw new IllegalArgumentException(String.format(
                    "difference %d between %d and %d is larger than %d", diff, totalPrice, totalReceivedSum, MAX_ALLOWED_DIFF));
        }

        // These limits run after the difference check, so an oversized cash value may first fail
        // as a difference error.
        if (receipt.getReceivedCash() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format(
                    "receipt received cash value size %d shouldn't exceed %d", receipt.getReceivedCash(), BCD8_MAX_LIMIT));
        }

        if (receipt.getReceivedCard() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format(
                    "receipt received card value size %d shouldn't exceed %d", receipt.getReceivedCard(), BCD8_MAX_LIMIT));
        }

        if (totalVAT > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format(
                    "receipt total vat value size %d shouldn't exceed %d", totalVAT, BCD8_MAX_LIMIT));
        }

        byte[] timeBcd = BCDMath.dateToBCD(receipt.getTime());
        // Each amount is left in its own fixed 6-byte BCD slot at offsets 0, 6 and 12. The first 8
        // bytes of the time BCD fill offsets 18 to 25.
        byte[] totalBlock = new byte[TOTAL_BLOCK_SIZE];
        System.arraycopy(BCDMath.longToBCD(receipt.getReceivedCash(), BCD8_MAX_SIZE), 0, totalBlock, 0 * BCD8_MAX_SIZE, BCD8_MAX_SIZE);
        System.arraycopy(BCDMath.longToBCD(receipt.getReceivedCard(), BCD8_MAX_SIZE), 0, totalBlock, 1 * BCD8_MAX_SIZE, BCD8_MAX_SIZE);
        System.arraycopy(BCDMath.longToBCD(totalVAT, BCD8_MAX_SIZE), 0, totalBlock, 2 * BCD8_MAX_SIZE, BCD8_MAX_SIZE);
        System.arraycopy(timeBcd, 0, totalBlock, 3 * BCD8_MAX_SIZE, BCD8_TIME_SIZE);

        return totalBlock;
    }

    /**
     * The three streams receive the padded receipt TLV, the total block and the digest. They are
     * flushed but not closed, so the caller keeps ownership of them.
     */
    public static void encode(Receipt receipt, ReceiptType type, boolean sale,
                              OutputStream encodedReceipt, OutputStream totalBlock,
                              OutputStream hash, FiscalSignValidator fiscalSignValidator) throws IOException, IllegalArgumentException {

        // Refund checks run before anything is built, and each bad field is reported as
        // IllegalArgumentException naming that field.
        if (!sale) {
            if (receipt.getRefundInfo() == null) {
                throw new IllegalArgumentException("RefundInfo is undefined");
            }

            try {
                // The encoded terminal ID is discarded; the call only proves the value can be
                // encoded, and the validator receives the original string.
                TerminalIDCodec.encode(receipt.getRefundInfo().getTerminalID());
            } catch (Throwable ex) {
                throw new IllegalArgumentException("Bad RefundInfo TerminalID value", ex);
            }

            byte[] receiptSeqRaw;
            try {
                // Converted to a fixed 8-byte BCD (16 digits) for the validator; a non-numeric or
                // negative string fails parseUnsignedLong.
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

            // The sign must decode to exactly 6 bytes; a null decode result or any other length is
            // rejected.
            byte[] fiscalSignRaw = HexBin.decode(receipt.getRefundInfo().getFiscalSign());
            if (fiscalSignRaw == null || fiscalSignRaw.length != 6) {
                throw new IllegalArgumentException("Bad RefundInfo FiscalSign value");
            }

            // The validator receives the terminal ID as text but the sequence, date and sign in
            // their raw binary forms.
            boolean valid = fiscalSignValidator.check(
                    receipt.getRefundInfo().getTerminalID(),
                    receiptSeqRaw,
                    dateTimeRaw,
                    fiscalSignRaw);

            if (!valid) {
                throw new IllegalArgumentException("RefundInfo is not valid");
            }
        }

        // Both outputs and the hash are computed before any stream is written, so a validation
        // error leaves all three streams untouched.
        byte[] totalBlockBytes = makeTotalBlock(receipt);
        byte[] encodedReceiptTlv = TLV.encode(TagReceipt, encodeReceipt(receipt, type));
        // Padding is never empty: a 37-byte TLV gives 37 % 8 = 5 and 3 padding bytes, while a
        // 40-byte TLV gives a full 8 bytes. Java zero-fills the array.
        int paddSize = CRYPTO_BLOCK_SIZE - (encodedReceiptTlv.length % CRYPTO_BLOCK_SIZE);
        byte[] padding = new byte[paddSize];

        // The digest covers exactly the bytes later written to encodedReceipt, TLV followed by
        // padding, so the hash matches that stream's content.
        OzDSt1106Digest digest = new OzDSt1106Digest();
        digest.update(encodedReceiptTlv, 0, encodedReceiptTlv.length);
        digest.update(padding, 0, padding.length);
        byte[] hashBytes = new byte[digest.getDigestSize()];
        digest.doFinal(hashBytes, 0);

        // Padding is written into the receipt stream too, so its length is a multiple of 8.
        encodedReceipt.write(encodedReceiptTlv);
        encodedReceipt.write(padding);
        totalBlock.write(totalBlockBytes);
        hash.write(hashBytes);

        encodedReceipt.flush();
        totalBlock.flush();
        hash.flush();
    }
}
