/*
 * Gives BCDDecoder the ZREPORT_COUNT label and adds no decoding of its own.
 */
package uz.yt.ofd.codec.applet.decoder;

public class ZReportCountDecoder extends BCDDecoder {

    public ZReportCountDecoder(byte[] data) {
        super("ZREPORT_COUNT", data);
    }

}
