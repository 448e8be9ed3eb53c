/*
 * Decodes a 159-byte Z-report made of a 48-byte encrypted block, a 47-byte plain header and a
 * 64-byte signature. ZReportInfoHeaderDecoder parses the header fields at offset 8 and its dump
 * descriptor is attached here. The raw array is kept whole as the file.
 */
package uz.yt.ofd.codec.applet.decoder;

import uz.yt.ofd.codec.applet.dto.ZReport;
import uz.yt.ofd.codec.decoder.AbstractDecoder;
import uz.yt.ofd.codec.exception.IllegalTerminalIDException;

public class ZReportDecoder extends AbstractDecoder<ZReport> {

    static final int SIGNATURE_SIZE = 64;
    static final int ZREPORT_SECRET_PAD_SIZE = 8;
    static final int ZREPORT_ENCRYPTED_SIZE = 48;
    static final int ZREPORT_SIZE = 159;


    public ZReportDecoder(
            byte[] data
    ) {
        super("ZREPORT", data);
    }

    @Override
    public ZReport decode() throws IllegalTerminalIDException {
        if (data.length != ZREPORT_SIZE) {
            throw new IllegalArgumentException("bad zreports data length");
        }
        ZReport info = new ZReport();
        // With offset 8, the header's open time lands at 8 + 40 = 48, the start of the plain part.
        // Its 87 bytes end at 95, where the signature begins.
        ZReportInfoHeaderDecoder decoder = new ZReportInfoHeaderDecoder(data, ZREPORT_SECRET_PAD_SIZE);
        info.setHeader(decoder.decode());
        dumpDescriptor.setHeader(decoder.getDumpDescriptor());
        dumpDescriptor.readHex("ZReportInfoEncrypted", 0, ZREPORT_ENCRYPTED_SIZE);
        // plain part of the header follows the encrypted block up to the signature
        dumpDescriptor.readHex("ZReportInfoHeader", ZREPORT_ENCRYPTED_SIZE, 47);
        dumpDescriptor.readHex("Signature", ZREPORT_SIZE - SIGNATURE_SIZE, SIGNATURE_SIZE);
        info.setFile(data);
        return info;
    }

}
