/*
 * Mutable holder of the fields that describe one Z-report: terminal ID, version, a type byte,
 * number and count, open and close times, and first and last receipt sequence values. All of them
 * pass through the setters and getters unchanged.
 */
package uz.yt.ofd.codec.applet.dto;

import java.util.Date;

public class ZReportInfoHeader {
    private String terminalID;
    private String version;
    /**
     * Signed byte, so values from 0x80 up read back negative.
     */
    private byte type;
    private long number;
    private long count;
    /**
     * Nothing here checks that closeTime comes after openTime, and both setters keep the caller's
     * Date object.
     */
    private Date closeTime;
    /**
     * No order is enforced between the two sequence values, so lastReceiptSeq may be set below
     * firstReceiptSeq.
     */
    private long lastReceiptSeq;
    private long firstReceiptSeq;
    private Date openTime;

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

    public Date getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Date closeTime) {
        this.closeTime = closeTime;
    }

    public long getLastReceiptSeq() {
        return lastReceiptSeq;
    }

    public void setLastReceiptSeq(long lastReceiptSeq) {
        this.lastReceiptSeq = lastReceiptSeq;
    }

    public long getFirstReceiptSeq() {
        return firstReceiptSeq;
    }

    public void setFirstReceiptSeq(long firstReceiptSeq) {
        this.firstReceiptSeq = firstReceiptSeq;
    }

    public Date getOpenTime() {
        return openTime;
    }

    public void setOpenTime(Date openTime) {
        this.openTime = openTime;
    }
}
