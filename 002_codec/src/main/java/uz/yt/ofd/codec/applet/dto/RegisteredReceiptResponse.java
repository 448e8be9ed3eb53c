/*
 * Mutable holder for the result of registering a receipt: receipt info bytes, transaction time,
 * receipt sequence, terminal ID, a key as raw bytes and the fiscal sign as text. The setters
 * store, and the getters return, the same objects, so both byte arrays are shared with whoever set
 * or reads them.
 */
package uz.yt.ofd.codec.applet.dto;

import java.util.Date;

public class RegisteredReceiptResponse {
    private byte[] receiptInfo;
    private Date transactionTime;
    private long receiptSeq;
    private String terminalID;
    /**
     * Not copied or cleared here, so any holder of the returned array can change it.
     */
    private byte[] key;
    private String fiscalSign;

    public byte[] getReceiptInfo() {
        return receiptInfo;
    }

    public void setReceiptInfo(byte[] receiptInfo) {
        this.receiptInfo = receiptInfo;
    }

    public Date getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(Date transactionTime) {
        this.transactionTime = transactionTime;
    }

    public long getReceiptSeq() {
        return receiptSeq;
    }

    public void setReceiptSeq(long receiptSeq) {
        this.receiptSeq = receiptSeq;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public String getFiscalSign() {
        return fiscalSign;
    }

    public void setFiscalSign(String fiscalSign) {
        this.fiscalSign = fiscalSign;
    }
}
