/*
 * Immutable holder of optional receipt extras: ID strings, car and phone numbers, a QR payment ID
 * and provider, a card cash-out amount, pptid, card type and number, and free text. The
 * eleven-argument constructor fixes every field with no checks, and there are no setters, so null
 * strings pass straight through.
 */
package uz.yt.ofd.codec.receipt10;

public class ExtraInfo {
    private String tin;
    private String pinfl;
    private String carNumber;
    private String phoneNumber;
    private String qrPaymentId;
    private short qrPaymentProvider;
    private long cashedOutFromCard;
    private String pptid;
    /**
     * Signed byte, so card type codes from 0x80 up read back negative.
     */
    private byte cardType;
    private String cardNumber;
    private String other;

    /**
     * Several arguments are adjacent Strings, so a swapped pair such as carNumber and phoneNumber
     * still compiles; keep callers in this exact order.
     */
    public ExtraInfo(String tin, String pinfl, String carNumber, String phoneNumber, String qrPaymentId, short qrPaymentProvider, long cashedOutFromCard, String pptid, byte cardType, String cardNumber, String other) {
        this.tin = tin;
        this.pinfl = pinfl;
        this.carNumber = carNumber;
        this.phoneNumber = phoneNumber;
        this.qrPaymentId = qrPaymentId;
        this.qrPaymentProvider = qrPaymentProvider;
        this.cashedOutFromCard = cashedOutFromCard;
        this.pptid = pptid;
        this.cardType = cardType;
        this.cardNumber = cardNumber;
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

    public long getCashedOutFromCard() {
        return cashedOutFromCard;
    }

    public String getPptid() {
        return pptid;
    }

    public byte getCardType() {
        return cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getOther() {
        return other;
    }
}
