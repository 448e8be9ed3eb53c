/*
 * Lays out the sample client's main window: titled groups of fields and buttons stacked on top,
 * and below them a receipt table, a files table and a read-only log in split panes. The code only
 * builds and places components. Every widget is a package-private field, so TestFrameController
 * and the tests in the package can attach listeners, read fields and click buttons. The tests
 * drive a session by setting field text, calling doClick and reading what each click appended to
 * the log. Closing the frame exits the JVM, so the tests call dispose instead.
 */
package uz.yt.ofd.client.sample.app.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

/**
 * The main window. TestFrameController wires every button to its JSON-RPC call.
 */
public class TestFrame extends JFrame {

    public TestFrame() {
        initComponents();
    }

    /**
     * Puts the components in a grid with the given column count and as many rows as they need,
     * filled row by row, so label-field pairs passed in order line up; six columns hold three
     * pairs a row. An empty title leaves the group unbordered, which the receipts panel relies on
     * because it draws one titled border around two untitled groups. The title can't be null,
     * since isEmpty is called on it.
     */
    private JPanel group(String title, int columns, JComponent... components) {
        JPanel panel = new JPanel(new GridLayout(0, columns, 4, 2));
        if (!title.isEmpty()) {
            panel.setBorder(BorderFactory.createTitledBorder(title));
        }
        for (JComponent component : components) {
            panel.add(component);
        }
        return panel;
    }

    private void initComponents() {
        // common
        bList = new JButton("List");
        cbFactoryID = new JComboBox<>();
        bStatus = new JButton("Status");
        lOverwriteTotalVAT = new JLabel("OverwriteTotalVAT");
        tfOverwriteTotalVAT = new JTextField();

        // reports
        fteZReportNumber = new JFormattedTextField("1");
        fteZReportTime = new JFormattedTextField();
        bGetZReportCount = new JButton("GetZReportCount");
        bGetZReportInfo = new JButton("GetZReportInfo");
        bGetZReportInfoByNumber = new JButton("GetZReportInfoByNumber");
        bGetFiscalMemoryInfo = new JButton("GetFiscalMemoryInfo");
        bCalcZReportsBalance = new JButton("CalcZReportsBalance");
        bSendZReport = new JButton("SendZReport");
        bSendZReportByNumber = new JButton("SendZReportByNumber");
        bGetZReportsStats = new JButton("GetZReportsStats");
        bOpenZReport = new JButton("OpenZReport");
        bCloseZReport = new JButton("CloseZReport");

        // receipts
        fteReceiptNumber = new JFormattedTextField("0");
        // Integer.valueOf picks the Comparable constructor, so the maximum can be null. The item
        // count starts at 3, steps by 1, has a floor of 1 and no upper limit.
        spItemsCount = new JSpinner(new SpinnerNumberModel(Integer.valueOf(3), Integer.valueOf(1), null, Integer.valueOf(1)));
        // VAT percent runs from 0 to 99 and starts at 12.
        spVATPercent = new JSpinner(new SpinnerNumberModel(12, 0, 99, 1));
        fteReceiptTime = new JFormattedTextField();
        fteReceivedCash = new JFormattedTextField();
        fteReceivedCard = new JFormattedTextField();
        fteTotalVAT = new JFormattedTextField();
        ftExtraInfoTIN = new JFormattedTextField();
        ftExtraInfoPINFL = new JFormattedTextField();
        ftExtraInfoCarNumber = new JFormattedTextField();
        ftExtraInfoPhoneNumber = new JFormattedTextField();
        tfExtraInfoQRPaymentID = new JTextField();
        ftExtraInfoQRPaymentProvider = new JFormattedTextField();
        tfExtraInfoCashedOutFromCard = new JTextField();
        ftExtraInfoPPTID = new JFormattedTextField();
        cbCardType = new JComboBox<>(new String[]{"1", "2"});
        ftExtraInfoCardNumber = new JFormattedTextField();
        bGetReceiptCount = new JButton("GetReceiptCount");
        bGetReceiptInfo = new JButton("GetReceiptInfo");
        bRescanReceipts = new JButton("RescanReceipts");
        bGetInfo = new JButton("GetInfo");
        bGenerateFullReceipt = new JButton("GenerateFullReceipt");
        bSendSaleReceipt = new JButton("SendSaleReceipt");
        bSendRefundReceipt = new JButton("SendRefundReceipt");
        bSendAdvanceReceipt = new JButton("SendAdvanceReceipt");
        bSendCreditReceipt = new JButton("SendCreditReceipt");
        bGetLastRegisteredReceipt = new JButton("GetLastRegisteredReceipt");
        bClearAll = new JButton("ClearAll");
        bSendReceipt = new JButton("SendReceipt");
        bResendUnsent = new JButton("ResendUnsent");
        bGetUnsentCount = new JButton("GetUnsentCount");
        bAck = new JButton("Ack");
        bGetAckCount = new JButton("GetAckCount");
        // Starts with an empty DefaultTableModel. After GenerateFullReceipt the tests cast the
        // model to ReceiptTableModel, so that click replaces it.
        tReceipt = new JTable(new DefaultTableModel());

        // files table
        cbTableName = new JComboBox<>(new String[]{"receipt", "zreport"});
        bListFiles = new JButton("ListFiles");
        bSetFileState = new JButton("SetFileState");
        bCleanDB = new JButton("CleanDB");
        // Seven columns and no rows. The fifth column holds a receipt sequence or a close time,
        // depending on whether the receipt or the zreport table was chosen in the combo box above.
        // PosSimTest reads State from column 1 and the sequence from column 4.
        tFiles = new JTable(new DefaultTableModel(new Object[]{"RecID", "State", "FactoryID", "TerminalID",
            "ReceiptSeq / CloseTime", "CreateTime", "UpdateTime"}, 0));

        taLog = new JTextArea();
        // Users can't edit it, and the tests find results by reading the text each click appends
        // here.
        taLog.setEditable(false);

        // Closing the window ends the whole JVM, not only the frame.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel top = new JPanel();
        // Y_AXIS stacks the common, reports and receipts groups top to bottom.
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        // Six columns fit the six common cells in one row.
        top.add(group("common", 6, new JLabel("FactoryID"), cbFactoryID, bList, bStatus, lOverwriteTotalVAT, tfOverwriteTotalVAT));
        // Four cells and ten buttons in six columns make three rows, the last with two buttons.
        // The time label gives the format the Z report time is typed in.
        top.add(group("reports", 6, new JLabel("Number"), fteZReportNumber, new JLabel("Time (yyyy-MM-dd HH:mm:ss)"), fteZReportTime,
                bOpenZReport, bCloseZReport, bGetZReportCount, bGetZReportInfo, bGetZReportInfoByNumber, bGetZReportsStats,
                bGetFiscalMemoryInfo, bCalcZReportsBalance, bSendZReport, bSendZReportByNumber));
        JPanel receipts = new JPanel(new BorderLayout());
        receipts.setBorder(BorderFactory.createTitledBorder("receipts"));
        // Eight columns hold four label-field pairs a row. The seventeen pairs plus ClearAll make
        // 35 cells, so the fifth row holds only the CardNumber pair and ClearAll.
        receipts.add(group("", 8, new JLabel("Number"), fteReceiptNumber, new JLabel("Items count"), spItemsCount,
                new JLabel("VAT percent"), spVATPercent, new JLabel("Time"), fteReceiptTime,
                new JLabel("Received cash"), fteReceivedCash, new JLabel("Received card"), fteReceivedCard,
                new JLabel("Total VAT"), fteTotalVAT, new JLabel("ExtraInfo TIN"), ftExtraInfoTIN,
                new JLabel("ExtraInfo PINFL"), ftExtraInfoPINFL, new JLabel("CarNumber"), ftExtraInfoCarNumber,
                new JLabel("PhoneNumber"), ftExtraInfoPhoneNumber, new JLabel("QRPaymentID"), tfExtraInfoQRPaymentID,
                new JLabel("QRPaymentProvider"), ftExtraInfoQRPaymentProvider, new JLabel("CashedOutFromCard"), tfExtraInfoCashedOutFromCard,
                new JLabel("PPTID"), ftExtraInfoPPTID, new JLabel("CardType"), cbCardType,
                new JLabel("CardNumber"), ftExtraInfoCardNumber, bClearAll), BorderLayout.NORTH);
        // Fifteen buttons in six columns give three rows, the last with three buttons.
        receipts.add(group("", 6, bGenerateFullReceipt,
                bSendSaleReceipt, bSendRefundReceipt, bSendAdvanceReceipt, bSendCreditReceipt,
                bGetLastRegisteredReceipt, bGetReceiptCount, bGetReceiptInfo, bRescanReceipts, bGetInfo,
                bSendReceipt, bResendUnsent, bGetUnsentCount, bAck, bGetAckCount), BorderLayout.SOUTH);
        top.add(receipts);
        JScrollPane spReceipt = new JScrollPane(tReceipt);
        // The receipt table asks for 1240 pixels of width, and the files and log panes below ask
        // for 500 and 740, so the lower split starts about as wide as the table.
        spReceipt.setPreferredSize(new Dimension(1240, 110));
        JPanel files = new JPanel(new BorderLayout());
        files.add(group("files table", 4, cbTableName, bListFiles, bSetFileState, bCleanDB), BorderLayout.NORTH);
        JScrollPane spFiles = new JScrollPane(tFiles);
        spFiles.setPreferredSize(new Dimension(500, 120));
        files.add(spFiles, BorderLayout.CENTER);
        JScrollPane spLog = new JScrollPane(taLog);
        spLog.setPreferredSize(new Dimension(740, 160));
        JSplitPane filesAndLog = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, files, spLog);
        // The files pane gets 40 percent of any width beyond the preferred sizes, and the log gets
        // 60.
        filesAndLog.setResizeWeight(0.4);
        JSplitPane center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, spReceipt, filesAndLog);
        // Extra height is split evenly between the receipt table and the lower split.
        center.setResizeWeight(0.5);
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(center, BorderLayout.CENTER);
        // pack sizes the frame to its preferred size first. The clamp after it can only shrink, so
        // a packed 1300 by 700 frame becomes 1280 by 700 and a smaller one is left alone.
        pack();
        // fit a 1280x800 screen: the tables and the log share what is left
        setSize(Math.min(getWidth(), 1280), Math.min(getHeight(), 780));
    }

    // common
    JButton bList;
    /**
     * Starts empty. PosSimTest expects calls made before a factory is chosen to report an empty
     * FactoryID, and expects three entries here after List reports two factories.
     */
    JComboBox<String> cbFactoryID;
    JButton bStatus;
    JLabel lOverwriteTotalVAT;
    /**
     * PosSimTest writes 5 here before the credit receipt and expects that receipt's VAT to count
     * as 5 in the Z report. It then clears the field, so later receipts use their computed VAT.
     */
    JTextField tfOverwriteTotalVAT;
    // reports
    JFormattedTextField fteZReportNumber;
    JFormattedTextField fteZReportTime;
    JButton bGetZReportCount;
    JButton bGetZReportInfo;
    JButton bGetZReportInfoByNumber;
    JButton bGetFiscalMemoryInfo;
    JButton bCalcZReportsBalance;
    JButton bSendZReport;
    JButton bSendZReportByNumber;
    JButton bGetZReportsStats;
    JButton bOpenZReport;
    JButton bCloseZReport;
    // receipts
    JFormattedTextField fteReceiptNumber;
    JSpinner spItemsCount;
    JSpinner spVATPercent;
    JFormattedTextField fteReceiptTime;
    JFormattedTextField fteReceivedCash;
    JFormattedTextField fteReceivedCard;
    JFormattedTextField fteTotalVAT;
    JFormattedTextField ftExtraInfoTIN;
    JFormattedTextField ftExtraInfoPINFL;
    JFormattedTextField ftExtraInfoCarNumber;
    JFormattedTextField ftExtraInfoPhoneNumber;
    JTextField tfExtraInfoQRPaymentID;
    JFormattedTextField ftExtraInfoQRPaymentProvider;
    JTextField tfExtraInfoCashedOutFromCard;
    JFormattedTextField ftExtraInfoPPTID;
    JComboBox<String> cbCardType;
    JFormattedTextField ftExtraInfoCardNumber;
    JButton bGetReceiptCount;
    JButton bGetReceiptInfo;
    JButton bRescanReceipts;
    JButton bGetInfo;
    JButton bGenerateFullReceipt;
    JButton bSendSaleReceipt;
    JButton bSendRefundReceipt;
    JButton bSendAdvanceReceipt;
    JButton bSendCreditReceipt;
    JButton bGetLastRegisteredReceipt;
    JButton bClearAll;
    JButton bSendReceipt;
    JButton bResendUnsent;
    JButton bGetUnsentCount;
    JButton bAck;
    JButton bGetAckCount;
    JTable tReceipt;
    // files table
    JComboBox<String> cbTableName;
    JButton bListFiles;
    JButton bSetFileState;
    JButton bCleanDB;
    JTable tFiles;
    // log
    JTextArea taLog;
}
