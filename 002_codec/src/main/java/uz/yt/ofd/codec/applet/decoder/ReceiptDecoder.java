/*
 * Decodes a 159-byte receipt made of a 64-byte encrypted block, a 31-byte plain header and a
 * 64-byte signature. ReceiptInfoHeaderDecoder parses the header fields and its dump descriptor is
 * attached to this one. The raw array is kept whole as the file.
 */
package uz.yt.ofd.codec.applet.decoder;

import uz.yt.ofd.codec.applet.dto.Receipt;
import uz.yt.ofd.codec.decoder.AbstractDecoder;

public class ReceiptDecoder extends AbstractDecoder<Receipt> {

    static final int SIGNATURE_SIZE = 64;
    static final int HASH_SIZE = 32;
    static final int RECEIPT_SECRET_PAD_SIZE = 13;
    static final int RECEIPT_ENCRYPTED_SIZE = 64;
    static final int RECEIPT_SIZE = 159;


    public ReceiptDecoder(
            byte[] data
    ) {
        super("RECEIPT", data);
    }

    @Override
    public Receipt decode() throws IllegalArgumentException, Exception {
        if (data.length != RECEIPT_SIZE) {
            throw new IllegalArgumentException("bad receipt data length");
        }
        Receipt info = new Receipt();
        // With offset 13 + 32 = 45, the header's time field lands at 45 + 19 = 64, the start of
        // the plain part. Its 50 bytes end at 95, where the signature begins.
        ReceiptInfoHeaderDecoder decoder = new ReceiptInfoHeaderDecoder(data, RECEIPT_SECRET_PAD_SIZE + HASH_SIZE);
        info.setHeader(decoder.decode());
        dumpDescriptor.setHeader(decoder.getDumpDescriptor());
        dumpDescriptor.readHex("ReceiptInfoEncrypted", 0, RECEIPT_ENCRYPTED_SIZE);
        // plain part of the header follows the encrypted block up to the signature
        dumpDescriptor.readHex("ReceiptInfoHeader", RECEIPT_ENCRYPTED_SIZE, 31);
        dumpDescriptor.readHex("Signature", RECEIPT_SIZE - SIGNATURE_SIZE, SIGNATURE_SIZE);
        info.setFile(data);
        return info;
    }

}
