/*
 * Turns a Receipt into nested TLV bytes, builds a fixed-width totals block, and produces an
 * OzDSt1106Digest hash over the encoded receipt. encode is the entry point: for refunds it first
 * checks RefundInfo and the fiscal sign through the supplied validator; makeTotalBlock then checks
 * the amounts; encodeReceipt walks writeReceipt, which nests items, refund info, location and
 * extra info. Each nested group is written to its own ByteArrayOutputStream first, so TLV.encode
 * can wrap the finished bytes with their length. The item writers shorten over-long strings on the
 * caller's objects, so the Receipt passed in can be changed by encoding.
 */
package uz.yt.ofd.codec.receipt9;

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
 * Encodes the {@link Receipt} object
 * to its TLV format.
 *
 */
@Deprecated
public class ReceiptCodec {
    public static final byte VERSION = 0x9;

    /**
     * Tag 0x8c wraps each item and 0x8d wraps the whole receipt; 0x8d is reused for the
     * refund-info group inside it, matching the "8d.8d" keys below.
     */
    private static byte TagReceiptItem = (byte) 0x8c;
    private static byte TagReceipt = (byte) 0x8d;

    /**
     * One shared codec encodes only the item name; every other string field is written with
     * String.getBytes(), which uses the platform default charset.
     */
    private static TextCodec textCodec = new TextCodecV2();

    /**
     * These limits count chars (String.length()), and over-long values are cut to the limit rather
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
    private static int OTHER_MAX_SIZE = 32;
    /**
     * Twelve nines is the largest value that fits in BCD8_MAX_SIZE (6) BCD bytes at two digits per
     * byte.
     */
    private static long BCD8_MAX_LIMIT = 999999999999L;
    /**
     * Largest gap allowed in makeTotalBlock between the net item total and cash plus card.
     */
    private static long MAX_ALLOWED_DIFF = 10000L;
    private static short BCD8_MAX_SIZE = 6;
    private static int BCD8_TIME_SIZE = 8;
    /**
     * 6 + 6 + 6 + 8 = 26 bytes: received cash, received card, total VAT, then receipt time.
     */
    private static int TOTAL_BLOCK_SIZE = BCD8_MAX_SIZE + BCD8_MAX_SIZE + BCD8_MAX_SIZE + BCD8_TIME_SIZE;
    /**
     * encode pads the encoded receipt with zeros to a multiple of this size before hashing it.
     */
    private static int CRYPTO_BLOCK_SIZE = 8;

    /**
     * The byte of the chosen constant is written as the Receipt.Type field (tag 0x04) by
     * writeReceipt.
     */
    public enum ReceiptType {
        SaleRefund((byte) 0x0),
        Advance((byte) 0x1),
        Credit((byte) 0x2),
        ;

        private byte value;

        ReceiptType(byte value) {
            this.value = value;
        }
    }

    /**
     * Keys are lowercase hex tags joined by dots from outer to inner, so "8d.8c.81.01" is the TIN
     * inside commission info (0x81), inside an item (0x8c), inside the receipt (0x8d).
     */
    public final static Map<String, String> TAG_DESCRIPTIONS;

    static {
        TAG_DESCRIPTIONS = new HashMap<>();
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
        TAG_DESCRIPTIONS.put("8d.8f.0a", "Receipt.ExtraInfo.Other");
    }

    /**
     * Null and whitespace-only strings both count as empty, so the optional writers skip them
     * instead of emitting blank fields.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Validates an item and then writes its fields as TLV in a fixed order. Over-long strings are
     * shortened with setters on the item itself, while a numeric value over its limit throws
     * IllegalArgumentException before anything reaches out.
     */
    private static void writeReceiptItem(ReceiptItem item, OutputStream out) throws IOException {
        if (isEmpty(item.getName())) {
            throw new IllegalArgumentException("field name is not found or empty");
        }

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

        if (item.getUnits() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item units value %d shouldn't exceed %d",
                    item.getUnits(), BCD8_MAX_LIMIT));
        }
        if (item.getPrice() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item price value %d shouldn't exceed %d",
                    item.getPrice(), BCD8_MAX_LIMIT));
        }
        // The VAT percent is accepted only up to 99.
        if (item.getVatPercent() > 99) {
            throw new IllegalArgumentException(String.format("item vat percent value %d shouldn't exceed %d",
                    item.getVatPercent(), 99));
        }
        if (item.getVat() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item vat value %d shouldn't exceed %d",
                    item.getVat(), BCD8_MAX_LIMIT));
        }
        if (item.getAmount() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item amount value %d shouldn't exceed %d",
                    item.getAmount(), BCD8_MAX_LIMIT));
        }
        if (item.getDiscount() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item discount value %d shouldn't exceed %d",
                    item.getDiscount(), BCD8_MAX_LIMIT));
        }
        if (item.getOther() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item other value %d shouldn't exceed %d",
                    item.getOther(), BCD8_MAX_LIMIT));
        }
        // Example: price 1000 with discount 300 and other 800 gives 1100 and is rejected;
        // makeTotalBlock applies the same rule.
        if (item.getPrice() < item.getDiscount() + item.getOther()) {
            throw new IllegalArgumentException(String.format("item total discount %d shouldn't exceed item price %d",
                    item.getDiscount() + item.getOther(), item.getPrice()));
        }

        if (item.getCommissionInfo() != null) {
            if (!isEmpty(item.getCommissionInfo().getTin()) && item.getCommissionInfo().getTin().length() > TIN_MAX_SIZE) {
                item.getCommissionInfo().setTin(item.getCommissionInfo().getTin().substring(0, TIN_MAX_SIZE));
            }
            if (!isEmpty(item.getCommissionInfo().getPinfl()) && item.getCommissionInfo().getPinfl().length() > PINFL_MAX_SIZE) {
                item.getCommissionInfo().setPinfl(item.getCommissionInfo().getPinfl().substring(0, PINFL_MAX_SIZE));
            }
        }

        // Fields go out in this order, so package code (0x11) and owner type (0x12) come before
        // price (0x06); a decoder cannot rely on ascending tags.
        if (!isEmpty(item.getName())) out.write(TLV.encode((byte) 0x01, (textCodec.encode(item.getName()))));
        if (!isEmpty(item.getBarcode())) out.write(TLV.encode((byte) 0x02, item.getBarcode().getBytes()));
        if (!isEmpty(item.getLabel())) out.write(TLV.encode((byte) 0x03, item.getLabel().getBytes()));
        if (!isEmpty(item.getSpic())) out.write(TLV.encode((byte) 0x04, item.getSpic().getBytes()));
        // Zero units, discount and other are omitted, while price, VAT percent, VAT and amount are
        // written even when zero.
        if (item.getUnits() != 0L) out.write(TLV.encode((byte) 0x05, BCDMath.longToBCD(item.getUnits())));
        if (!isEmpty(item.getPackageCode()))
            out.write(TLV.encode((byte) 0x11, item.getPackageCode().getBytes()));
        // Written only when set; the null check means the getter returns a boxed value.
        if (item.getOwnerType() != null)
            out.write(TLV.encode((byte) 0x12, BCDMath.longToBCD(item.getOwnerType())));
        out.write(TLV.encode((byte) 0x06, BCDMath.longToBCD(item.getPrice())));
        out.write(TLV.encode((byte) 0x07, BCDMath.longToBCD(item.getVatPercent())));
        out.write(TLV.encode((byte) 0x08, BCDMath.longToBCD(item.getVat())));
        out.write(TLV.encode((byte) 0x09, BCDMath.longToBCD(item.getAmount())));
        if (item.getDiscount() != 0L) out.write(TLV.encode((byte) 0x0a, BCDMath.longToBCD(item.getDiscount())));
        if (item.getOther() != 0L) out.write(TLV.encode((byte) 0x0b, BCDMath.longToBCD(item.getOther())));
        // Commission info nests its own TIN and PINFL TLVs under tag 0x81.
        if (item.getCommissionInfo() != null) {
            out.write(TLV.encode((byte) 0x81, encodeCommissionInfo(item.getCommissionInfo())));
        }
    }

    /**
     * Buffers the item so the caller can wrap it in a single 0x8c TLV whose length is known.
     */
    private static byte[] encodeReceiptItem(ReceiptItem item) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeReceiptItem(item, baos);
        return baos.toByteArray();
    }

    /**
     * Both tags are always written: a missing or blank TIN or PINFL is first reset to "" on the
     * object, giving a zero-length value.
     */
    private static void writeCommissionInfo(CommissionInfo commissionInfo, OutputStream out) throws IOException {
        if (isEmpty(commissionInfo.getTin())) {
            commissionInfo.setTin("");
        }
        out.write(TLV.encode((byte) 0x01, commissionInfo.getTin().getBytes()));

        if (isEmpty(commissionInfo.getPinfl())) {
            commissionInfo.setPinfl("");
        }
        out.write(TLV.encode((byte) 0x02, commissionInfo.getPinfl().getBytes()));
    }

    private static byte[] encodeCommissionInfo(CommissionInfo commissionInfo) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeCommissionInfo(commissionInfo, baos);
        return baos.toByteArray();
    }

    private static void writeLocation(Location location, OutputStream out) throws IOException {
        // %f in Locale.ROOT writes a dot as the decimal separator, so the encoded bytes don't
        // depend on the host; six fractional digits are kept.
        out.write(TLV.encode((byte) 0x01, String.format(Locale.ROOT, "%f", location.getLongitude()).getBytes()));
        out.write(TLV.encode((byte) 0x02, String.format(Locale.ROOT, "%f", location.getLatitude()).getBytes()));
    }

    private static byte[] encodeLocation(Location location) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeLocation(location, baos);
        return baos.toByteArray();
    }

    /**
     * Any Throwable from converting a field, such as a bad number, date or hex string, becomes an
     * IOException that keeps the message and cause. For sale receipts encode does not pre-check
     * RefundInfo, so an error here is the only one raised.
     */
    private static void writeRefundInfo(RefundInfo refundInfo, OutputStream out) throws IOException {
        try {
            out.write(TLV.encode((byte) 0x01, TerminalIDCodec.encode(refundInfo.getTerminalID())));
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage(), ex);
        }
        try {
            // The sequence is a decimal string read as an unsigned long; unlike the check in
            // encode, no fixed BCD width is passed.
            out.write(TLV.encode((byte) 0x02, BCDMath.longToBCD(Long.parseUnsignedLong(refundInfo.getReceiptSeq()))));
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage(), ex);
        }
        try {
            // Expects 14 digits, year through second, parsed in the JVM default time zone; a new
            // formatter each call keeps SimpleDateFormat unshared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            out.write(TLV.encode((byte) 0x03, BCDMath.dateToBCD(sdf.parse(refundInfo.getDateTime()))));
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage(), ex);
        }
        try {
            // The hex fiscal sign is stored as raw bytes; its length is checked only by encode on
            // refunds.
            out.write(TLV.encode((byte) 0x04, HexBin.decode(refundInfo.getFiscalSign())));
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Truncation changes only the local copy, so unlike item fields the caller's ExtraInfo keeps
     * its full string; empty values produce no TLV.
     */
    private static void writeStringField(byte tag, String value, int maxSize, OutputStream out) throws IOException {
        if (!isEmpty(value)) {
            if (value.length() > maxSize) {
                value = value.substring(0, maxSize);
            }
            out.write(TLV.encode(tag, value.getBytes()));
        }
    }

    private static byte[] encodeRefundInfo(RefundInfo refundInfo) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeRefundInfo(refundInfo, baos);
        return baos.toByteArray();
    }

    /**
     * String fields use tags 0x01–0x05 and 0x0a; QR payment provider and cashed-out amount are
     * written only when greater than zero.
     */
    private static void writeExtraInfo(ExtraInfo extraInfo, OutputStream out) throws IOException {
        writeStringField((byte) 0x01, extraInfo.getTin(), TIN_MAX_SIZE, out);
        writeStringField((byte) 0x02, extraInfo.getPinfl(), PINFL_MAX_SIZE, out);
        writeStringField((byte) 0x03, extraInfo.getCarNumber(), CAR_NUMBER_MAX_SIZE, out);
        writeStringField((byte) 0x04, extraInfo.getPhoneNumber(), PHONE_NUMBER_MAX_SIZE, out);
        writeStringField((byte) 0x05, extraInfo.getQrPaymentId(), QR_PAYMENT_ID_MAX_SIZE, out);
        if (extraInfo.getQrPaymentProvider() > 0) {
            out.write(TLV.encode((byte) 0x06, BCDMath.longToBCD(extraInfo.getQrPaymentProvider())));
        }
        if (extraInfo.getCashedOutFromCard() > 0L) {
            out.write(TLV.encode((byte) 0x07, BCDMath.longToBCD(extraInfo.getCashedOutFromCard())));
        }
        writeStringField((byte) 0x0a, extraInfo.getOther(), OTHER_MAX_SIZE, out);
    }

    private static byte[] encodeExtraInfo(ExtraInfo extraInfo) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeExtraInfo(extraInfo, baos);
        return baos.toByteArray();
    }

    /**
     * Writes cash, card, time and type first, then the optional refund info (0x8d) and location
     * (0x8e), one 0x8c TLV per item in list order, and finally the optional extra info (0x8f). An
     * empty item list writes no item TLVs.
     */
    private static void writeReceipt(Receipt receipt, OutputStream out, ReceiptType type) throws IOException {
        if (receipt.getReceivedCash() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("receipt received cash value size %d shouldn't exceed %d",
                    receipt.getReceivedCash(), BCD8_MAX_LIMIT));
        }
        if (receipt.getReceivedCard() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("receipt received card value size %d shouldn't exceed %d",
                    receipt.getReceivedCard(), BCD8_MAX_LIMIT));
        }
        out.write(TLV.encode((byte) 0x01, BCDMath.longToBCD(receipt.getReceivedCash())));
        out.write(TLV.encode((byte) 0x02, BCDMath.longToBCD(receipt.getReceivedCard())));
        out.write(TLV.encode((byte) 0x03, BCDMath.dateToBCD(receipt.getTime())));
        // The enum's private value is readable here because the enum is nested in this class.
        out.write(TLV.encode((byte) 0x04, BCDMath.longToBCD(type.value)));
        if (receipt.getRefundInfo() != null) {
            out.write(TLV.encode(TagReceipt, encodeRefundInfo(receipt.getRefundInfo())));
        }
        if (receipt.getLocation() != null) {
            out.write(TLV.encode((byte) 0x8e, encodeLocation(receipt.getLocation())));
        }
        for (ReceiptItem it : receipt.getItems()) {
            out.write(TLV.encode(TagReceiptItem, encodeReceiptItem(it)));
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
     * Adds up item prices and VATs, subtracts each item's discount plus other, and compares the
     * net price with cash plus card. Example: prices 5000 and 3000 with a 500 discount give 7500;
     * cash 4000 and card 3000 give 7000, a gap of 500, which passes; received 20000 would give
     * 12500 and throw.
     */
    public static byte[] makeTotalBlock(Receipt receipt) {
        long totalVAT = 0L;
        long totalPrice = 0L;
        long totalDiscount = 0L;

        for (ReceiptItem item : receipt.getItems()) {
            totalPrice += item.getPrice();
            totalVAT += item.getVat();
            long itemDiscount = item.getDiscount() + item.getOther();
            // Same rule as in writeReceiptItem; encode calls this method first, so a bad item is
            // rejected here before any encoding.
            if (itemDiscount - item.getPrice() > 0L) {
                throw new IllegalArgumentException(String.format("item total discount %d shouldn't exceed item price %d",
                        itemDiscount, item.getPrice()));
            }
            totalDiscount += itemDiscount;
        }
        long totalReceivedSum = (receipt.getReceivedCash() + receipt.getReceivedCard());
        totalPrice -= totalDiscount;
        long diff = Math.abs(totalPrice - totalReceivedSum);

        if (diff > MAX_ALLOWED_DIFF) {
            throw new IllegalArgumentException(String.format("difference %d between %d and %d is larger than %d",
                    diff, totalPrice, totalReceivedSum, MAX_ALLOWED_DIFF));
        }
        if (receipt.getReceivedCash() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("receipt received cash value size %d shouldn't exceed %d",
                    receipt.getReceivedCash(), BCD8_MAX_LIMIT));
        }
        if (receipt.getReceivedCard() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("receipt received card value size %d shouldn't exceed %d",
                    receipt.getReceivedCard(), BCD8_MAX_LIMIT));
        }
        if (totalVAT > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("receipt total vat value size %d shouldn't exceed %d",
                    totalVAT, BCD8_MAX_LIMIT));
        }
        // Exactly BCD8_TIME_SIZE (8) bytes are copied from this array below.
        byte[] time = BCDMath.dateToBCD(receipt.getTime());


        // Offsets are 0, 6, 12 and 18; each amount is written at the fixed 6-byte BCD width.
        byte[] totalBlock = new byte[TOTAL_BLOCK_SIZE];
        System.arraycopy(BCDMath.longToBCD(receipt.getReceivedCash(), BCD8_MAX_SIZE), 0, totalBlock, 0 * BCD8_MAX_SIZE, BCD8_MAX_SIZE);
        System.arraycopy(BCDMath.longToBCD(receipt.getReceivedCard(), BCD8_MAX_SIZE), 0, totalBlock, 1 * BCD8_MAX_SIZE, BCD8_MAX_SIZE);
        System.arraycopy(BCDMath.longToBCD(totalVAT, BCD8_MAX_SIZE), 0, totalBlock, 2 * BCD8_MAX_SIZE, BCD8_MAX_SIZE);
        System.arraycopy(time, 0, totalBlock, 3 * BCD8_MAX_SIZE, BCD8_TIME_SIZE);

        return totalBlock;
    }

    /**
     * Checks run first, then the total block, the receipt TLV and the hash are built in memory;
     * the three output streams are written only after all of that succeeds. The refund checks
     * depend on sale, not on type.
     */
    public static void encode(final Receipt receipt, final ReceiptType type, final boolean sale,
                              OutputStream encodedReceipt, OutputStream totalBlock,
                              OutputStream hash, FiscalSignValidator fiscalSignValidator) throws IOException, IllegalArgumentException {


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
                // An 8-byte BCD form is built here only for the validator; the encoded receipt
                // uses the form written by writeRefundInfo.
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


            // A fiscal sign is accepted only if it decodes to 6 bytes, which is 12 hex characters.
            byte[] fiscalSignRaw = HexBin.decode(receipt.getRefundInfo().getFiscalSign());
            if (fiscalSignRaw == null || fiscalSignRaw.length != 6) {
                throw new IllegalArgumentException("Bad RefundInfo FiscalSign value");
            }

            // The validator gets the terminal ID as a string and the other three values in raw
            // form; a false result rejects the receipt.
            boolean valid = fiscalSignValidator.check(receipt.getRefundInfo().getTerminalID(),
                    receiptSeqRaw,
                    dateTimeRaw,
                    fiscalSignRaw);
            if (!valid) {
                throw new IllegalArgumentException("RefundInfo is not valid");
            }
        }

        // Building the total block first means an amount mismatch is reported before any receipt
        // bytes are produced.
        byte[] totalBlockData = makeTotalBlock(receipt);
        // The whole receipt body is wrapped in one outer 0x8d TLV.
        byte[] encodedReceiptData = TLV.encode(TagReceipt, encodeReceipt(receipt, type));

        // bu 1106 bloklik algoritm bo'lgani uchun
        // kerakli miqdorda padding 0 bilan to'ldirib olinadi
        int paddSize = CRYPTO_BLOCK_SIZE - (encodedReceiptData.length % CRYPTO_BLOCK_SIZE);
        // Example: 45 bytes gives 45 % 8 = 5 and 3 zero bytes, for 48 in total; a length already
        // divisible by 8, such as 48, still gets 8 zero bytes, so padding is never empty.
        byte[] padding = new byte[paddSize];


        // A new digest for each call, so no hash state is shared between receipts.
        OzDSt1106Digest digest = new OzDSt1106Digest();

        // totalBlockData ma'lumotlari hashda ishtirok etmaydi
        digest.update(encodedReceiptData, 0, encodedReceiptData.length);
        // The padding is part of the hashed data.
        digest.update(padding, 0, padding.length);

        // The buffer is sized from the digest itself rather than a fixed constant.
        byte[] digestValue = new byte[digest.getDigestSize()];

        digest.doFinal(digestValue, 0);

        // The padded bytes written here are exactly the bytes that were hashed, so the hash can be
        // recomputed from this output.
        encodedReceipt.write(encodedReceiptData);
        encodedReceipt.write(padding);

        totalBlock.write(totalBlockData);

        hash.write(digestValue);

        // The streams are flushed but not closed; the caller keeps them open and owns them.
        encodedReceipt.flush();
        totalBlock.flush();
        hash.flush();
    }
}
