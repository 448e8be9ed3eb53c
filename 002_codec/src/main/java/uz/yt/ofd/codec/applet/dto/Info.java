/*
 * Mutable holder of status values: terminal ID, version text, a type byte, the current receipt
 * sequence, two timestamps, two count and maximum-count pairs, and three memory figures. Every
 * field goes through a plain setter and getter with no checks, so an unset field reads as null or
 * 0.
 */
package uz.yt.ofd.codec.applet.dto;

import java.util.Date;

public class Info {
    private String terminalID;
    private String version;
    /**
     * A signed Java byte, so raw values from 0x80 up read back as negative numbers.
     */
    private byte type;
    private long currentReceiptSeq;
    /**
     * The Date setters keep the caller's object, not a copy.
     */
    private Date currentTime;
    private Date firstReceiptTime;
    /**
     * Nothing here keeps zreportCount at or below zreportMaxCount, or receiptCount at or below
     * receiptMaxCount, so a caller comparing them must allow for either order.
     */
    private int zreportMaxCount;
    private int zreportCount;
    private int receiptMaxCount;
    private int receiptCount;
    /**
     * The three memory figures are ints that are only stored; they are not summed or compared
     * anywhere here.
     */
    private int availableDeselectMemory;
    private int availableResetMemory;
    private int availablePersistentMemory;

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

    public int getZreportMaxCount() {
        return zreportMaxCount;
    }

    public void setZreportMaxCount(int zreportMaxCount) {
        this.zreportMaxCount = zreportMaxCount;
    }

    public int getZreportCount() {
        return zreportCount;
    }

    public void setZreportCount(int zreportCount) {
        this.zreportCount = zreportCount;
    }

    public int getReceiptMaxCount() {
        return receiptMaxCount;
    }

    public void setReceiptMaxCount(int receiptMaxCount) {
        this.receiptMaxCount = receiptMaxCount;
    }

    public int getReceiptCount() {
        return receiptCount;
    }

    public void setReceiptCount(int receiptCount) {
        this.receiptCount = receiptCount;
    }

    public int getAvailableDeselectMemory() {
        return availableDeselectMemory;
    }

    public void setAvailableDeselectMemory(int availableDeselectMemory) {
        this.availableDeselectMemory = availableDeselectMemory;
    }

    public int getAvailableResetMemory() {
        return availableResetMemory;
    }

    public void setAvailableResetMemory(int availableResetMemory) {
        this.availableResetMemory = availableResetMemory;
    }

    public int getAvailablePersistentMemory() {
        return availablePersistentMemory;
    }

    public void setAvailablePersistentMemory(int availablePersistentMemory) {
        this.availablePersistentMemory = availablePersistentMemory;
    }
}
