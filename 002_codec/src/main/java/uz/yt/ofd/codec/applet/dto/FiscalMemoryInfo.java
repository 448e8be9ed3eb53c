/*
 * Mutable holder of one fiscal-memory snapshot: a terminal ID, the current receipt sequence, two
 * timestamps and six long running totals, each set and read back unchanged. No setter checks or
 * converts its value, so an unset field reads as null for the String and Dates and 0 for the
 * numbers.
 */
package uz.yt.ofd.codec.applet.dto;

import java.util.Date;

public class FiscalMemoryInfo {
    private String terminalID;
    private long currentReceiptSeq;
    private Date currentTime;
    /**
     * Both Date fields keep the very object passed to the setter, so changing that Date afterwards
     * changes what the getter returns.
     */
    private Date firstReceiptTime;
    /**
     * The six totals form sale and refund pairs for cash, card and VAT; nothing here ties them to
     * one another or to currentReceiptSeq.
     */
    private long accumulatedSaleCash;
    private long accumulatedRefundCash;
    private long accumulatedSaleCard;
    private long accumulatedRefundCard;
    private long accumulatedSaleVAT;
    private long accumulatedRefundVAT;

    public String getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public long getCurrentReceiptSeq() {
        return currentReceiptSeq;
    }

    public void setCurrentReceiptSeq(long currentReceiptSeq) {
        this.currentReceiptSeq = currentReceiptSeq;
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    public Date getFirstReceiptTime() {
        return firstReceiptTime;
    }

    public void setFirstReceiptTime(Date firstReceiptTime) {
        this.firstReceiptTime = firstReceiptTime;
    }

    public long getAccumulatedSaleCash() {
        return accumulatedSaleCash;
    }

    public void setAccumulatedSaleCash(long accumulatedSaleCash) {
        this.accumulatedSaleCash = accumulatedSaleCash;
    }

    public long getAccumulatedRefundCash() {
        return accumulatedRefundCash;
    }

    public void setAccumulatedRefundCash(long accumulatedRefundCash) {
        this.accumulatedRefundCash = accumulatedRefundCash;
    }

    public long getAccumulatedSaleCard() {
        return accumulatedSaleCard;
    }

    public void setAccumulatedSaleCard(long accumulatedSaleCard) {
        this.accumulatedSaleCard = accumulatedSaleCard;
    }

    public long getAccumulatedRefundCard() {
        return accumulatedRefundCard;
    }

    public void setAccumulatedRefundCard(long accumulatedRefundCard) {
        this.accumulatedRefundCard = accumulatedRefundCard;
    }

    public long getAccumulatedSaleVAT() {
        return accumulatedSaleVAT;
    }

    public void setAccumulatedSaleVAT(long accumulatedSaleVAT) {
        this.accumulatedSaleVAT = accumulatedSaleVAT;
    }

    public long getAccumulatedRefundVAT() {
        return accumulatedRefundVAT;
    }

    public void setAccumulatedRefundVAT(long accumulatedRefundVAT) {
        this.accumulatedRefundVAT = accumulatedRefundVAT;
    }
}
