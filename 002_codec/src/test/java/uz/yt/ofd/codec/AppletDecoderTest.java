/*
 * Exercises the applet decoders on hand-built byte buffers whose fields are placed at fixed
 * offsets, then checks the decoded values. Numbers are written with BCDMath.longToBCD, dates with
 * BCDMath.dateToBCD and IDs with TerminalIDCodec, so each case also depends on those encoders
 * matching the decoders. The receiptInfo and zreportInfo builders take a start offset so one
 * layout can be reused inside larger blocks. The last test checks that wrong-length buffers are
 * refused.
 */
package uz.yt.ofd.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import uz.yt.ofd.codec.applet.decoder.FiscalMemoryInfoDecoder;
import uz.yt.ofd.codec.applet.decoder.InfoDecoder;
import uz.yt.ofd.codec.applet.decoder.ReceiptCountDecoder;
import uz.yt.ofd.codec.applet.decoder.ReceiptDecoder;
import uz.yt.ofd.codec.applet.decoder.ReceiptInfoDecoder;
import uz.yt.ofd.codec.applet.decoder.RegisteredReceiptResponseDecoder;
import uz.yt.ofd.codec.applet.decoder.TotalBlockDecoder;
import uz.yt.ofd.codec.applet.decoder.ZReportCountDecoder;
import uz.yt.ofd.codec.applet.decoder.ZReportDecoder;
import uz.yt.ofd.codec.applet.decoder.ZReportInfoDecoder;
import uz.yt.ofd.codec.applet.decoder.ZReportsStatsDecoder;
import uz.yt.ofd.codec.applet.dto.FiscalMemoryInfo;
import uz.yt.ofd.codec.applet.dto.Info;
import uz.yt.ofd.codec.applet.dto.Receipt;
import uz.yt.ofd.codec.applet.dto.ReceiptInfo;
import uz.yt.ofd.codec.applet.dto.RegisteredReceiptResponse;
import uz.yt.ofd.codec.applet.dto.ZReport;
import uz.yt.ofd.codec.applet.dto.ZReportInfo;
import uz.yt.ofd.codec.applet.dto.ZReportsStats;
import uz.yt.ofd.codec.exception.IllegalTerminalIDException;

public class AppletDecoderTest {
    static final String TID = "UZ191211502424";
    /**
     * One pattern parses fixture dates and formats decoded ones, so both sides use the same
     * default time zone and whole seconds.
     */
    static final SimpleDateFormat SECONDS = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Copies all of value into data at ofs; a value that doesn't fit throws
     * IndexOutOfBoundsException, which shows up as a test error.
     */
    static void put(byte[] data, int ofs, byte[] value) {
        System.arraycopy(value, 0, data, ofs, value.length);
    }

    /**
     * Writes value as a size-byte BCD field; bcd(data, 0, 123456, 3) fills bytes 0 to 2.
     */
    static void bcd(byte[] data, int ofs, long value, int size) {
        put(data, ofs, BCDMath.longToBCD(value, (short) size));
    }

    static Date date(String s) throws Exception {
        return SECONDS.parse(s);
    }

    static String text(Date d) {
        return SECONDS.format(d);
    }

    @Test
    public void infoAndFiscalMemoryInfo() throws Exception {
        // Layout used here: memory 0-2, receipt count 9-10, max count 11-12, Z-report count 13-14,
        // first receipt time 17-24, current time 25-32, sequence 33-40, type 41, version 42-43
        // (read back as "0A01"), terminal ID 44-51.
        byte[] data = new byte[52];
        bcd(data, 0, 123456, 3);
        bcd(data, 9, 17, 2);
        bcd(data, 11, 9999, 2);
        bcd(data, 13, 3, 2);
        put(data, 17, BCDMath.dateToBCD(date("20240101080000")));
        put(data, 25, BCDMath.dateToBCD(date("20241201103000")));
        bcd(data, 33, 42, 8);
        data[41] = 7;
        data[42] = 0x0a;
        data[43] = 0x01;
        put(data, 44, TerminalIDCodec.encode(TID));
        InfoDecoder decoder = new InfoDecoder(data);
        Info info = decoder.decode();
        assertEquals(TID, info.getTerminalID());
        assertEquals("0A01", info.getVersion());
        assertEquals(7, info.getType());
        assertEquals(42, info.getCurrentReceiptSeq());
        assertEquals("20241201103000", text(info.getCurrentTime()));
        assertEquals("20240101080000", text(info.getFirstReceiptTime()));
        assertEquals(17, info.getReceiptCount());
        assertEquals(9999, info.getReceiptMaxCount());
        assertEquals(3, info.getZreportCount());
        assertEquals(123456, info.getAvailablePersistentMemory());
        // The dump shows each field as name [offset:length] = value.
        assertTrue(decoder.getDumpDescriptor().toString().contains("INFO.TerminalID [44:8] = " + TID));

        // Terminal ID 0-7, sequence 8-15, then six 8-byte accumulators at 32, 40, ..., 72; entries
        // 0, 3 and 5 come back as sale cash, refund card and refund VAT.
        byte[] mem = new byte[80];
        put(mem, 0, TerminalIDCodec.encode(TID));
        bcd(mem, 8, 42, 8);
        for (int k = 0; k < 6; k++) {
            bcd(mem, 32 + 8 * k, 1000 + k, 8);
        }
        FiscalMemoryInfo fm = new FiscalMemoryInfoDecoder(mem).decode();
        assertEquals(TID, fm.getTerminalID());
        assertEquals(42, fm.getCurrentReceiptSeq());
        assertEquals(1000, fm.getAccumulatedSaleCash());
        assertEquals(1003, fm.getAccumulatedRefundCard());
        assertEquals(1005, fm.getAccumulatedRefundVAT());

        // A lowercase first byte makes the terminal ID invalid, so decoding must throw.
        mem[0] = 'u';
        assertThrows(IllegalTerminalIDException.class, () -> new FiscalMemoryInfoDecoder(mem).decode());
    }

    /**
     * Writes the 50-byte receipt-info layout from at: type, cash, card and VAT as 6-byte BCD, time
     * at at+19, sequence at at+27, count and number, terminal ID at at+42.
     */
    static byte[] receiptInfo(int at, int size, byte type) throws Exception {
        byte[] data = new byte[size];
        data[at] = type;
        bcd(data, at + 1, 5000, 6);
        bcd(data, at + 7, 11200, 6);
        bcd(data, at + 13, 1800, 6);
        put(data, at + 19, BCDMath.dateToBCD(date("20241201103000")));
        bcd(data, at + 27, 42, 8);
        bcd(data, at + 35, 120, 2);
        bcd(data, at + 37, 7, 2);
        data[at + 39] = 1;
        data[at + 41] = 0x0a;
        put(data, at + 42, TerminalIDCodec.encode(TID));
        return data;
    }

    @Test
    public void receiptInfoAndReceipt() throws Exception {
        ReceiptInfoDecoder decoder = new ReceiptInfoDecoder(receiptInfo(0, 50, (byte) 0));
        ReceiptInfo info = decoder.decode();
        assertEquals(TID, info.getHeader().getTerminalID());
        assertEquals(42, info.getHeader().getReceiptSeq());
        assertEquals(120, info.getHeader().getCount());
        assertEquals(7, info.getHeader().getNumber());
        assertEquals("20241201103000", text(info.getHeader().getTransactionTime()));
        assertEquals(5000, info.getTotalCash());
        assertEquals(11200, info.getTotalCard());
        assertEquals(1800, info.getTotalVAT());
        assertTrue(info.getSale());
        String dump = decoder.getDumpDescriptor().toString();
        // Header fields must appear in the dump before the totals.
        assertTrue(dump.indexOf("RECEIPT_INFO_HEADER.TerminalID") < dump.indexOf("RECEIPT_INFO.TotalVAT"));

        // Type 0x7f decodes as not a sale, while type 5 is refused with this exact message.
        assertFalse(new ReceiptInfoDecoder(receiptInfo(0, 50, (byte) 0x7f)).decode().getSale());
        assertEquals("unsupported receipt type 5", assertThrows(IllegalArgumentException.class,
                () -> new ReceiptInfoDecoder(receiptInfo(0, 50, (byte) 5)).decode()).getMessage());

        // The 159-byte receipt block holds the receipt-info layout at 45, ending at byte 94;
        // assertSame below shows the decoder keeps the caller's array rather than a copy.
        byte[] block = receiptInfo(45, 159, (byte) 0);
        Receipt receipt = new ReceiptDecoder(block).decode();
        assertEquals(42, receipt.getHeader().getReceiptSeq());
        assertSame(block, receipt.getFile());
    }

    /**
     * Writes the 87-byte Z-report-info layout from at: two 20-byte groups of count, cash, card and
     * VAT (k=0 sales, k=1 refunds, hence values one apart), open time at+40, first and last
     * sequence at +48 and +56, close time at+64, count at+72, number at+74, terminal ID at+79.
     */
    static byte[] zreportInfo(int at, int size) throws Exception {
        byte[] data = new byte[size];
        for (int k = 0; k < 2; k++) {
            bcd(data, at + 20 * k, 3 + k, 2);
            bcd(data, at + 20 * k + 2, 100 + k, 6);
            bcd(data, at + 20 * k + 8, 200 + k, 6);
            bcd(data, at + 20 * k + 14, 30 + k, 6);
        }
        put(data, at + 40, BCDMath.dateToBCD(date("20241201080000")));
        bcd(data, at + 48, 1, 8);
        bcd(data, at + 56, 5, 8);
        put(data, at + 64, BCDMath.dateToBCD(date("20241201200000")));
        bcd(data, at + 72, 9, 2);
        bcd(data, at + 74, 2, 2);
        put(data, at + 79, TerminalIDCodec.encode(TID));
        return data;
    }

    @Test
    public void zreportInfoAndZReport() throws Exception {
        ZReportInfo info = new ZReportInfoDecoder(zreportInfo(0, 87)).decode();
        assertEquals(TID, info.getHeader().getTerminalID());
        assertEquals(2, info.getHeader().getNumber());
        assertEquals(9, info.getHeader().getCount());
        assertEquals(1, info.getHeader().getFirstReceiptSeq());
        assertEquals(5, info.getHeader().getLastReceiptSeq());
        assertEquals("20241201080000", text(info.getHeader().getOpenTime()));
        assertEquals("20241201200000", text(info.getHeader().getCloseTime()));
        assertEquals(3, info.getTotalSaleCount());
        assertEquals(100, info.getTotalSaleCash());
        assertEquals(200, info.getTotalSaleCard());
        assertEquals(30, info.getTotalSaleVAT());
        assertEquals(4, info.getTotalRefundCount());
        assertEquals(101, info.getTotalRefundCash());
        assertEquals(201, info.getTotalRefundCard());
        assertEquals(31, info.getTotalRefundVAT());

        // At offset 8 of a 159-byte block the Z-report info ends at byte 94, as the receipt info
        // does.
        ZReport report = new ZReportDecoder(zreportInfo(8, 159)).decode();
        assertEquals(2, report.getHeader().getNumber());
        assertEquals(TID, report.getHeader().getTerminalID());
    }

    @Test
    public void registeredReceiptCountsAndStats() throws Exception {
        // Offsets 64, 72 and 87 are 45 plus the receipt-info offsets 19, 27 and 42; receiptInfo is
        // bytes 0-190, the key starts at 191 and the fiscal sign, bytes 223-228, is read back as
        // uppercase hex.
        byte[] data = new byte[229];
        put(data, 64, BCDMath.dateToBCD(date("20241201103000")));
        bcd(data, 72, 42, 8);
        put(data, 87, TerminalIDCodec.encode(TID));
        data[191] = 0x55;
        put(data, 223, new byte[]{1, 2, 3, 4, 5, (byte) 0xab});
        RegisteredReceiptResponse rr = new RegisteredReceiptResponseDecoder(data).decode();
        assertEquals(TID, rr.getTerminalID());
        assertEquals(42, rr.getReceiptSeq());
        assertEquals("20241201103000", text(rr.getTransactionTime()));
        assertEquals("0102030405AB", rr.getFiscalSign());
        assertEquals(191, rr.getReceiptInfo().length);
        assertEquals(0x55, rr.getKey()[0]);

        // These byte patterns pin the digit order both count decoders read.
        assertEquals(1234, new ReceiptCountDecoder(new byte[]{0x43, 0x21}).decode());
        assertEquals(7, new ZReportCountDecoder(new byte[]{0x70}).decode());

        // Counts sit in bytes 0-3, then 16 big-endian two-byte numbers from byte 4: bytes 0x01
        // 0x02 give 1*256+2 = 258 for entry 0, and bytes 34-35 give 9 for entry 15.
        byte[] stats = new byte[36];
        stats[1] = 5;
        stats[3] = 2;
        stats[4] = 0x01;
        stats[5] = 0x02;
        stats[35] = 9;
        ZReportsStats zs = new ZReportsStatsDecoder(stats).decode();
        assertEquals(5, zs.getTotalClosedZReports());
        assertEquals(2, zs.getTotalUnAckedZReports());
        assertEquals(258, zs.getLastUnAckZReportsNumbers()[0]);
        assertEquals(9, zs.getLastUnAckZReportsNumbers()[15]);
    }

    @Test
    public void wrongLengthsAreRejected() {
        // Every buffer has a length its decoder rejects: most are one byte off, and ZReportsStats
        // is two short.
        Executable[] decodes = new Executable[]{
            () -> new InfoDecoder(new byte[51]).decode(),
            () -> new FiscalMemoryInfoDecoder(new byte[81]).decode(),
            () -> new ReceiptInfoDecoder(new byte[49]).decode(),
            () -> new ReceiptDecoder(new byte[158]).decode(),
            () -> new RegisteredReceiptResponseDecoder(new byte[228]).decode(),
            () -> new TotalBlockDecoder(new byte[25]).decode(),
            () -> new ZReportInfoDecoder(new byte[86]).decode(),
            () -> new ZReportDecoder(new byte[160]).decode(),
            () -> new ZReportsStatsDecoder(new byte[34]).decode()
        };
        for (Executable decode : decodes) {
            assertTrue(assertThrows(IllegalArgumentException.class, decode).getMessage().startsWith("bad "));
        }
    }
}
