/*
 * Reads receipt header fields from a 50-byte region that starts at a caller-given offset. The
 * fields are transaction time, receipt sequence, count, number, type, version and terminal ID.
 * Taking an offset lets the same layout be decoded standalone or inside a larger receipt.
 */
package uz.yt.ofd.codec.applet.decoder;

import uz.yt.ofd.codec.applet.dto.ReceiptInfoHeader;
import uz.yt.ofd.codec.decoder.AbstractDecoder;
import uz.yt.ofd.codec.exception.IllegalTerminalIDException;

public class ReceiptInfoHeaderDecoder extends AbstractDecoder<ReceiptInfoHeader> {

    static final int RECEIPT_TRANSACTION_TIME_OFS = 19;
    static final int RECEIPT_SEQ_OFS = 27;
    static final int RECEIPT_SIZE = 35;

    static final int RECEIPT_INFO_OFS = 0;
    /**
     * The count follows the 35-byte receipt body at 35 to 36. Number takes 37 to 38, type 39,
     * version 40 to 41 and the terminal ID 42 to 49, which makes 50 bytes.
     */
    static final int RECEIPT_INFO_TOTAL_COUNT_OFS = RECEIPT_INFO_OFS + RECEIPT_SIZE;
    static final int RECEIPT_INFO_NUMBER_OFS = 37;
    static final int RECEIPT_INFO_TYPE_OFS = 39;
    static final int RECEIPT_INFO_VERSION_OFS = 40;
    static final int RECEIPT_INFO_TERMINAL_ID_OFS = 42;
    static final int RECEIPT_INFO_SIZE = 50;


    public ReceiptInfoHeaderDecoder(
            byte[] data
    ) {
        super("RECEIPT_INFO_HEADER", data);
    }

    public ReceiptInfoHeaderDecoder(
            byte[] data,
            int offset
    ) {
        super("RECEIPT_INFO_HEADER", data, offset);
    }

    @Override
    public ReceiptInfoHeader decode() throws IllegalTerminalIDException {
        // Only a minimum length is enforced, so trailing bytes are allowed. ReceiptDecoder passes
        // offset 45 on 159 bytes, which leaves 114.
        if (data.length - offset < RECEIPT_INFO_SIZE) {
            throw new IllegalArgumentException("bad receipt info data length");
        }
        ReceiptInfoHeader info = new ReceiptInfoHeader();
        info.setTerminalID(dumpDescriptor.readTerminalID("TerminalID", offset + RECEIPT_INFO_TERMINAL_ID_OFS));
        info.setVersion(dumpDescriptor.readHex("Version", offset + RECEIPT_INFO_VERSION_OFS, 2));
        info.setType(dumpDescriptor.readByte("Type", offset + RECEIPT_INFO_TYPE_OFS));
        info.setNumber(dumpDescriptor.readBCD("Number", offset + RECEIPT_INFO_NUMBER_OFS, 2));
        info.setCount(dumpDescriptor.readBCD("Count", offset + RECEIPT_INFO_TOTAL_COUNT_OFS, 2));
        info.setReceiptSeq(dumpDescriptor.readBCD("ReceiptSeq", offset + RECEIPT_SEQ_OFS, 8));
        info.setTransactionTime(dumpDescriptor.readDate("TransactionTime", offset + RECEIPT_TRANSACTION_TIME_OFS));
        return info;
    }

}
