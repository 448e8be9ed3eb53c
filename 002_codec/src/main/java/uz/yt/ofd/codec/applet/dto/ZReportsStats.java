/*
 * Mutable holder of two short counts and an array of short report numbers.
 */
package uz.yt.ofd.codec.applet.dto;

public class ZReportsStats {
    /**
     * Signed shorts hold at most 32767; a 16-bit raw value above that reads back negative.
     */
    private short totalClosedZReports;
    private short totalUnAckedZReports;
    /**
     * Stored as the same array the caller passes, and its length is not tied to
     * totalUnAckedZReports.
     */
    private short[] lastUnAckZReportsNumbers;

    public short getTotalClosedZReports() {
        return totalClosedZReports;
    }

    public void setTotalClosedZReports(short totalClosedZReports) {
        this.totalClosedZReports = totalClosedZReports;
    }

    public short getTotalUnAckedZReports() {
        return totalUnAckedZReports;
    }

    public void setTotalUnAckedZReports(short totalUnAckedZReports) {
        this.totalUnAckedZReports = totalUnAckedZReports;
    }

    public short[] getLastUnAckZReportsNumbers() {
        return lastUnAckZReportsNumbers;
    }

    public void setLastUnAckZReportsNumbers(short[] lastUnAckZReportsNumbers) {
        this.lastUnAckZReportsNumbers = lastUnAckZReportsNumbers;
    }
}
