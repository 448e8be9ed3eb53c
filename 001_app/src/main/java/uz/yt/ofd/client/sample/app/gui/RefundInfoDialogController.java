/*
 * Shows the refund dialog and returns the four typed values as a RefundInfo, or null if the user
 * cancels. The constructor passes true to the dialog, and getRefundInfo reads the result right
 * after setVisible(true). It therefore relies on that call blocking until a button listener hides
 * the dialog.
 */
package uz.yt.ofd.client.sample.app.gui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import uz.yt.ofd.codec.TerminalIDCodec;
import uz.yt.ofd.codec.exception.IllegalTerminalIDException;

public class RefundInfoDialogController {
    final RefundInfoDialog dialog;
    /**
     * This holds the raw field text, and only the OK listener fills it in.
     */
    public static class RefundInfo {
        String terminalID;
        String receiptSeq;
        String dateTime;
        String fiscalSign;

        public String getTerminalID() {
            return terminalID;
        }

        public String getReceiptSeq() {
            return receiptSeq;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getFiscalSign() {
            return fiscalSign;
        }
    }
    /**
     * The result of the latest showing, which is null after Cancel.
     */
    private RefundInfo refundInfo;
    
    public RefundInfoDialogController(Frame parent) {
        this.dialog = new RefundInfoDialog(parent, true);
        this.dialog.setLocationRelativeTo(parent);
        this.dialog.btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing the result on Cancel means values from an earlier OK are not returned
                // again.
                refundInfo = null;
                dialog.setVisible(false);
            }
        });
        this.dialog.btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The result is replaced before validation and cleared if the terminal ID is bad.
                // Only the terminal ID is checked; the other fields pass as typed.
                refundInfo = new RefundInfo();
                refundInfo.terminalID = dialog.ftTerminalID.getText();
                refundInfo.receiptSeq = dialog.ftReceiptSeq.getText();
                refundInfo.dateTime = dialog.ftDateTime.getText();
                refundInfo.fiscalSign = dialog.ftFiscalSign.getText();

                try {
                    TerminalIDCodec.encode(refundInfo.getTerminalID());
                } catch (IllegalTerminalIDException ex) {
                    // keep the dialog open until a valid terminal ID is entered
                    refundInfo = null;
                    return;
                }
                dialog.setVisible(false);
            }
        });
    }

    /**
     * Each call shows the dialog again, and the returned value is whatever the closing button
     * left.
     */
    public RefundInfo getRefundInfo() {
        this.dialog.setVisible(true);
        return refundInfo;
    }
}
