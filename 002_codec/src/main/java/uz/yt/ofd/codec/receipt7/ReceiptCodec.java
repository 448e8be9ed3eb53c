/*
 * Turns a Receipt into the v7 wire form: a tree of TLV records, a fixed 26-byte totals block and a
 * digest over the encoded receipt. encode is the entry point. It checks refund data for non-sale
 * receipts, builds the totals block, which enforces the sum rules, and then encodes the receipt
 * tree. Each writeX method appends TLVs to a stream, and its encodeX partner collects them into a
 * byte array so the caller can wrap them in an outer tag. writeReceiptItem and writeCommissionInfo
 * truncate or blank fields on the caller's own objects before writing them. TAG_DESCRIPTIONS maps
 * dotted tag paths of the produced tree to field names.
 */
package uz.yt.ofd.codec.receipt7;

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
 * Implements the v7 version of the data format
 */
@Deprecated
public class ReceiptCodec {

	public static final byte VERSION = 0x07;

	/**
	 * Each item goes in its own TLV under this tag, inside the receipt record.
	 */
	private static byte TagReceiptItem = (byte) 0x8c;
	/**
	 * The same tag marks both the outer receipt record and the refund record nested inside it, so
	 * the refund fields show up under the path 8d.8d.
	 */
	private static byte TagReceipt = (byte) 0x8d;

	private static TextCodec textCodec = new TextCodecV2();

	/**
	 * Limits are counted in Java chars (String.length) and applied with substring, not in encoded
	 * bytes.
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
	 * Twelve nines is the largest value that fits in BCD8_MAX_SIZE bytes at two decimal digits per
	 * byte (6 × 2 = 12 digits).
	 */
	private static long BCD8_MAX_LIMIT = 999999999999L;
	/**
	 * Largest allowed gap, in the same units as prices, between the net item total and cash plus
	 * card.
	 */
	private static long MAX_ALLOWED_DIFF = 10000L;

	private static short BCD8_MAX_SIZE = 6;
	private static int BCD8_TIME_SIZE = 8;
	/**
	 * 6 × 3 + 8 = 26 bytes: cash, card and total VAT at 6 bytes each, then 8 bytes of time.
	 */
	private static int TOTAL_BLOCK_SIZE = BCD8_MAX_SIZE * 3 + BCD8_TIME_SIZE;
	/**
	 * The encoded receipt is zero-padded to a multiple of this size before it is hashed and
	 * written.
	 */
	private static int CRYPTO_BLOCK_SIZE = 8;

	/**
	 * The byte value is written as BCD under tag 0x04 of the receipt record.
	 */
	public enum ReceiptType {
		SaleRefund((byte)0x00),
		Advance((byte)0x01),
		Credit((byte)0x02);

		private byte value;

		ReceiptType(byte value) {
			this.value = value;
		}
	}

	/**
	 * Null, empty and whitespace-only strings all count as absent, so optional fields holding only
	 * spaces are left out.
	 */
	private static boolean isEmpty(String s){
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Checks run before any byte is written, so a rejected item adds nothing to the stream.
	 * Over-long strings are cut in place on the item itself, so the caller sees the shortened
	 * values afterwards. The name is the only required text field.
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
		// These checks are upper bounds only, matching the 12-digit BCD capacity.
		if (item.getUnits() > BCD8_MAX_LIMIT) {
			throw new IllegalArgumentException(String.format("item units value %d shouldn't exceed %d", item.getUnits(), BCD8_MAX_LIMIT));
		}
		if (item.getPrice() > BCD8_MAX_LIMIT) {
			throw new IllegalArgumentException(String.format("item price value %d shouldn't exceed %d", item.getPrice(), BCD8_MAX_LIMIT));
		}
		if (item.getVatPercent() > 99) {
			throw new IllegalArgumentException(String.format("item vat percent value %d shouldn't exceed %d", item.getVatPercent(), 99));
		}
		if (item.getVat() > BCD8_MAX_LIMIT) {
			throw new IllegalArgumentException(String.format("item vat value %d shouldn't exceed %d", item.getVat(), BCD8_MAX_LIMIT));
		}
		if (item.getAmount() > BCD8_MAX_LIMIT) {
			throw new IllegalArgumentException(String.format("item amount value %d shouldn't exceed %d", item.getAmount(), BCD8_MAX_LIMIT));
		}
		if (item.getDiscount() > BCD8_MAX_LIMIT) {
			throw new IllegalArgumentException(String.format("item discount value %d shouldn't exceed %d", item.getDiscount(), BCD8_MAX_LIMIT));
		}
		if (item.getOther() > BCD8_MAX_LIMIT) {
			throw new IllegalArgumentException(String.format("item other value %d shouldn't exceed %d", item.getOther(), BCD8_MAX_LIMIT));
		}
		// Example: price 1000, discount 300, other 800 gives 1100 > 1000, so it throws. Discount
		// 300 with other 700 passes, because equality is allowed.
		if (item.getPrice() < item.getDiscount() + item.getOther()) {
			throw new IllegalArgumentException(String.format("item total discount %d shouldn't exceed item price %d",  item.getDiscount() + item.getOther(), item.getPrice()));
		}
		if(item.getCommissionInfo() != null) {
			if (!isEmpty(item.getCommissionInfo().getTin()) && item.getCommissionInfo().getTin().length() > TIN_MAX_SIZE) {
				item.getCommissionInfo().setTin(item.getCommissionInfo().getTin().substring(0, TIN_MAX_SIZE));
			}
			if (!isEmpty(item.getCommissionInfo().getPinfl()) && item.getCommissionInfo().getPinfl().length() > PINFL_MAX_SIZE) {
				item.getCommissionInfo().setPinfl(item.getCommissionInfo().getPinfl().substring(0, PINFL_MAX_SIZE));
			}
		}

		// The name is known to be non-empty here, so it is always written. Only the name goes
		// through textCodec; the other strings use getBytes with the platform default charset.
		if(!isEmpty(item.getName())) {
			out.write(TLV.encode((byte) 0x01, textCodec.encode(item.getName())));
		}
		if(!isEmpty(item.getBarcode())) {
			out.write(TLV.encode((byte) 0x02, item.getBarcode().getBytes()));
		}
		if(!isEmpty(item.getLabel())) {
			out.write(TLV.encode((byte) 0x03, item.getLabel().getBytes()));
		}
		if(!isEmpty(item.getSpic())) {
			out.write(TLV.encode((byte) 0x04, item.getSpic().getBytes()));
		}
		// Units are left out when zero, while price, VAT percent, VAT and amount below are written
		// even when zero.
		if(item.getUnits() != 0) {
			out.write(TLV.encode((byte) 0x05, BCDMath.longToBCD(item.getUnits())));
		}
		if(!isEmpty(item.getPackageCode())) {
			out.write(TLV.encode((byte) 0x11, item.getPackageCode().getBytes()));
		}
		out.write(TLV.encode((byte) 0x06, BCDMath.longToBCD(item.getPrice())));
		out.write(TLV.encode((byte) 0x07, BCDMath.longToBCD(item.getVatPercent())));
		out.write(TLV.encode((byte) 0x08, BCDMath.longToBCD(item.getVat())));
		out.write(TLV.encode((byte) 0x09, BCDMath.longToBCD(item.getAmount())));
		if(item.getDiscount() != 0) {
			out.write(TLV.encode((byte) 0x0a, BCDMath.longToBCD(item.getDiscount())));
		}
		if(item.getOther() != 0) {
			out.write(TLV.encode((byte) 0x0b, BCDMath.longToBCD(item.getOther())));
		}
		// Commission data becomes a nested TLV whose body holds its own 0x01/0x02 sub-tags.
		if(item.getCommissionInfo() != null){
			out.write(TLV.encode((byte) 0x81, encodeCommissionInfo(item.getCommissionInfo())));
		}
	}

	private static byte[] encodeReceiptItem(ReceiptItem item) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeReceiptItem(item, baos);
		return baos.toByteArray();
	}

	/**
	 * An empty TIN or PINFL is set to "" on the object and written as a zero-length value, so both
	 * sub-tags are always present.
	 */
	private static void writeCommissionInfo(CommissionInfo commissionInfo, OutputStream out) throws IOException{
		if (isEmpty(commissionInfo.getTin())) {
			commissionInfo.setTin("");
		}
		out.write(TLV.encode((byte) 0x01, commissionInfo.getTin().getBytes()));
		if (isEmpty(commissionInfo.getPinfl())) {
			commissionInfo.setPinfl("");
		}
		out.write(TLV.encode((byte) 0x02, commissionInfo.getPinfl().getBytes()));
	}

	private static byte[] encodeCommissionInfo(CommissionInfo commissionInfo) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeCommissionInfo(commissionInfo, baos);
		return baos.toByteArray();
	}

	private static void writeLocation(Location location, OutputStream out) throws IOException{
		// The coordinates are written as text formatted in Locale.ROOT with six decimals, so the
		// decimal separator is a dot on every host.
		out.write(TLV.encode((byte) 0x01, String.format(Locale.ROOT, "%f", location.getLongitude()).getBytes()));
		out.write(TLV.encode((byte) 0x02, String.format(Locale.ROOT, "%f", location.getLatitude()).getBytes()));
	}

	private static byte[] encodeLocation(Location location) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeLocation(location, baos);
		return baos.toByteArray();
	}

	/**
	 * Each of the four fields is wrapped in its own try, turning any failure (bad terminal ID,
	 * non-numeric sequence, unparsable date, bad hex) into an IOException that keeps the cause.
	 */
	private static void writeRefundInfo(RefundInfo refundInfo, OutputStream out) throws IOException {
		try {
			out.write(TLV.encode((byte) 0x01, TerminalIDCodec.encode(refundInfo.getTerminalID())));
		}catch(Throwable ex){
			throw new IOException(ex.getMessage(), ex);
		}
		try {
			// The sequence is parsed as an unsigned decimal and BCD-encoded at natural width,
			// unlike the fixed 8-byte form that encode passes to the validator.
			out.write(TLV.encode((byte) 0x02, BCDMath.longToBCD(Long.parseUnsignedLong(refundInfo.getReceiptSeq()))));
		}catch(Throwable ex){
			throw new IOException(ex.getMessage(), ex);
		}
		try {
			// A new formatter is made per call because SimpleDateFormat keeps mutable parse state.
			// It is lenient by default and uses the default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			out.write(TLV.encode((byte) 0x03, BCDMath.dateToBCD(sdf.parse(refundInfo.getDateTime()))));
		}catch(Throwable ex){
			throw new IOException(ex.getMessage(), ex);
		}
		try {
			out.write(TLV.encode((byte) 0x04, HexBin.decode(refundInfo.getFiscalSign())));
		}catch(Throwable ex){
			throw new IOException(ex.getMessage(), ex);
		}
	}

	/**
	 * Empty values are skipped entirely. Truncation only changes the local copy, so the source
	 * object is left as it was. Example: a 9-char car number with max 8 is written as its first 8
	 * chars.
	 */
	private static void writeStringField(byte tag, String value, int maxSize, OutputStream out) throws IOException{
		if (!isEmpty(value)) {
			if (value.length() > maxSize) {
				value = value.substring(0, maxSize);
			}
			out.write(TLV.encode(tag, value.getBytes()));
		}
	}

	private static byte[] encodeRefundInfo(RefundInfo refundInfo) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeRefundInfo(refundInfo, baos);
		return baos.toByteArray();
	}

	/**
	 * Every field is optional. The provider code is written only when positive, so zero or
	 * negative means absent.
	 */
	private static void writeExtraInfo(ExtraInfo extraInfo, OutputStream out) throws IOException{
		writeStringField((byte)0x01, extraInfo.getTin(), TIN_MAX_SIZE, out);
		writeStringField((byte)0x02, extraInfo.getPinfl(), PINFL_MAX_SIZE, out);
		writeStringField((byte)0x03, extraInfo.getCarNumber(), CAR_NUMBER_MAX_SIZE, out);
		writeStringField((byte)0x04, extraInfo.getPhoneNumber(), PHONE_NUMBER_MAX_SIZE, out);
		writeStringField((byte)0x05, extraInfo.getQrPaymentId(), QR_PAYMENT_ID_MAX_SIZE, out);
		if (extraInfo.getQrPaymentProvider()>0){
			out.write(TLV.encode((byte)0x06, BCDMath.longToBCD(extraInfo.getQrPaymentProvider())));
		}
		writeStringField((byte)0x0a, extraInfo.getOther(), OTHER_MAX_SIZE, out);
	}

	private static byte[] encodeExtraInfo(ExtraInfo extraInfo) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeExtraInfo(extraInfo, baos);
		return baos.toByteArray();
	}

	/**
	 * Fixed tag order: cash, card, time and type are always present, followed by optional refund
	 * data, optional location, one record per item in list order, and optional extra data.
	 */
	private static void writeReceipt(Receipt receipt, OutputStream out, ReceiptType type) throws IOException{

		// These repeat checks that makeTotalBlock has already made when called through encode,
		// which keeps this method valid on its own.
		if (receipt.getReceivedCash() > ReceiptCodec.BCD8_MAX_LIMIT) {
			throw new IllegalArgumentException(String.format("receipt received cash value size %d shouldn't exceed %d", receipt.getReceivedCash(), ReceiptCodec.BCD8_MAX_LIMIT));
		}
		if (receipt.getReceivedCard() > ReceiptCodec.BCD8_MAX_LIMIT) {
			throw new IllegalArgumentException(String.format("receipt received card value size %d shouldn't exceed %d", receipt.getReceivedCard(), ReceiptCodec.BCD8_MAX_LIMIT));
		}

		out.write(TLV.encode((byte) 0x01, BCDMath.longToBCD(receipt.getReceivedCash())));
		out.write(TLV.encode((byte) 0x02, BCDMath.longToBCD(receipt.getReceivedCard())));
		out.write(TLV.encode((byte) 0x03, BCDMath.dateToBCD(receipt.getTime())));

		// The type comes from the argument, not from the receipt object.
		out.write(TLV.encode((byte) 0x04, BCDMath.longToBCD(type.value)));

		if(receipt.getRefundInfo() != null) {
			out.write(TLV.encode(TagReceipt, encodeRefundInfo(receipt.getRefundInfo())));
		}
		if(receipt.getLocation() != null) {
			out.write(TLV.encode((byte) 0x8e, encodeLocation(receipt.getLocation())));
		}
		for(ReceiptItem it : receipt.getItems()){
			out.write(TLV.encode(TagReceiptItem, encodeReceiptItem(it)));
		}
		if(receipt.getExtraInfo() != null) {
			out.write(TLV.encode((byte) 0x8f, encodeExtraInfo(receipt.getExtraInfo())));
		}
	}

	private static byte[] encodeReceipt(Receipt receipt, ReceiptType type) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeReceipt(receipt, baos, type);
		return baos.toByteArray();
	}

	/**
	 * Example: items priced 5000 and 3000, with a 500 discount on the second, give a net price of
	 * 7500. Cash 7000 gives a diff of 500, which passes. Cash 20000 gives a diff of 12500 > 10000,
	 * which throws. The three amounts and the time are then packed at fixed offsets 0, 6, 12 and
	 * 18.
	 */
	public static byte[] makeTotalBlock(Receipt receipt){
		long totalVAT = 0, totalPrice = 0, totalDiscount = 0;
		for(ReceiptItem item : receipt.getItems()){
			totalPrice += item.getPrice();
			totalVAT += item.getVat();
			long diot = item.getDiscount() + item.getOther();
			// Same rule as in writeReceiptItem, written as diot > price. It is needed because this
			// public method can be called without encoding the items.
			if (diot - item.getPrice() >0) {
				throw new IllegalArgumentException(String.format("item total discount %d shouldn't exceed item price %d", diot, item.getPrice()));
			}
			totalDiscount += diot;
		}

		long totalReceivedSum = receipt.getReceivedCash() + receipt.getReceivedCard();
		totalPrice = totalPrice - totalDiscount;
		// Taking the absolute value tolerates both overpayment and underpayment up to the limit.
		long diff = Math.abs(totalPrice - totalReceivedSum);
		if (diff > ReceiptCodec.MAX_ALLOWED_DIFF) {
			throw new IllegalArgumentException(String.format("difference %d between %d and %d is larger than %d", diff, totalPrice, totalReceivedSum, MAX_ALLOWED_DIFF));
		}

		if (receipt.getReceivedCash() > ReceiptCodec.BCD8_MAX_LIMIT) {
			throw new IllegalArgumentException(String.format("receipt received cash value size %d shouldn't exceed %d", receipt.getReceivedCash(), ReceiptCodec.BCD8_MAX_LIMIT));
		}
		if (receipt.getReceivedCard() > ReceiptCodec.BCD8_MAX_LIMIT) {
			throw new IllegalArgumentException(String.format("receipt received card value size %d shouldn't exceed %d", receipt.getReceivedCard(), ReceiptCodec.BCD8_MAX_LIMIT));
		}
		if (totalVAT > ReceiptCodec.BCD8_MAX_LIMIT) {
			throw new IllegalArgumentException(String.format("receipt total vat value size %d shouldn't exceed %d", totalVAT, ReceiptCodec.BCD8_MAX_LIMIT));
		}

		// The time slot takes the first BCD8_TIME_SIZE bytes that dateToBCD returns.
		byte[] time = BCDMath.dateToBCD(receipt.getTime());

		byte[] totalBlock = new byte[ReceiptCodec.TOTAL_BLOCK_SIZE];
		// Each amount is BCD-encoded at exactly 6 bytes so the block layout never shifts.
		System.arraycopy(BCDMath.longToBCD(receipt.getReceivedCash(), ReceiptCodec.BCD8_MAX_SIZE), 0, totalBlock, 0 * ReceiptCodec.BCD8_MAX_SIZE, ReceiptCodec.BCD8_MAX_SIZE);
		System.arraycopy(BCDMath.longToBCD(receipt.getReceivedCard(), ReceiptCodec.BCD8_MAX_SIZE), 0, totalBlock, 1 * ReceiptCodec.BCD8_MAX_SIZE, ReceiptCodec.BCD8_MAX_SIZE);
		System.arraycopy(BCDMath.longToBCD(totalVAT, ReceiptCodec.BCD8_MAX_SIZE), 0, totalBlock, 2 * ReceiptCodec.BCD8_MAX_SIZE, ReceiptCodec.BCD8_MAX_SIZE);
		System.arraycopy(time, 0, totalBlock, 3 * ReceiptCodec.BCD8_MAX_SIZE, ReceiptCodec.BCD8_TIME_SIZE);

		return totalBlock;
	}

	/**
	 * The four refund checks run only when sale is false. The validator receives the raw terminal
	 * ID string together with the 8-byte sequence, the BCD date and the 6-byte sign. Nothing is
	 * written to any of the three streams until all checks, the totals block and the hash have
	 * succeeded, so a thrown error leaves them untouched.
	 */
	public static void encode(Receipt receipt, ReceiptType type, boolean sale, OutputStream encodedReceipt, OutputStream totalBlock,
							  OutputStream hash, FiscalSignValidator fiscalSignValidator) throws IOException, IllegalArgumentException{

		if(!sale) {
			if (receipt.getRefundInfo() == null) {
				throw new IllegalArgumentException("RefundInfo is undefined");
			}
			try {
				// Encoded only to see whether it fails; the result is not kept here.
				TerminalIDCodec.encode(receipt.getRefundInfo().getTerminalID());
			}catch(Throwable ex){
				throw new IllegalArgumentException("Bad RefundInfo TerminalID value", ex);
			}
			byte[] receiptSeqRaw;
			try {
				// Fixed width of 8 bytes, so the validator always sees the same layout whatever
				// the number of digits.
				receiptSeqRaw = BCDMath.longToBCD(Long.parseUnsignedLong(receipt.getRefundInfo().getReceiptSeq()), (short)8);
			}catch(Throwable ex){
				throw new IllegalArgumentException("Bad RefundInfo ReceiptSeq value", ex);
			}
			byte[] dateTimeRaw;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				dateTimeRaw = BCDMath.dateToBCD(sdf.parse(receipt.getRefundInfo().getDateTime()));
			}catch(Throwable ex){
				throw new IllegalArgumentException("Bad RefundInfo DateTime value", ex);
			}
			byte[] fiscalSignRaw = HexBin.decode(receipt.getRefundInfo().getFiscalSign());
			// The sign must decode to exactly 6 bytes; anything else, or a null result, is
			// rejected.
			if (fiscalSignRaw == null || fiscalSignRaw.length != 6){
				throw new IllegalArgumentException("Bad RefundInfo FiscalSign value");
			}
			boolean valid = fiscalSignValidator.check(receipt.getRefundInfo().getTerminalID(), receiptSeqRaw, dateTimeRaw, fiscalSignRaw);
			if(!valid){
				throw new IllegalArgumentException("RefundInfo is not valid");
			}
		}

		// Built before the receipt is encoded, so sum and limit errors come out before any item
		// errors.
		byte[] totalBlockBytes = makeTotalBlock(receipt);

		// The receipt body gets one more outer TLV, which is the record that is padded, hashed and
		// written.
		byte[] receiptTlv = TLV.encode(TagReceipt, encodeReceipt(receipt, type));

		// The padding is never zero. Length 61 gives 61 % 8 = 5 and 3 zero bytes, while length 64
		// gives a full 8 zero bytes.
		int paddSize = ReceiptCodec.CRYPTO_BLOCK_SIZE - (receiptTlv.length % ReceiptCodec.CRYPTO_BLOCK_SIZE);
		byte[] padding = new byte[paddSize];

		// The digest covers the TLV plus the padding, exactly the bytes that encodedReceipt
		// receives.
		OzDSt1106Digest digest = new OzDSt1106Digest();
		digest.update(receiptTlv, 0, receiptTlv.length);
		digest.update(padding, 0, padding.length);
		byte[] hashBytes = new byte[digest.getDigestSize()];
		digest.doFinal(hashBytes, 0);

		encodedReceipt.write(receiptTlv);
		encodedReceipt.write(padding);
		totalBlock.write(totalBlockBytes);
		hash.write(hashBytes);
		encodedReceipt.flush();
		totalBlock.flush();
		hash.flush();
	}

	/**
	 * Keys are dot-joined lowercase hex tags from the outer receipt tag down to the leaf; for
	 * example, 8d.8c.81.01 is the commission TIN inside an item. The map is public and mutable.
	 */
	public static final Map<String, String> TAG_DESCRIPTIONS = new HashMap<String, String>();

	static {
// Receipt Header

		TAG_DESCRIPTIONS.put("8d.01", "Receipt.ReceivedCash");
		TAG_DESCRIPTIONS.put("8d.02", "Receipt.ReceivedCard");
		TAG_DESCRIPTIONS.put("8d.03", "Receipt.Time");
		TAG_DESCRIPTIONS.put("8d.04", "Receipt.Type");

// Receipt Items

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
		// ComissionInfo
		TAG_DESCRIPTIONS.put("8d.8c.81.01", "Receipt.Item.CommissionInfo.TIN");
		TAG_DESCRIPTIONS.put("8d.8c.81.02", "Receipt.Item.CommissionInfo.PINFL");

// Refund Info

		TAG_DESCRIPTIONS.put("8d.8d.01", "Receipt.RefundInfo.TerminalID");
		TAG_DESCRIPTIONS.put("8d.8d.02", "Receipt.RefundInfo.ReceiptSeq");
		TAG_DESCRIPTIONS.put("8d.8d.03", "Receipt.RefundInfo.DateTime");
		TAG_DESCRIPTIONS.put("8d.8d.04", "Receipt.RefundInfo.FiscalSign");

// Location Info

		TAG_DESCRIPTIONS.put("8d.8e.01", "Receipt.Location.Longitude");
		TAG_DESCRIPTIONS.put("8d.8e.02", "Receipt.Location.Latitude");

// Extra Info

		TAG_DESCRIPTIONS.put("8d.8f.01", "Receipt.ExtraInfo.TIN");
		TAG_DESCRIPTIONS.put("8d.8f.02", "Receipt.ExtraInfo.PINFL");
		TAG_DESCRIPTIONS.put("8d.8f.03", "Receipt.ExtraInfo.CarNumber");
		TAG_DESCRIPTIONS.put("8d.8f.04", "Receipt.ExtraInfo.PhoneNumber");
		TAG_DESCRIPTIONS.put("8d.8f.05", "Receipt.ExtraInfo.QRPaymentID");
		TAG_DESCRIPTIONS.put("8d.8f.06", "Receipt.ExtraInfo.QRPaymentProvider");
		TAG_DESCRIPTIONS.put("8d.8f.0a", "Receipt.ExtraInfo.Other");

	}
}
