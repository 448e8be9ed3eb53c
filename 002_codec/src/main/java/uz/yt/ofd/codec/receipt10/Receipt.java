/*
 * Holds one receipt: a list of items, cash and card received, a time and a location, plus refund
 * and extra info that stay null until their setters are called. Cash, card, time, refund and extra
 * info can be replaced later, while items and location stay fixed, though the list is kept by
 * reference.
 */
package uz.yt.ofd.codec.receipt10;

import java.util.Date;
import java.util.List;

public class Receipt {
    private List<ReceiptItem> items;
    private long receivedCash;
    private long receivedCard;
    private Date time;
    private Location location;
    private RefundInfo refundInfo;
    private ExtraInfo extraInfo;

    public Receipt(List<ReceiptItem> items, long receivedCash, long receivedCard, Date time, Location location) {
        this.items = items;
        this.receivedCash = receivedCash;
        this.receivedCard = receivedCard;
        this.time = time;
        this.location = location;
    }

    public List<ReceiptItem> getItems() {
        return items;
    }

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

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Location getLocation() {
        return location;
    }

    public RefundInfo getRefundInfo() {
        return refundInfo;
    }

    public void setRefundInfo(RefundInfo refundInfo) {
        this.refundInfo = refundInfo;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * The receipt's total VAT: the sum of its items' VAT.
     */
    public long calcTotalVAT() {
        // Adds up each item's stored vat instead of recomputing it from price or vatPercent. An
        // empty list gives 0, a null list throws NullPointerException, and long overflow is not
        // checked. Items with vat 1200 and 800 give 2000.
        long totalVAT = 0;
        for (ReceiptItem item : items) {
            totalVAT += item.getVat();
        }
        return totalVAT;
    }
}
