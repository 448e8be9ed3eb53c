/*
 * Builds a dialog with four text fields, for terminal ID, receipt sequence, date-time and fiscal
 * sign, plus OK and Cancel buttons, and attaches no actions to the buttons itself. The fields and
 * buttons are package-private, so RefundInfoDialogController and the tests in this package can
 * read the text, add listeners and click. Closing the window is routed through Cancel, so the
 * dialog has one way out besides OK.
 */
package uz.yt.ofd.client.sample.app.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks the reference of the receipt to refund; RefundInfoDialogController reads it.
 */
public class RefundInfoDialog extends JDialog {

    public RefundInfoDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        ftTerminalID = new JFormattedTextField();
        ftReceiptSeq = new JFormattedTextField();
        ftDateTime = new JFormattedTextField();
        ftFiscalSign = new JFormattedTextField();
        btnOk = new JButton("OK");
        btnCancel = new JButton("Cancel");

        setTitle("RefundInfo");
        // Closing the window is a Cancel.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // DO_NOTHING_ON_CLOSE leaves the window open, so doClick fires whatever listeners Cancel
        // has and they decide whether it hides. RefundInfoDialogTest expects a close to yield
        // null, as Cancel does.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                btnCancel.doClick();
            }
        });

        // Zero rows lets GridLayout add rows as needed, and with two columns each label sits left
        // of its field.
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 2));
        fields.add(new JLabel("TerminalID (e.g. UZ191211502424)"));
        fields.add(ftTerminalID);
        fields.add(new JLabel("ReceiptSeq"));
        fields.add(ftReceiptSeq);
        fields.add(new JLabel("DateTime (yyyyMMddHHmmss)"));
        fields.add(ftDateTime);
        fields.add(new JLabel("FiscalSign (12 hex digits)"));
        fields.add(ftFiscalSign);
        JPanel buttons = new JPanel();
        buttons.add(btnOk);
        buttons.add(btnCancel);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(520, 180);
    }

    JFormattedTextField ftTerminalID;
    JFormattedTextField ftReceiptSeq;
    JFormattedTextField ftDateTime;
    JFormattedTextField ftFiscalSign;
    JButton btnOk;
    JButton btnCancel;
}
