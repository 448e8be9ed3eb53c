/*
 * Decodes an 80-byte fiscal memory snapshot into a FiscalMemoryInfo by reading each field at a
 * fixed absolute offset through the inherited dumpDescriptor, passing a label for every field. The
 * layout is ten 8-byte slots. The first four hold the terminal ID, the receipt sequence and two
 * timestamps. The other six hold BCD accumulators for sale and refund by cash, card and VAT.
 * decode rejects any other length before it reads anything.
 */
package uz.yt.ofd.codec.applet.decoder;

import uz.yt.ofd.codec.applet.dto.FiscalMemoryInfo;
import uz.yt.ofd.codec.decoder.AbstractDecoder;
import uz.yt.ofd.codec.exception.IllegalTerminalIDException;

public class FiscalMemoryInfoDecoder extends AbstractDecoder<FiscalMemoryInfo> {

    static final int ACCUMULATOR_SIZE = 8;
    static final int MEM_TERMINAL_ID_OFS = 0;
    static final int MEM_RECEIPT_SEQ_OFS = 8;
    /**
     * Offsets chain by ACCUMULATOR_SIZE, so the receipt sequence at 8 puts this timestamp at 16.
     * The fixed 24 that follows leaves it 8 bytes.
     */
    static final int MEM_LAST_RECEIPT_TRANSACTION_TIME_OFS = MEM_RECEIPT_SEQ_OFS + ACCUMULATOR_SIZE;
    static final int MEM_FIRST_RECEIPT_TRANSACTION_TIME_OFS = 24;
    static final int MEM_SALE_CASH_ACCUMULATOR_OFS = 32;
    static final int MEM_REFUND_CASH_ACCUMULATOR_OFS = MEM_SALE_CASH_ACCUMULATOR_OFS + ACCUMULATOR_SIZE;
    static final int MEM_SALE_CARD_ACCUMULATOR_OFS = MEM_REFUND_CASH_ACCUMULATOR_OFS + ACCUMULATOR_SIZE;
    static final int MEM_REFUND_CARD_ACCUMULATOR_OFS = MEM_SALE_CARD_ACCUMULATOR_OFS + ACCUMULATOR_SIZE;
    static final int MEM_SALE_VAT_ACCUMULATOR_OFS = MEM_REFUND_CARD_ACCUMULATOR_OFS + ACCUMULATOR_SIZE;
    static final int MEM_REFUND_VAT_ACCUMULATOR_OFS = MEM_SALE_VAT_ACCUMULATOR_OFS + ACCUMULATOR_SIZE;
    /**
     * The last accumulator starts at 72, so the block is 72 + 8 = 80 bytes. Moving or resizing any
     * slot changes this length and so changes what decode accepts.
     */
    static final int MEM_SIZE = MEM_REFUND_VAT_ACCUMULATOR_OFS + ACCUMULATOR_SIZE;

    public FiscalMemoryInfoDecoder(
            byte[] data
    ) {
        super("FISCAL_MEMORY_INFO", data);
    }

    @Override
    public FiscalMemoryInfo decode() throws IllegalTerminalIDException {
        // The length must match exactly, not just reach a minimum: 79 or 81 bytes both throw
        // IllegalArgumentException before any field is read.
        if (data.length != MEM_SIZE) {
            throw new IllegalArgumentException("bad fiscal memory info data length");
        }
        FiscalMemoryInfo info = new FiscalMemoryInfo();
        info.setTerminalID(dumpDescriptor.readTerminalID("TerminalID", MEM_TERMINAL_ID_OFS));
        info.setCurrentReceiptSeq(dumpDescriptor.readBCD("CurrentReceiptSeq", MEM_RECEIPT_SEQ_OFS, ACCUMULATOR_SIZE));
        // The value stored as CurrentTime comes from the last-receipt transaction slot at offset
        // 16, not from a separate clock field.
        info.setCurrentTime(dumpDescriptor.readDate("CurrentTime", MEM_LAST_RECEIPT_TRANSACTION_TIME_OFS));
        info.setFirstReceiptTime(dumpDescriptor.readDate("FirstReceiptTime", MEM_FIRST_RECEIPT_TRANSACTION_TIME_OFS));
        info.setAccumulatedSaleCash(dumpDescriptor.readBCD("AccumulatedSaleCash", MEM_SALE_CASH_ACCUMULATOR_OFS, ACCUMULATOR_SIZE));
        info.setAccumulatedRefundCash(dumpDescriptor.readBCD("AccumulatedRefundCash", MEM_REFUND_CASH_ACCUMULATOR_OFS, ACCUMULATOR_SIZE));
        info.setAccumulatedSaleCard(dumpDescriptor.readBCD("AccumulatedSaleCard", MEM_SALE_CARD_ACCUMULATOR_OFS, ACCUMULATOR_SIZE));
        info.setAccumulatedRefundCard(dumpDescriptor.readBCD("AccumulatedRefundCard", MEM_REFUND_CARD_ACCUMULATOR_OFS, ACCUMULATOR_SIZE));
        info.setAccumulatedSaleVAT(dumpDescriptor.readBCD("AccumulatedSaleVAT", MEM_SALE_VAT_ACCUMULATOR_OFS, ACCUMULATOR_SIZE));
        info.setAccumulatedRefundVAT(dumpDescriptor.readBCD("AccumulatedRefundVAT", MEM_REFUND_VAT_ACCUMULATOR_OFS, ACCUMULATOR_SIZE));
        return info;
    }

}
