/*
 * Pairs a receipt header with the receipt file bytes; the array is kept and returned as the same
 * object, not copied.
 */
package uz.yt.ofd.codec.applet.dto;

public class Receipt {
    private ReceiptInfoHeader header;
    private byte[] file;

    public ReceiptInfoHeader getHeader() {
        return header;
    }

    public void setHeader(ReceiptInfoHeader header) {
        this.header = header;
    }

    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }
}
