/*
 * Decodes a 26-byte total block: three 6-byte BCD amounts for received cash, received card and
 * total VAT, followed by an 8-byte time.
 */
package uz.yt.ofd.codec.applet.decoder;

import uz.yt.ofd.codec.applet.dto.TotalBlock;
import uz.yt.ofd.codec.decoder.AbstractDecoder;

public class TotalBlockDecoder extends AbstractDecoder<TotalBlock> {

    private static final short BCD8_MAX_SIZE = 6;
    private static final int BCD8_TIME_SIZE = 8;
    /**
     * 3 × 6 + 8 = 26. The amounts sit at 0, 6 and 12, and the time starts at 18.
     */
    private static final int TOTAL_BLOCK_SIZE = 3 * BCD8_MAX_SIZE + BCD8_TIME_SIZE;

    public TotalBlockDecoder(
            byte[] data
    ) {
        super("TOTAL_BLOCK", data);
    }

    @Override
    public TotalBlock decode() throws IllegalArgumentException, Exception {
        // The length must match exactly; any other length throws IllegalArgumentException before
        // any read.
        if (data.length != TOTAL_BLOCK_SIZE) {
            throw new IllegalArgumentException("bad total block data length");
        }
        TotalBlock info = new TotalBlock();
        info.setReceivedCash(dumpDescriptor.readBCD("ReceivedCash", 0, BCD8_MAX_SIZE));
        info.setReceivedCard(dumpDescriptor.readBCD("ReceivedCard", BCD8_MAX_SIZE, BCD8_MAX_SIZE));
        info.setTotalVAT(dumpDescriptor.readBCD("TotalVAT", BCD8_MAX_SIZE * 2, BCD8_MAX_SIZE));
        info.setTime(dumpDescriptor.readDate("Time", BCD8_MAX_SIZE * 3));
        return info;
    }

}
