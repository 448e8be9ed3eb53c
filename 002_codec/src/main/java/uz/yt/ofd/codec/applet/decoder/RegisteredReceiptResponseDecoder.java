/*
 * Splits a 229-byte registered receipt response into the 191-byte receipt info, a 32-byte key and
 * a 6-byte fiscal sign. It also reads the transaction time, receipt sequence and terminal ID from
 * positions inside the receipt info bytes.
 */
package uz.yt.ofd.codec.applet.decoder;

import uz.yt.ofd.codec.applet.dto.RegisteredReceiptResponse;
import uz.yt.ofd.codec.decoder.AbstractDecoder;

public class RegisteredReceiptResponseDecoder extends AbstractDecoder<RegisteredReceiptResponse> {

    static final int RECEIPT_OFS = 0;
    static final int TIME_OFS = 64;
    static final int RECEIPT_SEQ_OFS = 72;
    static final int TERMINAL_ID_OFS = 87;
    static final int KEY_OFS = 191;
    static final int FISCAL_SIGN_OFS = 223;
    static final int RECEIPT_SIZE = 191;

    static final int KEY_SIZE = 32;
    static final int FISCAL_SIGN_SIZE = 6;

    /**
     * 191 + 32 + 6 = 229. The key starts right after the receipt info at 191, and the fiscal sign
     * starts at 191 + 32 = 223.
     */
    public static final int REGISTERED_RECEIPT_SIZE = RECEIPT_SIZE + KEY_SIZE + FISCAL_SIGN_SIZE; // 229

    public RegisteredReceiptResponseDecoder(
            byte[] data
    ) {
        super("REGISTERED_RECEIPT_RESPONSE", data);
    }

    @Override
    public RegisteredReceiptResponse decode() throws IllegalArgumentException, Exception {
        if (data.length != REGISTERED_RECEIPT_SIZE) {
            throw new IllegalArgumentException("bad registered receipt response data length");
        }
        RegisteredReceiptResponse info = new RegisteredReceiptResponse();
        info.setReceiptInfo(dumpDescriptor.readBytes("ReceiptInfo", RECEIPT_OFS, RECEIPT_SIZE));
        // Time at 64, sequence at 72 and terminal ID at 87 all lie within the first 191 bytes. So
        // they overlap the receipt info copied out above rather than a separate area.
        info.setTransactionTime(dumpDescriptor.readDate("TransactionTime", TIME_OFS));
        info.setReceiptSeq(dumpDescriptor.readBCD("ReceiptSeq", RECEIPT_SEQ_OFS, 8));
        info.setTerminalID(dumpDescriptor.readTerminalID("TerminalID", TERMINAL_ID_OFS));
        info.setKey(dumpDescriptor.readBytes("Key", KEY_OFS, KEY_SIZE));
        info.setFiscalSign(dumpDescriptor.readHex("FiscalSign", FISCAL_SIGN_OFS, FISCAL_SIGN_SIZE));
        return info;
    }

}
