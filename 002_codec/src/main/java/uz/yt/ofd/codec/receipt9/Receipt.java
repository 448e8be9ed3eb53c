/*
 * Receipt-level model for receipt9, holding its items, received cash and card amounts, time,
 * location, refund info and extras from the same package. Everything is set once through the
 * constructor; the list and Date are kept by reference, so later changes by the caller appear
 * through the getters.
 */
package uz.yt.ofd.codec.receipt9;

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

    public Receipt(List<ReceiptItem> items, long receivedCash, long receivedCard, Date time, Location location, RefundInfo refundInfo, ExtraInfo extraInfo) {
        this.items = items;
        this.receivedCash = receivedCash;
        this.receivedCard = receivedCard;
        this.time = time;
        this.location = location;
        this.refundInfo = refundInfo;
        this.extraInfo = extraInfo;
    }

    public List<ReceiptItem> getItems() {
        return items;
    }

    public long getReceivedCash() {
        return receivedCash;
    }

    public long getReceivedCard() {
        return receivedCard;
    }

    public Date getTime() {
        return time;
    }

    public Location getLocation() {
        return location;
    }

    public RefundInfo getRefundInfo() {
        return refundInfo;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }
}
