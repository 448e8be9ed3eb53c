/*
 * One receipt6 line item: identifying strings, a unit count, monetary longs for price, VAT,
 * amount, discount and other, a short VAT percent and a CommissionInfo reference. Only name,
 * barcode, label, spic and packageCode have setters; every numeric field and the commission
 * reference are fixed at construction.
 */
package uz.yt.ofd.codec.receipt6;

public class ReceiptItem {
    private String name;
    private String barcode;
    private String label;
    private String spic;
    private long units;
    private String packageCode;
    private long price;
    /**
     * vatPercent and vat are stored independently; nothing here checks that vat agrees with price,
     * units or the percentage.
     */
    private short vatPercent;
    private long vat;
    private long amount;
    private long discount;
    private long other;
    private CommissionInfo commissionInfo;

    /**
     * Thirteen positional arguments in field order; vat, amount, discount and other are adjacent
     * longs, so swapping two of them still compiles.
     */
    public ReceiptItem(String name, String barcode, String label, String spic, long units, String packageCode, long price, short vatPercent, long vat, long amount, long discount, long other, CommissionInfo commissionInfo) {
        this.name = name;
        this.barcode = barcode;
        this.label = label;
        this.spic = spic;
        this.units = units;
        this.packageCode = packageCode;
        this.price = price;
        this.vatPercent = vatPercent;
        this.vat = vat;
        this.amount = amount;
        this.discount = discount;
        this.other = other;
        this.commissionInfo = commissionInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSpic() {
        return spic;
    }

    public void setSpic(String spic) {
        this.spic = spic;
    }

    /**
     * units has no setter, unlike the string fields around it.
     */
    public long getUnits() {
        return units;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    public long getPrice() {
        return price;
    }

    public short getVatPercent() {
        return vatPercent;
    }

    public long getVat() {
        return vat;
    }

    public long getAmount() {
        return amount;
    }

    public long getDiscount() {
        return discount;
    }

    public long getOther() {
        return other;
    }

    public CommissionInfo getCommissionInfo() {
        return commissionInfo;
    }
}
