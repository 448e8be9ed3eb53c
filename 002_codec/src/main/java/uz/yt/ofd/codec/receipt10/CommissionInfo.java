/*
 * Mutable pair of tin and pinfl strings; the no-argument constructor leaves both null for filling
 * through setters, and the other sets both at once without checks.
 */
package uz.yt.ofd.codec.receipt10;

public class CommissionInfo {
    private String tin;
    private String pinfl;

    public CommissionInfo() {

    }

    public CommissionInfo(String tin, String pinfl) {
        this.tin = tin;
        this.pinfl = pinfl;
    }

    public String getTin() {
        return tin;
    }

    public void setTin(String tin) {
        this.tin = tin;
    }

    public String getPinfl() {
        return pinfl;
    }

    public void setPinfl(String pinfl) {
        this.pinfl = pinfl;
    }
}
