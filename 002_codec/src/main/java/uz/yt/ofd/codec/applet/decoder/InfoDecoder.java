/*
 * Decodes a 52-byte status block into an Info by reading each field at a fixed offset. The fields
 * are memory availability and receipt and Z-report counters as small BCD numbers, two 8-byte
 * timestamps and the current receipt sequence. A type byte, a 2-byte version read as hex and the
 * terminal ID follow.
 */
package uz.yt.ofd.codec.applet.decoder;

import uz.yt.ofd.codec.applet.dto.Info;
import uz.yt.ofd.codec.decoder.AbstractDecoder;
import uz.yt.ofd.codec.exception.IllegalTerminalIDException;

public class InfoDecoder extends AbstractDecoder<Info> {

    /**
     * These are the sizes of the leading fields. The offset constants below are running sums of
     * them, so changing one size shifts every later chained offset up to the first receipt time.
     */
    static final int INFO_AVAIL_PERSIST_MEM_SIZE = 3;
    static final int INFO_AVAIL_RESET_MEM_SIZE = 3;
    static final int INFO_AVAIL_DESELECT_MEM_SIZE = 3;
    static final int INFO_RECEIPT_COUNT_SIZE = 2;
    static final int INFO_RECEIPT_MAX_COUNT_SIZE = 2;
    static final int INFO_ZREPORT_COUNT_SIZE = 2;
    static final int INFO_ZREPORT_MAX_COUNT_SIZE = 2;

    static final int INFO_AVAIL_PERSIST_MEM_OFS = 0;
    static final int INFO_AVAIL_RESET_MEM_OFS = INFO_AVAIL_PERSIST_MEM_OFS + INFO_AVAIL_PERSIST_MEM_SIZE;
    static final int INFO_AVAIL_DESELECT_MEM_OFS = INFO_AVAIL_RESET_MEM_OFS + INFO_AVAIL_RESET_MEM_SIZE;
    static final int INFO_RECEIPT_COUNT_OFS = INFO_AVAIL_DESELECT_MEM_OFS + INFO_AVAIL_DESELECT_MEM_SIZE;
    static final int INFO_RECEIPT_MAX_COUNT_OFS = INFO_RECEIPT_COUNT_OFS + INFO_RECEIPT_COUNT_SIZE;
    static final int INFO_ZREPORT_COUNT_OFS = INFO_RECEIPT_MAX_COUNT_OFS + INFO_RECEIPT_MAX_COUNT_SIZE;
    static final int INFO_ZREPORT_MAX_COUNT_OFS = INFO_ZREPORT_COUNT_OFS + INFO_ZREPORT_COUNT_SIZE;
    /**
     * The chain ends here at 15 + 2 = 17. From here on the offsets are fixed numbers, so the two
     * times take 17 to 24 and 25 to 32, and the sequence takes 33 to 40.
     */
    static final int INFO_FIRST_RECEIPT_TIME_OFS = INFO_ZREPORT_MAX_COUNT_OFS + INFO_ZREPORT_MAX_COUNT_SIZE;
    static final int INFO_CURRENT_TIME_OFS = 25;
    static final int INFO_CURRENT_RECEIPT_SEQ_OFS = 33;
    static final int INFO_TYPE_OFS = 41;
    static final int INFO_VERSION_OFS = 42;
    /**
     * The terminal ID begins at 44 and ends at 51, the last byte within INFO_SIZE of 52. Type sits
     * alone at 41 and version fills 42 to 43.
     */
    static final int INFO_TERMINAL_ID_OFS = 44;
    static final int INFO_SIZE = 52;

    public InfoDecoder(
            byte[] data
    ) {
        super("INFO", data);
    }

    @Override
    public Info decode() throws IllegalTerminalIDException {
        // Any length other than 52 throws IllegalArgumentException before anything is read.
        if (data.length != INFO_SIZE) {
            throw new IllegalArgumentException("bad info data length");
        }
        Info info = new Info();
        info.setTerminalID(dumpDescriptor.readTerminalID("TerminalID", INFO_TERMINAL_ID_OFS));
        info.setVersion(dumpDescriptor.readHex("Version", INFO_VERSION_OFS, 2));
        info.setType(dumpDescriptor.readByte("Type", INFO_TYPE_OFS));
        info.setCurrentReceiptSeq(dumpDescriptor.readBCD("CurrentReceiptSeq", INFO_CURRENT_RECEIPT_SEQ_OFS, 8));
        info.setCurrentTime(dumpDescriptor.readDate("CurrentTime", INFO_CURRENT_TIME_OFS));
        info.setFirstReceiptTime(dumpDescriptor.readDate("FirstReceiptTime", INFO_FIRST_RECEIPT_TIME_OFS));
        // readBCD results are narrowed to int here. Every counter and memory field is only 2 or 3
        // bytes wide, unlike the 8-byte sequence read above.
        info.setZreportMaxCount((int) dumpDescriptor.readBCD("ZReportMaxCount", INFO_ZREPORT_MAX_COUNT_OFS, INFO_ZREPORT_MAX_COUNT_SIZE));
        info.setZreportCount((int) dumpDescriptor.readBCD("ZReportCount", INFO_ZREPORT_COUNT_OFS, INFO_ZREPORT_COUNT_SIZE));
        info.setReceiptMaxCount((int) dumpDescriptor.readBCD("ReceiptMaxCount", INFO_RECEIPT_MAX_COUNT_OFS, INFO_RECEIPT_MAX_COUNT_SIZE));
        info.setReceiptCount((int) dumpDescriptor.readBCD("ReceiptCount", INFO_RECEIPT_COUNT_OFS, INFO_RECEIPT_COUNT_SIZE));
        info.setAvailableDeselectMemory((int) dumpDescriptor.readBCD("AvailableDeselectMemory", INFO_AVAIL_DESELECT_MEM_OFS, INFO_AVAIL_DESELECT_MEM_SIZE));
        info.setAvailableResetMemory((int) dumpDescriptor.readBCD("AvailableResetMemory", INFO_AVAIL_RESET_MEM_OFS, INFO_AVAIL_RESET_MEM_SIZE));
        info.setAvailablePersistentMemory((int) dumpDescriptor.readBCD("AvailablePersistentMemory", INFO_AVAIL_PERSIST_MEM_OFS, INFO_AVAIL_PERSIST_MEM_SIZE));
        return info;
    }

}
