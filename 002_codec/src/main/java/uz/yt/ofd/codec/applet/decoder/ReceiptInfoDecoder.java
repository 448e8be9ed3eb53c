/*
 * Decodes receipt info: first the shared header via ReceiptInfoHeaderDecoder at offset 0, then a
 * type byte and three 6-byte BCD totals for cash, card and VAT. These totals fill bytes 0 to 18,
 * just ahead of the header's transaction time at 19.
 */
package uz.yt.ofd.codec.applet.decoder;

import uz.yt.ofd.codec.DumpDescriptor;
import uz.yt.ofd.codec.applet.dto.ReceiptInfo;
import uz.yt.ofd.codec.decoder.AbstractDecoder;

public class ReceiptInfoDecoder extends AbstractDecoder<ReceiptInfo> {

    static final byte SALE_TYPE = 0;
    static final byte REFUND_TYPE = 0x7f;
    static final int RECEIPT_TYPE_OFS = 0;
    static final int RECEIPT_TOTAL_CASH_OFS = RECEIPT_TYPE_OFS + 1;
    static final int RECEIPT_TOTAL_CARD_OFS = 7;
    static final int RECEIPT_TOTAL_VAT_OFS = 13;

    public ReceiptInfoDecoder(
            byte[] data
    ) {
        super("RECEIPT_INFO", data);
    }

    @Override
    public ReceiptInfo decode() throws IllegalArgumentException, Exception {
        ReceiptInfo info = new ReceiptInfo();
        // This class has no length check of its own. The header decoder's 50-byte minimum runs
        // first and rejects shorter input before any total is read.
        ReceiptInfoHeaderDecoder decoder = new ReceiptInfoHeaderDecoder(data);
        info.setHeader(decoder.decode());
        dumpDescriptor.setHeader(decoder.getDumpDescriptor());
        info.setTotalVAT(dumpDescriptor.readBCD("TotalVAT", RECEIPT_TOTAL_VAT_OFS, 6));
        info.setTotalCard(dumpDescriptor.readBCD("TotalCard", RECEIPT_TOTAL_CARD_OFS, 6));
        info.setTotalCash(dumpDescriptor.readBCD("TotalCash", RECEIPT_TOTAL_CASH_OFS, 6));
        info.setSale(dumpDescriptor.readBoolean("Sale", RECEIPT_TYPE_OFS, new DumpDescriptor.Byte2BooleanTranslator() {
            @Override
            public boolean translateValue(byte value) {
                // Only 0 means sale and only 0x7f means refund. Any other byte throws, printed
                // unsigned in hex, so byte 0x80 shows as "80".
                if (value == SALE_TYPE) {
                    return true;
                } else if (value == REFUND_TYPE) {
                    return false;
                } else {
                    throw new IllegalArgumentException(String.format("unsupported receipt type %x", value));
                }
            }
        }));
        return info;
    }

}
