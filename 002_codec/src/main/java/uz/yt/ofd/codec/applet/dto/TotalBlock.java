/*
 * Mutable holder of received cash, received card, total VAT and a time, passed through setters and
 * getters with no checks and no derived values.
 */
package uz.yt.ofd.codec.applet.dto;

import java.util.Date;

public class TotalBlock {
    private long receivedCash;
    private long receivedCard;
    private long totalVAT;
    /**
     * Keeps the Date object handed to setTime rather than a copy.
     */
    private Date time;

    public long getReceivedCash() {
        return receivedCash;
    }

    public void setReceivedCash(long receivedCash) {
        this.receivedCash = receivedCash;
    }

    public long getReceivedCard() {
        return receivedCard;
    }

    public void setReceivedCard(long receivedCard) {
        this.receivedCard = receivedCard;
    }

    public long getTotalVAT() {
        return totalVAT;
    }

    public void setTotalVAT(long totalVAT) {
        this.totalVAT = totalVAT;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
