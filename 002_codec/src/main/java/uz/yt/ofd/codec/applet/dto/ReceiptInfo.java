/*
 * Mutable holder that combines a receipt header with three long totals and a sale flag; no value
 * is derived or checked here.
 */
package uz.yt.ofd.codec.applet.dto;

public class ReceiptInfo {
    private ReceiptInfoHeader header;
    /**
     * totalVAT, totalCard and totalCash are stored independently; nothing requires them to agree
     * with one another.
     */
    private long totalVAT;
    private long totalCard;
    private long totalCash;
    /**
     * Defaults to false, so a ReceiptInfo whose flag was never set reads as not a sale.
     */
    private boolean sale;

    public ReceiptInfoHeader getHeader() {
        return header;
    }

    public void setHeader(ReceiptInfoHeader header) {
        this.header = header;
    }

    public long getTotalVAT() {
        return totalVAT;
    }

    public void setTotalVAT(long totalVAT) {
        this.totalVAT = totalVAT;
    }

    public long getTotalCard() {
        return totalCard;
    }

    public void setTotalCard(long totalCard) {
        this.totalCard = totalCard;
    }

    public long getTotalCash() {
        return totalCash;
    }

    public void setTotalCash(long totalCash) {
        this.totalCash = totalCash;
    }

    public boolean getSale() {
        return sale;
    }

    public void setSale(boolean sale) {
        this.sale = sale;
    }
}
