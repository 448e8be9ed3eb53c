/*
 * Read-only record of the four strings that point back at an earlier receipt: terminal ID, receipt
 * sequence, date-time and fiscal sign.
 */
package uz.yt.ofd.codec.receipt5;

public class RefundInfo {
    private String terminalID;
    private String receiptSeq;
    private String dateTime;
    private String fiscalSign;

    /**
     * Each argument is stored as given, with no parsing and no null check.
     */
    public RefundInfo(String terminalID, String receiptSeq, String dateTime, String fiscalSign) {
        this.terminalID = terminalID;
        this.receiptSeq = receiptSeq;
        this.dateTime = dateTime;
        this.fiscalSign = fiscalSign;
    }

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
