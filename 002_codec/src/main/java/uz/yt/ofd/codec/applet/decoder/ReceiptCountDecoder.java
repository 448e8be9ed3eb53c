/*
 * Gives BCDDecoder the RECEIPT_COUNT label and adds no decoding of its own.
 */
package uz.yt.ofd.codec.applet.decoder;

public class ReceiptCountDecoder extends BCDDecoder {

    public ReceiptCountDecoder(byte[] data) {
        super("RECEIPT_COUNT", data);
    }

}
