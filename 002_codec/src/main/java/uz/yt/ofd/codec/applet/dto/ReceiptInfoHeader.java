/*
 * Mutable holder of the fields that identify one receipt: terminal ID, version, a type byte, two
 * long counters, the receipt sequence and the transaction time. Values pass through the setters
 * and getters unchanged and unchecked.
 */
package uz.yt.ofd.codec.applet.dto;

import java.util.Date;

public class ReceiptInfoHeader {
    private String terminalID;
    private String version;
    /**
     * Signed byte: raw values 0x80 to 0xFF read back as -128 to -1.
     */
    private byte type;
    private long number;
    private long count;
    private long receiptSeq;
    /**
     * The setter keeps the given Date object itself rather than a copy.
     */
    private Date transactionTime;

    public String getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getReceiptSeq() {
        return receiptSeq;
    }

    public void setReceiptSeq(long receiptSeq) {
        this.receiptSeq = receiptSeq;
    }

    public Date getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(Date transactionTime) {
        this.transactionTime = transactionTime;
    }
}
