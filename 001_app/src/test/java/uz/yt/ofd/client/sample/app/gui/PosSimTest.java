/*
 * Runs the real TestFrameController and its frame against a FiscalDriveService on a free local
 * port, and checks results by clicking buttons and parsing the lines each click appends to the
 * log. start brings up the server first and then the application, aimed at the port the server
 * actually bound. stop shuts both down after each test. One test walks a whole day, from opening
 * to closing a Z report, through sales, a refund, reports, sending, acknowledging and file-table
 * upkeep. The other repeats the startup over HTTPS with key stores made by a shell script.
 */
package uz.yt.ofd.client.sample.app.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import uz.yt.ofd.client.sample.app.Application;
import uz.yt.ofd.codec.receipt10.Receipt;
import uz.yt.ofd.stub.FiscalDriveService;

/**
 * POS-SIM against the stand-in fiscal-drive service, one button at a time.
 */
public class PosSimTest {
    HttpServer server;
    TestFrameController controller;

    /**
     * Subclasses Application so the test can call init and then build its own controller from
     * session and VERSION, with rpc.url set before init runs.
     */
    static class TestApplication extends Application {
        TestFrameController start(String url) throws Exception {
            System.setProperty("rpc.url", url);
            init(new String[0]);
            return new TestFrameController(session, VERSION);
        }
    }

    /**
     * Port 0 lets the server pick a free port. The :0/ in the URL is then replaced with the bound
     * port, so :0/ becomes, say, :41234/; a URL without :0/ is passed on unchanged.
     */
    TestFrameController start(String url) throws Exception {
        // The server is built from the string naming FD0001 and FD0002, the two factory IDs that
        // List later returns.
        server = new FiscalDriveService("FD0001=UZ191211502424,FD0002=UZ191211502425").start(new URL(url));
        controller = new TestApplication().start(url.replace(":0/", ":" + server.getAddress().getPort() + "/"));
        return controller;
    }

    @AfterEach
    public void stop() throws Exception {
        server.stop(0);
        // The frame is disposed on the event thread, after the server has stopped.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                controller.frame.dispose();
            }
        });
    }

    /**
     * Clicks the button and returns what the click added to the log.
     */
    String click(AbstractButton button) {
        // doClick runs the action listeners on the calling thread before it returns. So the text
        // past the old length is whatever the listeners appended during the click.
        int from = controller.frame.taLog.getText().length();
        button.doClick();
        return controller.frame.taLog.getText().substring(from);
    }

    /**
     * The multiline pattern matches lines such as "  ReceiptSeq : 4": any indent, optional spaces,
     * a colon and one space. It keeps the last match, so a log with ReceiptSeq 1 and later
     * ReceiptSeq 4 yields 4, and it returns null if the key never appears. The key is quoted, so
     * any regex characters in it are taken literally.
     */
    static String value(String log, String key) {
        Matcher m = Pattern.compile("(?m)^\\s*" + Pattern.quote(key) + "\\s*: (.*)$").matcher(log);
        String value = null;
        while (m.find()) {
            value = m.group(1);
        }
        return value;
    }

    /**
     * Throws NumberFormatException when the key is missing or its value isn't a whole number.
     */
    static long number(String log, String key) {
        return Long.parseLong(value(log, key));
    }

    /**
     * Reads the receipt back from the model that the generate click installed in the table.
     */
    Receipt generate() {
        click(controller.frame.bGenerateFullReceipt);
        return ((ReceiptTableModel) controller.frame.tReceipt.getModel()).getReceipt();
    }

    /**
     * The refund click doesn't return until its dialog is answered, so it runs on a pool thread.
     * Meanwhile this thread polls every 20 ms for a visible RefundInfoDialog, then fills it and
     * presses OK on the event thread. get waits up to 30 seconds for the click to finish, and the
     * result is everything the log gained in that time.
     */
    String refund(String terminalID, String seq, String dateTime, String fiscalSign) throws Exception {
        int from = controller.frame.taLog.getText().length();
        CompletableFuture<Void> send = CompletableFuture.runAsync(() -> controller.frame.bSendRefundReceipt.doClick());
        RefundInfoDialog dialog = null;
        while (dialog == null) {
            Thread.sleep(20);
            for (Window w : Window.getWindows()) {
                if (w instanceof RefundInfoDialog && w.isVisible()) {
                    dialog = (RefundInfoDialog) w;
                }
            }
        }
        final RefundInfoDialog d = dialog;
        SwingUtilities.invokeAndWait(() -> {
            d.ftTerminalID.setText(terminalID);
            d.ftReceiptSeq.setText(seq);
            d.ftDateTime.setText(dateTime);
            d.ftFiscalSign.setText(fiscalSign);
            d.btnOk.doClick();
        });
        send.get(30, TimeUnit.SECONDS);
        d.dispose();
        return controller.frame.taLog.getText().substring(from);
    }

    @Test
    public void aWholeDayAgainstTheStandIn() throws Exception {
        // Startup pings the server, and a call made before a factory is chosen fails with
        // FactoryID is empty.
        TestFrame frame = start("http://localhost:0/rpc/api").frame;
        assertTrue(frame.taLog.getText().contains("PING      : Ping Message:Hello"));
        assertTrue(click(frame.bGetReceiptCount).contains("ERROR     : -32000-FactoryID is empty"));

        String log = click(frame.bList);
        assertTrue(log.contains(" 0.                 : FD0001") && log.contains(" 1.                 : FD0002"));
        assertEquals(3, frame.cbFactoryID.getItemCount());
        frame.cbFactoryID.setSelectedItem("FD0001");
        assertTrue(click(frame.bStatus).contains("\"FactoryID\":\"FD0002\""));

        generate();
        // Sales are refused until a Z report is open, and opening a second Z report is refused
        // too.
        assertTrue(click(frame.bSendSaleReceipt).contains("no open Z report"));
        frame.fteZReportTime.setText("2024-12-01 08:00:00");
        click(frame.bOpenZReport);
        assertTrue(click(frame.bOpenZReport).contains("Z report is already open"));

        // sale adds up cash, card and VAT over the three sale-type receipts (sale, advance and
        // credit) to compare with the Z report totals later.
        long[] sale = new long[3];
        Receipt sold = generate();
        frame.fteReceiptTime.setText("2024-12-01 10:30:00");
        // postActionEvent fires the field's action listeners, as Enter would, so the new time is
        // taken in before sending.
        frame.fteReceiptTime.postActionEvent();
        log = click(frame.bSendSaleReceipt);
        assertTrue(log.contains("RECEIPT\n+-----"));
        // The sale's fiscal sign, 12 characters long, is kept for the refund below; the sale
        // itself is ReceiptSeq 1.
        String fiscalSign = value(log, "FiscalSign");
        assertEquals("UZ191211502424", value(log, "TerminalID"));
        assertEquals("1", value(log, "ReceiptSeq"));
        assertEquals("20241201103000", value(log, "DateTime"));
        assertEquals(12, fiscalSign.length());
        for (AbstractButton b : new AbstractButton[]{frame.bSendAdvanceReceipt, frame.bSendCreditReceipt}) {
            Receipt r = generate();
            sale[0] += r.getReceivedCash();
            sale[1] += r.getReceivedCard();
            // the credit receipt overwrites its total VAT
            boolean overwrite = b == frame.bSendCreditReceipt;
            frame.tfOverwriteTotalVAT.setText(overwrite ? "5" : "");
            sale[2] += overwrite ? 5 : r.calcTotalVAT();
            click(b);
        }
        frame.tfOverwriteTotalVAT.setText("");
        sale[0] += sold.getReceivedCash();
        sale[1] += sold.getReceivedCard();
        sale[2] += sold.calcTotalVAT();

        Receipt refunded = generate();
        // The first refund attempt is rejected as not valid and uses up no sequence number. The
        // retry, which carries the sale's own fiscal sign, becomes ReceiptSeq 4, after the sale,
        // advance and credit receipts.
        assertTrue(refund("UZ191211502424", "1", "20241201103000", "000000000000").contains("RefundInfo is not valid"));
        log = refund("UZ191211502424", "1", "20241201103000", fiscalSign);
        assertEquals("4", value(log, "ReceiptSeq"));

        long net = 0;
        for (uz.yt.ofd.codec.receipt10.ReceiptItem it : generate().getItems()) {
            net += it.getPrice() - it.getDiscount() - it.getOther();
        }
        // Cash is set to the items' price minus discount and other, plus 10001, with nothing by
        // card, and the sale is expected to be rejected with "is larger than 10000". For a net of
        // 5000 the cash is 15001.
        frame.fteReceivedCash.setText(String.valueOf(net + 10001));
        frame.fteReceivedCash.postActionEvent();
        frame.fteReceivedCard.setText("0");
        frame.fteReceivedCard.postActionEvent();
        assertTrue(click(frame.bSendSaleReceipt).contains("is larger than 10000"));

        frame.fteZReportTime.setText("2024-12-01 20:00:00");
        click(frame.bCloseZReport);
        // Closing a second time finds no open Z report.
        assertTrue(click(frame.bCloseZReport).contains("no open Z report"));

        assertEquals(1, number(click(frame.bGetZReportCount), "Count"));
        frame.fteZReportNumber.setText("1");
        log = click(frame.bGetZReportInfoByNumber);
        // Z report 1 counts three sales and one refund. Its cash, card and VAT totals match the
        // sums in sale. The refund's cash plus card matches its two refund totals combined,
        // however the refund splits them.
        assertEquals(3, number(log, "TotalSaleCount"));
        assertEquals(1, number(log, "TotalRefundCount"));
        assertEquals(sale[0], number(log, "TotalSaleCash"));
        assertEquals(sale[1], number(log, "TotalSaleCard"));
        assertEquals(sale[2], number(log, "TotalSaleVAT"));
        assertEquals(refunded.getReceivedCash() + refunded.getReceivedCard(), number(log, "TotalRefundCash") + number(log, "TotalRefundCard"));
        assertEquals("2024-12-01 20:00:00", value(log, "CloseTime"));
        assertTrue(click(frame.bGetZReportInfo).contains("no Z report with Number 1"));

        // The expected balance is sale cash plus card less the refund's cash and card, and both
        // fiscal memory and the Z report calculation must report it. BalanceVAT is sale VAT less
        // the refund's VAT.
        long balance = sale[0] + sale[1] - refunded.getReceivedCash() - refunded.getReceivedCard();
        assertEquals(balance, number(click(frame.bGetFiscalMemoryInfo), "Balance"));
        assertEquals(balance, number(click(frame.bCalcZReportsBalance), "Balance"));
        assertEquals(sale[2] - refunded.calcTotalVAT(), number(click(frame.bCalcZReportsBalance), "BalanceVAT"));

        assertEquals(4, number(click(frame.bGetReceiptCount), "Count"));
        // Receipt number 3 holds the refund, the fourth receipt, so receipt numbers count from 0.
        frame.fteReceiptNumber.setText("3");
        log = click(frame.bGetReceiptInfo);
        assertEquals("false", value(log, "Sale"));
        assertEquals(refunded.calcTotalVAT(), number(log, "TotalVAT"));
        assertEquals("4", value(click(frame.bGetLastRegisteredReceipt), "ReceiptSeq"));
        log = click(frame.bGetInfo);
        assertEquals(4, number(log, "ReceiptCount"));
        assertEquals("2024-12-01 10:30:00", value(click(frame.bRescanReceipts), "FirstReceiptTime"));

        // Five items wait to be sent before SendReceipt and one after it. The stats show one
        // closed Z report not yet acknowledged until SendZReportByNumber; after that five
        // acknowledgements are pending and Ack applies all five.
        assertEquals(5, number(click(frame.bGetUnsentCount), "Count"));
        click(frame.bSendReceipt);
        assertEquals(1, number(click(frame.bGetUnsentCount), "Count"));
        assertEquals(1, number(click(frame.bGetZReportsStats), "TotalClosedUnAckZReportsCount"));
        click(frame.bSendZReportByNumber);
        assertEquals(5, number(click(frame.bGetAckCount), "Count"));
        assertEquals(5, number(click(frame.bAck), "SuccessCount"));
        assertEquals(0, number(click(frame.bGetZReportsStats), "TotalClosedUnAckZReportsCount"));

        // The receipt file table has four rows, and the first has state 2 and sequence 1. After
        // SetFileState on that row and ResendUnsent, one acknowledgement waits. CleanDB then
        // leaves one receipt row and no Z report rows.
        frame.cbTableName.setSelectedItem("receipt");
        click(frame.bListFiles);
        assertEquals(4, frame.tFiles.getRowCount());
        assertEquals(2L, frame.tFiles.getValueAt(0, 1));
        assertEquals(1L, frame.tFiles.getValueAt(0, 4));
        frame.tFiles.setRowSelectionInterval(0, 0);
        click(frame.bSetFileState);
        click(frame.bResendUnsent);
        assertEquals(1, number(click(frame.bGetAckCount), "Count"));
        click(frame.bCleanDB);
        click(frame.bListFiles);
        assertEquals(1, frame.tFiles.getRowCount());
        frame.cbTableName.setSelectedItem("zreport");
        click(frame.bListFiles);
        assertEquals(0, frame.tFiles.getRowCount());

        // ClearAll must empty the TIN field.
        frame.ftExtraInfoTIN.setText("123456789");
        click(frame.bClearAll);
        assertEquals("", frame.ftExtraInfoTIN.getText());
    }

    @Test
    public void overHttpsWithTheMadeStores() throws Exception {
        // make-stores.sh is run with bash from the module directory and writes its stores into a
        // temporary directory. A non-zero exit fails the test before any property is set, and the
        // properties stay set for the rest of the JVM.
        File dir = Files.createTempDirectory("stores").toFile();
        Process p = new ProcessBuilder("bash", new File("../stubs/make-stores.sh").getAbsolutePath(), dir.getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        System.setProperty("stub.keystore", new File(dir, "stub-server.p12").getPath());
        System.setProperty("stub.truststore", new File(dir, "stub-trust.p12").getPath());
        System.setProperty("tls.truststore.jks", new File(dir, "truststore.jks").getPath());
        System.setProperty("tls.keystore.pfx", new File(dir, "keystore.pfx").getPath());
        TestFrame frame = start("https://localhost:0/rpc/api").frame;
        assertTrue(frame.taLog.getText().contains("PING      : Ping Message:Hello"));
        assertTrue(click(frame.bList).contains("FD0002"));
    }
}
