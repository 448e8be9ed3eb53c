/*
 * Reads Z-report header fields from an 87-byte region at a caller-given offset. The fields are
 * open and close times, first and last receipt sequence, count, number, type, version and terminal
 * ID. Taking an offset lets the layout be decoded alone or inside a signed Z-report.
 */
package uz.yt.ofd.codec.applet.decoder;

import uz.yt.ofd.codec.applet.dto.ZReportInfoHeader;
import uz.yt.ofd.codec.decoder.AbstractDecoder;
import uz.yt.ofd.codec.exception.IllegalTerminalIDException;

public class ZReportInfoHeaderDecoder extends AbstractDecoder<ZReportInfoHeader> {

    /**
     * Times and sequences are 8 bytes each, back to back: open time 40 to 47, first sequence 48 to
     * 55, last sequence 56 to 63, close time 64 to 71. Bytes 0 to 39 hold the totals that
     * ZReportInfoDecoder reads.
     */
    static final int ZREPORT_OPEN_TIME_OFS = 40;
    static final int ZREPORT_FIRST_RECEIPT_SEQ_OFS = 48;
    static final int ZREPORT_LAST_RECEIPT_SEQ_OFS = 56;
    static final int ZREPORT_CLOSE_TIME_OFS = 64;
    static final int ZREPORT_SIZE = 72;

    static final int ZREPORT_INFO_OFS = 0;
    /**
     * The count follows the 72-byte body at 72 to 73. Then come number 74 to 75, type 76, version
     * 77 to 78 and terminal ID 79 to 86, giving 87 bytes.
     */
    static final int ZREPORT_INFO_TOTAL_COUNT_OFS = ZREPORT_INFO_OFS + ZREPORT_SIZE;
    static final int ZREPORT_INFO_NUMBER_OFS = 74;
    static final int ZREPORT_INFO_TYPE_OFS = 76;
    static final int ZREPORT_INFO_VERSION_OFS = 77;
    static final int ZREPORT_INFO_TERMINAL_ID_OFS = 79;
    static final int ZREPORT_INFO_SIZE = 87;


    public ZReportInfoHeaderDecoder(
            byte[] data
    ) {
        super("ZREPORT_INFO_HEADER", data);
    }

    public ZReportInfoHeaderDecoder(
            byte[] data,
            int offset
    ) {
        super("ZREPORT_INFO_HEADER", data, offset);
    }

    @Override
    public ZReportInfoHeader decode() throws IllegalTerminalIDException {
        // This is a minimum length, not an exact one. ZReportDecoder passes offset 8 on 159 bytes,
        // which leaves 151.
        if (data.length - offset < ZREPORT_INFO_SIZE) {
            throw new IllegalArgumentException("bad zreports info data length");
        }
        ZReportInfoHeader info = new ZReportInfoHeader();
        info.setTerminalID(dumpDescriptor.readTerminalID("TerminalID", offset + ZREPORT_INFO_TERMINAL_ID_OFS));
        info.setVersion(dumpDescriptor.readHex("Version", offset + ZREPORT_INFO_VERSION_OFS, 2));
        info.setType(dumpDescriptor.readByte("Type", offset + ZREPORT_INFO_TYPE_OFS));
        info.setNumber(dumpDescriptor.readBCD("Number", offset + ZREPORT_INFO_NUMBER_OFS, 2));
        info.setCount(dumpDescriptor.readBCD("Count", offset + ZREPORT_INFO_TOTAL_COUNT_OFS, 2));
        info.setCloseTime(dumpDescriptor.readDate("CloseTime", offset + ZREPORT_CLOSE_TIME_OFS));
        info.setLastReceiptSeq(dumpDescriptor.readBCD("LastReceiptSeq", offset + ZREPORT_LAST_RECEIPT_SEQ_OFS, 8));
        info.setFirstReceiptSeq(dumpDescriptor.readBCD("FirstReceiptSeq", offset + ZREPORT_FIRST_RECEIPT_SEQ_OFS, 8));
        info.setOpenTime(dumpDescriptor.readDate("OpenTime", offset + ZREPORT_OPEN_TIME_OFS));
        return info;
    }

}
