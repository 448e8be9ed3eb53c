/*
 * Decodes Z-report info: first the shared header via ZReportInfoHeaderDecoder at offset 0, then
 * sale and refund totals that fill bytes 0 to 39, just ahead of the header's open time at 40. Each
 * group is a 2-byte BCD count followed by 6-byte BCD cash, card and VAT amounts.
 */
package uz.yt.ofd.codec.applet.decoder;

import uz.yt.ofd.codec.applet.dto.ZReportInfo;
import uz.yt.ofd.codec.decoder.AbstractDecoder;
import uz.yt.ofd.codec.exception.IllegalTerminalIDException;

public class ZReportInfoDecoder extends AbstractDecoder<ZReportInfo> {

    /**
     * The sale group spans 0 to 19: count 0 to 1, cash 2 to 7, card 8 to 13 and VAT 14 to 19. The
     * refund group repeats that layout 20 bytes later, at 20 to 39.
     */
    static final int ZREPORT_TOTAL_SALE_COUNT_OFS = 0;
    static final int ZREPORT_TOTAL_SALE_CASH_OFS = 2;
    static final int ZREPORT_TOTAL_SALE_CARD_OFS = 8;
    static final int ZREPORT_TOTAL_SALE_VAT_OFS = 14;
    static final int ZREPORT_TOTAL_REFUND_COUNT_OFS = 20;
    static final int ZREPORT_TOTAL_REFUND_CASH_OFS = 22;
    static final int ZREPORT_TOTAL_REFUND_CARD_OFS = 28;
    static final int ZREPORT_TOTAL_REFUND_VAT_OFS = 34;

    public ZReportInfoDecoder(
            byte[] data
    ) {
        super("ZREPORT_INFO", data);
    }

    @Override
    public ZReportInfo decode() throws IllegalTerminalIDException {
        ZReportInfo info = new ZReportInfo();
        // This class has no length check of its own. The header decoder requires at least 87 bytes
        // and throws before any total is read.
        ZReportInfoHeaderDecoder decoder = new ZReportInfoHeaderDecoder(data);
        info.setHeader(decoder.decode());
        dumpDescriptor.setHeader(decoder.getDumpDescriptor());
        info.setTotalRefundVAT(dumpDescriptor.readBCD("TotalRefundVAT", ZREPORT_TOTAL_REFUND_VAT_OFS, 6));
        info.setTotalRefundCard(dumpDescriptor.readBCD("TotalRefundCard", ZREPORT_TOTAL_REFUND_CARD_OFS, 6));
        info.setTotalRefundCash(dumpDescriptor.readBCD("TotalRefundCash", ZREPORT_TOTAL_REFUND_CASH_OFS, 6));
        info.setTotalRefundCount(dumpDescriptor.readBCD("TotalRefundCount", ZREPORT_TOTAL_REFUND_COUNT_OFS, 2));
        info.setTotalSaleVAT(dumpDescriptor.readBCD("TotalSaleVAT", ZREPORT_TOTAL_SALE_VAT_OFS, 6));
        info.setTotalSaleCard(dumpDescriptor.readBCD("TotalSaleCard", ZREPORT_TOTAL_SALE_CARD_OFS, 6));
        info.setTotalSaleCash(dumpDescriptor.readBCD("TotalSaleCash", ZREPORT_TOTAL_SALE_CASH_OFS, 6));
        info.setTotalSaleCount(dumpDescriptor.readBCD("TotalSaleCount", ZREPORT_TOTAL_SALE_COUNT_OFS, 2));
        return info;
    }

}
