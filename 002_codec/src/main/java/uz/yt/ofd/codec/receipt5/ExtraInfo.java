/*
 * Immutable holder of five optional strings, fixed by the constructor with no checks, so nulls
 * pass straight through. It lacks the QR payment, card and cash-out fields of the receipt10
 * ExtraInfo.
 */
package uz.yt.ofd.codec.receipt5;

public class ExtraInfo {
    private String tin;
    private String pinfl;
    private String carNumber;
    private String phoneNumber;
    private String other;

    public ExtraInfo(String tin, String pinfl, String carNumber, String phoneNumber, String other) {
        this.tin = tin;
        this.pinfl = pinfl;
        this.carNumber = carNumber;
        this.phoneNumber = phoneNumber;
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

    public String getOther() {
        return other;
    }
}
