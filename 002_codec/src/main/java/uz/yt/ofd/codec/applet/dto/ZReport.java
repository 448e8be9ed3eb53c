/*
 * Pairs a Z-report header with the report file bytes; the array is stored and returned as the same
 * object, not copied.
 */
package uz.yt.ofd.codec.applet.dto;

public class ZReport {
    private ZReportInfoHeader header;
    private byte[] file;

    public ZReportInfoHeader getHeader() {
        return header;
    }

    public void setHeader(ZReportInfoHeader header) {
        this.header = header;
    }

    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }
}
