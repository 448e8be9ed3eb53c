/*
 * Mutable holder that combines a Z-report header with eight long totals: VAT, card, cash and count
 * for refunds, and the same four for sales. Each value is set and read as is; none is computed
 * from another or checked.
 */
package uz.yt.ofd.codec.applet.dto;

public class ZReportInfo {
    private ZReportInfoHeader header;
    /**
     * Refund and sale fields mirror each other in the order VAT, card, cash, count, and their
     * accessor names differ only by Refund versus Sale, so a swapped call still compiles.
     */
    private long totalRefundVAT;
    private long totalRefundCard;
    private long totalRefundCash;
    /**
     * The counts are longs like the money totals, and nothing here ties totalRefundCount or
     * totalSaleCount to the header's receipt sequence values.
     */
    private long totalRefundCount;
    private long totalSaleVAT;
    private long totalSaleCard;
    private long totalSaleCash;
    private long totalSaleCount;

    public ZReportInfoHeader getHeader() {
        return header;
    }

    public void setHeader(ZReportInfoHeader header) {
        this.header = header;
    }

    public long getTotalRefundVAT() {
        return totalRefundVAT;
    }

    public void setTotalRefundVAT(long totalRefundVAT) {
        this.totalRefundVAT = totalRefundVAT;
    }

    public long getTotalRefundCard() {
        return totalRefundCard;
    }

    public void setTotalRefundCard(long totalRefundCard) {
        this.totalRefundCard = totalRefundCard;
    }

    public long getTotalRefundCash() {
        return totalRefundCash;
    }

    public void setTotalRefundCash(long totalRefundCash) {
        this.totalRefundCash = totalRefundCash;
    }

    public long getTotalRefundCount() {
        return totalRefundCount;
    }

    public void setTotalRefundCount(long totalRefundCount) {
        this.totalRefundCount = totalRefundCount;
    }

    public long getTotalSaleVAT() {
        return totalSaleVAT;
    }

    public void setTotalSaleVAT(long totalSaleVAT) {
        this.totalSaleVAT = totalSaleVAT;
    }

    public long getTotalSaleCard() {
        return totalSaleCard;
    }

    public void setTotalSaleCard(long totalSaleCard) {
        this.totalSaleCard = totalSaleCard;
    }

    public long getTotalSaleCash() {
        return totalSaleCash;
    }

    public void setTotalSaleCash(long totalSaleCash) {
        this.totalSaleCash = totalSaleCash;
    }

    public long getTotalSaleCount() {
        return totalSaleCount;
    }

    public void setTotalSaleCount(long totalSaleCount) {
        this.totalSaleCount = totalSaleCount;
    }
}
