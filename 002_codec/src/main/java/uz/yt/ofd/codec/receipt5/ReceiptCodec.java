package uz.yt.ofd.codec.receipt5;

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
 * Кодирует чек в две части: закодированный чек (с его хешем) и блок итоговых сумм.
 */
@Deprecated
public class ReceiptCodec {
    public static final byte VERSION = 5;

    /**
     * The value of each constant is written into the receipt as tag 4, BCD-encoded through
     * longToBCD.
     */
    public enum ReceiptType {
        SaleRefund(Byte.valueOf("0")), // чек продажи или возврата
        Advance(Byte.valueOf("1")),    // авансовый чек
        Credit(Byte.valueOf("2"));     // кредитный чек

        private byte value;

        ReceiptType(byte value) {
            this.value = value;
        }
    }

    private static byte TagReceiptItem = (byte) 0x8c;
    /**
     * 0x8d is used both for the outer receipt wrapper and for the nested RefundInfo TLV, which is
     * why refund paths read "8d.8d".
     */
    private static byte TagReceipt = (byte) 0x8d;

    /**
     * Only the item name goes through this codec; every other string field is written with
     * String.getBytes(), which uses the platform default charset.
     */
    private static TextCodec textCodec = new TextCodecV2();

    private static int STRING_MAX_SIZE = 63;
    private static int SPIC_MAX_SIZE = 18;
    private static int TIN_MAX_SIZE = 9;
    private static int PINFL_MAX_SIZE = 14;
    private static int PHONE_NUMBER_MAX_SIZE = 13;
    private static int CAR_NUMBER_MAX_SIZE = 8;

    private static int OTHER_MAX_SIZE = 32;
    /**
     * The largest twelve-digit value; money fields above it are rejected before they are
     * BCD-encoded into BCD8_MAX_SIZE bytes.
     */
    private static long BCD8_MAX_LIMIT = 999999999999L;
    /**
     * Checked in makeTotalBlock as an absolute difference, so a shortfall and an overpayment of
     * the same size are treated alike.
     */
    private static long MAX_ALLOWED_DIFF = 10000L; // maximum difference between a sum of items and total sum of receipt
    // sizes in bytes
    private static short BCD8_MAX_SIZE = 6;
    private static int BCD8_TIME_SIZE = 8;
    /**
     * 6 + 6 + 6 + 8 = 26 bytes: received cash, received card and total VAT, followed by the
     * receipt time.
     */
    private static int TOTAL_BLOCK_SIZE = BCD8_MAX_SIZE + BCD8_MAX_SIZE + BCD8_MAX_SIZE + BCD8_TIME_SIZE;
    private static int CRYPTO_BLOCK_SIZE = 8; // block size used by the O'zDSt 1106 digest

    // descriptions of tag paths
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
        TAG_DESCRIPTIONS.put("8d.8f.0a", "Receipt.ExtraInfo.Other");
    }

    /**
     * Whitespace-only strings count as empty, so such optional fields are left out and such a name
     * is rejected.
     */
    private static boolean isEmpty(String input) {
        return input == null || input.trim().isEmpty();
    }

    private static void writeReceiptItem(ReceiptItem receiptItem, OutputStream out) throws IOException {

        // Name is the only required item field, and it is checked before any truncation.
        if (isEmpty(receiptItem.getName())) {
            throw new IllegalArgumentException("field name is not found or empty");
        }

        // Truncation counts Java chars, not encoded bytes, and it overwrites the field on the
        // caller's item.
        if (receiptItem.getName().length() > STRING_MAX_SIZE) {
            receiptItem.setName(receiptItem.getName().substring(0, STRING_MAX_SIZE));
        }

        if (!isEmpty(receiptItem.getBarcode()) && (receiptItem.getBarcode().length() > STRING_MAX_SIZE)) {
            receiptItem.setBarcode(receiptItem.getBarcode().substring(0, STRING_MAX_SIZE));
        }

        if (!isEmpty(receiptItem.getLabel()) && (receiptItem.getLabel().length() > STRING_MAX_SIZE)) {
            receiptItem.setLabel(receiptItem.getLabel().substring(0, STRING_MAX_SIZE));
        }

        if (!isEmpty(receiptItem.getSpic()) && (receiptItem.getSpic().length() > SPIC_MAX_SIZE)) {
            receiptItem.setSpic(receiptItem.getSpic().substring(0, SPIC_MAX_SIZE));
        }

        // These checks bound values from above only; each bound matches the digit capacity used
        // for that field.
        if (receiptItem.getUnits() > 9999) {
            throw new IllegalArgumentException(
                    String.format("item units value %d shouldn't exceed %d", receiptItem.getUnits(), 9999));
        }

        if (receiptItem.getPrice() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(
                    String.format("item price value %d shouldn't exceed %d", receiptItem.getPrice(), BCD8_MAX_LIMIT));
        }

        if (receiptItem.getVatPercent() > 99) {
            throw new IllegalArgumentException(String.format("item vat percent value %d shouldn't exceed %d",
                    receiptItem.getVatPercent(), 99));
        }

        if (receiptItem.getVat() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(
                    String.format("item vat value %d shouldn't exceed %d", receiptItem.getVat(), BCD8_MAX_LIMIT));
        }

        if (receiptItem.getAmount() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(
                    String.format("item amount value %d shouldn't exceed %d", receiptItem.getAmount(), BCD8_MAX_LIMIT));
        }

        if (receiptItem.getDiscount() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("item discount value %d shouldn't exceed %d",
                    receiptItem.getDiscount(), BCD8_MAX_LIMIT));
        }
        if (receiptItem.getOther() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(
                    String.format("item other value %d shouldn't exceed %d", receiptItem.getOther(), BCD8_MAX_LIMIT));
        }

        // Example: price 1000 with discount 300 and other 800 gives 1100 > 1000, so the item is
        // rejected.
        if (receiptItem.getPrice() < (receiptItem.getDiscount() + receiptItem.getOther())) {
            throw new IllegalArgumentException(String.format("item total discount %d shouldn't exceed item price %d",
                    receiptItem.getDiscount() + receiptItem.getOther(), receiptItem.getPrice()));
        }

        // TIN and PINFL are shortened here, but blank values are only replaced later in
        // writeCommissionInfo.
        if (receiptItem.getCommissionInfo() != null) {
            if (!isEmpty(receiptItem.getCommissionInfo().getTin()) && (receiptItem.getCommissionInfo().getTin().length() > TIN_MAX_SIZE)) {
                receiptItem.getCommissionInfo().setTin(receiptItem.getCommissionInfo().getTin().substring(0, TIN_MAX_SIZE));
            }

            if (!isEmpty(receiptItem.getCommissionInfo().getPinfl()) && (receiptItem.getCommissionInfo().getPinfl().length() > PINFL_MAX_SIZE)) {
                receiptItem.getCommissionInfo().setPinfl(receiptItem.getCommissionInfo().getPinfl().substring(0, PINFL_MAX_SIZE));
            }
        }
        // MAKE Name to binary encoding with the text codec

        if (!isEmpty(receiptItem.getName())) {
            // The name is checked as non-empty above, so tag 1 is always written.
            out.write(TLV.encode((byte) 1, textCodec.encode(receiptItem.getName())));
        }

        if (!isEmpty(receiptItem.getBarcode())) {
            out.write(TLV.encode((byte) 2, receiptItem.getBarcode().getBytes()));
        }

        if (!isEmpty(receiptItem.getLabel())) {
            out.write(TLV.encode((byte) 3, receiptItem.getLabel().getBytes()));
        }

        if (!isEmpty(receiptItem.getSpic())) {
            out.write(TLV.encode((byte) 4, receiptItem.getSpic().getBytes()));
        }

        // Units are left out when zero, while price, VAT percent, VAT and amount below are always
        // written, even when zero.
        if (receiptItem.getUnits() != 0) {
            out.write(TLV.encode((byte) 5, BCDMath.longToBCD(receiptItem.getUnits())));
        }

        // MAKE price to bcd-bytearray
        out.write(TLV.encode((byte) 6, BCDMath.longToBCD(receiptItem.getPrice())));

        // MAKE vatPercent to bcd
        out.write(TLV.encode((byte) 7, BCDMath.longToBCD(receiptItem.getVatPercent())));

        // MAKE vat to bcd
        out.write(TLV.encode((byte) 8, BCDMath.longToBCD(receiptItem.getVat())));

        // MAKE amount to bcd
        out.write(TLV.encode((byte) 9, BCDMath.longToBCD(receiptItem.getAmount())));

        // skip if equal to zero
        if (receiptItem.getDiscount() != 0) {
            out.write(TLV.encode((byte) 10, BCDMath.longToBCD(receiptItem.getDiscount())));
        }

        // skip if equal to zero
        if (receiptItem.getOther() != 0) {
            out.write(TLV.encode((byte) 11, BCDMath.longToBCD(receiptItem.getOther())));
        }

        // Tag 0x81 matches the "8c.81" paths in TAG_DESCRIPTIONS.
        if (receiptItem.getCommissionInfo() != null) {
            // The commission fields are encoded into their own buffer first so that the outer TLV
            // can carry their total length.
            out.write(
                    TLV.encode((byte) 0x81, encodeCommissionInfo(receiptItem.getCommissionInfo())));
        }
    }

    /**
     * Each encode* helper follows the same pattern: it writes into a fresh buffer and returns its
     * bytes so the caller can wrap them in a parent tag.
     */
    private static byte[] encodeReceiptItem(ReceiptItem receiptItem) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        writeReceiptItem(receiptItem, out);

        return out.toByteArray();
    }

    /**
     * Unlike the other optional fields, both tags are always written; a missing or blank value
     * becomes an empty value, and "" is stored back into the caller's object.
     */
    private static void writeCommissionInfo(CommissionInfo ci, OutputStream out) throws IOException {
        if (isEmpty(ci.getTin())) {
            ci.setTin("");
        }

        out.write(TLV.encode((byte) 1, ci.getTin().getBytes()));

        if (isEmpty(ci.getPinfl())) {
            ci.setPinfl("");
        }

        out.write(TLV.encode((byte) 2, ci.getPinfl().getBytes()));
    }

    private static byte[] encodeCommissionInfo(CommissionInfo ci) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        writeCommissionInfo(ci, out);

        return out.toByteArray();
    }

    private static void writeLocation(Location l, OutputStream out) throws IOException {

        // "%f" in Locale.ROOT writes a dot as the decimal separator on every host; six decimals
        // are written.
        out.write(TLV.encode((byte) 1, String.format(Locale.ROOT, "%f", l.getLongitude()).getBytes()));

        // The latitude uses the same locale-independent format as the longitude above.
        out.write(TLV.encode((byte) 2, String.format(Locale.ROOT, "%f", l.getLatitude()).getBytes()));
    }

    private static byte[] encodeLocation(Location l) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        writeLocation(l, out);

        return out.toByteArray();
    }

    /**
     * Every failure, including unchecked ones, is rethrown as an IOException with the original
     * cause. For non-sale receipts encode has already checked these fields, but a sale receipt
     * that carries RefundInfo reaches this code without that check.
     */
    private static void writeRefundInfo(RefundInfo ri, OutputStream out) throws IOException {
        try {
            out.write(TLV.encode((byte) 1, TerminalIDCodec.encode(ri.getTerminalID())));
        } catch (Throwable e) {
            throw new IOException(e.getMessage(), e);
        }

        try {
            // parseUnsignedLong rejects signs and non-digits and accepts values up to 2^64 - 1.
            out.write(TLV.encode((byte) 2,
                    BCDMath.longToBCD(Long.parseUnsignedLong(ri.getReceiptSeq()))));
        } catch (Throwable e) {
            throw new IOException(e.getMessage(), e);
        }

        try {
            // yyyyMMddHHmmss
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

            // A new SimpleDateFormat is made for each call, so no formatter state is shared
            // between threads.
            out.write(TLV.encode((byte) 3, BCDMath.dateToBCD(sdf.parse(ri.getDateTime()))));
        } catch (Throwable e) {
            throw new IOException(e.getMessage(), e);
        }

        try {
            // hex-bin
            out.write(TLV.encode((byte) 4, HexBin.decode(ri.getFiscalSign())));
        } catch (Throwable e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Blank input is skipped. Longer input is cut to the limit on a local copy only, unlike the
     * item fields; for example, a 14-character phone number keeps its first 13 chars.
     */
    private static void writeStringField(byte tag, String input, int length, OutputStream out) throws IOException {
        if (isEmpty(input)) {
            return;
        }

        if (input.length() > length) {
            input = input.substring(0, length);
        }

        out.write(TLV.encode(tag, input.getBytes()));
    }

    private static byte[] encodeRefundInfo(RefundInfo ri) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        writeRefundInfo(ri, out);

        return out.toByteArray();
    }

    /**
     * Tags 1 to 4 and 10 (0x0a) match the "8d.8f" paths in TAG_DESCRIPTIONS.
     */
    private static void writeExtraInfo(ExtraInfo info, OutputStream out) throws IOException {
        writeStringField((byte) 1, info.getTin(), TIN_MAX_SIZE, out);

        writeStringField((byte) 2, info.getPinfl(), PINFL_MAX_SIZE, out);

        writeStringField((byte) 3, info.getCarNumber(), CAR_NUMBER_MAX_SIZE, out);

        writeStringField((byte) 4, info.getPhoneNumber(), PHONE_NUMBER_MAX_SIZE, out);

        writeStringField((byte) 10, info.getOther(), OTHER_MAX_SIZE, out);
    }

    private static byte[] encodeExtraInfo(ExtraInfo info) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        writeExtraInfo(info, out);

        return out.toByteArray();
    }

    /**
     * The write order of cash, card, time, type, refund info, location, items and extra info fixes
     * the byte layout, and therefore the digest; changing the order changes every hash.
     */
    private static void writeReceipt(Receipt receipt, OutputStream out, ReceiptType receiptType) throws IOException {

        if (receipt.getReceivedCash() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("receipt received cash value size %d shouldn't exceed %d",
                    receipt.getReceivedCash(), BCD8_MAX_LIMIT));
        }

        if (receipt.getReceivedCard() > BCD8_MAX_LIMIT) {
            throw new IllegalArgumentException(String.format("receipt received card value size %d shouldn't exceed %d",
                    receipt.getReceivedCard(), BCD8_MAX_LIMIT));
        }

        // The cash and card limits are also checked in makeTotalBlock, which runs first in encode.
        out.write(TLV.encode((byte) 1, BCDMath.longToBCD(receipt.getReceivedCash())));

        out.write(TLV.encode((byte) 2, BCDMath.longToBCD(receipt.getReceivedCard())));

        out.write(TLV.encode((byte) 3, BCDMath.dateToBCD(receipt.getTime())));

        out.write(TLV.encode((byte) 4, BCDMath.longToBCD(receiptType.value)));

        // RefundInfo is written whenever it is present, whatever the value of isSale passed to
        // encode.
        if (receipt.getRefundInfo() != null) {
            // Tags 0x8d, 0x8e, 0x8f match the RefundInfo, Location and ExtraInfo paths.
            out.write(TLV.encode(TagReceipt, encodeRefundInfo(receipt.getRefundInfo())));
        }

        if (receipt.getLocation() != null) {
            out.write(TLV.encode((byte) 0x8e, encodeLocation(receipt.getLocation())));
        }

        // Items keep the list order, and an empty list writes no item TLVs at all.
        for (ReceiptItem e : receipt.getItems()) {
            out.write(TLV.encode(TagReceiptItem, encodeReceiptItem(e)));
        }

        if (receipt.getExtraInfo() != null) {
            out.write(TLV.encode((byte) 0x8f, encodeExtraInfo(receipt.getExtraInfo())));
        }
    }

    private static byte[] encodeReceipt(Receipt receipt, ReceiptType receiptType) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        writeReceipt(receipt, out, receiptType);

        return out.toByteArray();
    }

    /**
     * Public and usable on its own: it sums the items, checks the totals and packs them into a
     * 26-byte block.
     */
    public static byte[] makeTotalBlock(Receipt receipt) {
        long totalVAT = 0;
        long totalPrice = 0;
        long totalDiscount = 0;
        for (ReceiptItem i : receipt.getItems()) {
            totalPrice += i.getPrice();

            totalVAT += i.getVat();

            // This repeats the per-item discount check from writeReceiptItem; because encode calls
            // this method first, a bad item fails here.
            long diot = i.getDiscount() + i.getOther();
            if ((diot - i.getPrice()) > 0L) {
                throw new IllegalArgumentException(String.format("item total discount %d shouldn't exceed item price %d",
                        diot, i.getPrice()));
            }

            totalDiscount += diot;
        }
        // check the difference between sum of all items and total received sum
        long totalReceivedSum = receipt.getReceivedCash() + receipt.getReceivedCard();

        // Example: prices 10000 and 5500 with discount 500 give 15000 net; cash 10000 plus card
        // 4000 is 14000, a difference of 1000 within 10000. With a card payment of 0 the
        // difference is 5000; with no payment at all it is 15000, which is rejected.
        totalPrice -= totalDiscount;

        long diff = Math.abs(totalPrice - totalReceivedSum);
        if (diff > MAX_ALLOWED_DIFF) {
            throw new IllegalArgumentException(
                    String.format("difference %d between %d and %d is larger than %d", diff, totalPrice,
                            totalReceivedSum, MAX_ALLOWED_DIFF));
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

        // The time is copied as 8 bytes at offset 18, so dateToBCD must return at least
        // BCD8_TIME_SIZE bytes.
        byte[] t = BCDMath.dateToBCD(receipt.getTime());
        byte[] totalBlock = new byte[TOTAL_BLOCK_SIZE];

        // The fields sit at byte offsets 0, 6, 12 and 18, each padded to a fixed width so the
        // block is always TOTAL_BLOCK_SIZE long.
        System.arraycopy(BCDMath.longToBCD(receipt.getReceivedCash(), BCD8_MAX_SIZE), 0, totalBlock,
                0 * BCD8_MAX_SIZE, BCD8_MAX_SIZE);
        System.arraycopy(BCDMath.longToBCD(receipt.getReceivedCard(), BCD8_MAX_SIZE), 0, totalBlock,
                1 * BCD8_MAX_SIZE, BCD8_MAX_SIZE);
        System.arraycopy(BCDMath.longToBCD(totalVAT, BCD8_MAX_SIZE), 0, totalBlock,
                2 * BCD8_MAX_SIZE, BCD8_MAX_SIZE);
        System.arraycopy(t, 0, totalBlock,
                3 * BCD8_MAX_SIZE, BCD8_TIME_SIZE);
        return totalBlock;
    }

    /**
     * On any exception nothing is written to the three streams, because all writes come at the
     * end. The streams are flushed but never closed, so they still belong to the caller.
     */
    public static void encode(Receipt receipt, ReceiptType receiptType, boolean isSale,
                              OutputStream encodedReceipt,
                              OutputStream totalBlock,
                              OutputStream hash,
                              FiscalSignValidator fiscalSignValidator) throws IOException, IllegalArgumentException {

        // Only non-sale receipts need RefundInfo; each of its fields is decoded here so that a bad
        // value fails as IllegalArgumentException before the validator runs.
        if (!isSale) {
            // RefundInfo: Non-null
            // check refund info
            if (receipt.getRefundInfo() == null) {
                throw new IllegalArgumentException("RefundInfo is undefined");
            }

            // check RefundInfo.TerminalID
            try {
                TerminalIDCodec.encode(receipt.getRefundInfo().getTerminalID());
            } catch (Throwable err) {
                throw new IllegalArgumentException("Bad RefundInfo TerminalID value", err);
            }

            // check RefundInfo.ReceiptSeq
            byte[] receiptSeqRaw;
            try {
                // Here the sequence is padded to 8 BCD bytes for the validator, while
                // writeRefundInfo encodes it without a fixed size.
                receiptSeqRaw = BCDMath.longToBCD(Long.parseUnsignedLong(receipt.getRefundInfo().getReceiptSeq()), (short) 8);
            } catch (Throwable err) {
                throw new IllegalArgumentException("Bad RefundInfo ReceiptSeq value", err);
            }

            // check RefundInfo.DateTime
            byte[] dateTimeRaw;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

                dateTimeRaw = BCDMath.dateToBCD(sdf.parse(receipt.getRefundInfo().getDateTime()));
            } catch (Throwable err) {
                throw new IllegalArgumentException("Bad RefundInfo DateTime value", err);
            }

            // check RefundInfo.FiscalSign
            byte[] fiscalSignRaw = HexBin.decode(receipt.getRefundInfo().getFiscalSign());
            // The fiscal sign must decode to exactly 6 bytes, that is, 12 hex characters.
            if (fiscalSignRaw == null || fiscalSignRaw.length != 6) {
                throw new IllegalArgumentException("Bad RefundInfo FiscalSign value");
            }

            // validate fiscal sign
            boolean valid = fiscalSignValidator.check(receipt.getRefundInfo().getTerminalID(), receiptSeqRaw,
                    dateTimeRaw, fiscalSignRaw);
            if (!valid) {
                throw new IllegalArgumentException("RefundInfo is not valid");
            }
        }

        // The totals are computed before the receipt is encoded, so their errors come ahead of the
        // per-item field checks.
        byte[] tb = makeTotalBlock(receipt);

        // wrap the encoded receipt into a TLV with the receipt tag
        byte[] er = TLV.encode(TagReceipt, encodeReceipt(receipt, receiptType));

        // pad the encoded receipt up to the crypto block size: 8 - (len(bytes) % 8)
        int paddSize = CRYPTO_BLOCK_SIZE - (er.length % CRYPTO_BLOCK_SIZE);

        // The padding is zero bytes and its length is always 1 to 8. Example: 45 bytes gives 45 %
        // 8 = 5 and 3 bytes of padding, total 48; an encoding already 48 bytes long still gets a
        // full 8.
        byte[] padd = new byte[paddSize];

        OzDSt1106Digest digest = new OzDSt1106Digest();

        // The digest covers the wrapped receipt followed by the padding, which is the same byte
        // sequence written to encodedReceipt below.
        digest.update(er, 0, er.length);

        digest.update(padd, 0, padd.length);

        byte[] h = new byte[digest.getDigestSize()];
        digest.doFinal(h, 0);

        // The padding is written along with the receipt so that the stored bytes hash to h.
        encodedReceipt.write(er);
        encodedReceipt.write(padd);
        totalBlock.write(tb);
        hash.write(h);

        encodedReceipt.flush();
        totalBlock.flush();
        hash.flush();
    }
}
