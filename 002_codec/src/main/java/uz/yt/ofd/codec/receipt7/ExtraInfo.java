/*
 * Read-only receipt-level extras for the receipt7 model: tin, pinfl, car number, phone number, a
 * QR payment id, a QR payment provider code and a free-form other string, all fixed at
 * construction.
 */
package uz.yt.ofd.codec.receipt7;

public class ExtraInfo {
    private String tin;
    private String pinfl;
    private String carNumber;
    private String phoneNumber;
    private String qrPaymentId;
    /**
     * Primitive short, so unlike the String fields it can never be null.
     */
    private short qrPaymentProvider;
    private String other;

    /**
     * Arguments follow field order; qrPaymentProvider is the only non-String one.
     */
    public ExtraInfo(String tin, String pinfl, String carNumber, String phoneNumber, String qrPaymentId, short qrPaymentProvider, String other) {
        this.tin = tin;
        this.pinfl = pinfl;
        this.carNumber = carNumber;
        this.phoneNumber = phoneNumber;
        this.qrPaymentId = qrPaymentId;
        this.qrPaymentProvider = qrPaymentProvider;
        this.other = other;
    }

    public String getTin() {
        return tin;
    }

    public String getPinfl() {
        return pinfl;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getQrPaymentId() {
        return qrPaymentId;
    }

    public short getQrPaymentProvider() {
        return qrPaymentProvider;
    }

    public String getOther() {
        return other;
    }
}
