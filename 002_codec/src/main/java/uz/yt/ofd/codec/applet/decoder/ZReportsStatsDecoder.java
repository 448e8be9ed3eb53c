/*
 * Decodes a 36-byte Z-report statistics block of 18 shorts. They are the total closed, the total
 * unacknowledged, then the 16 last unacknowledged Z-report numbers.
 */
package uz.yt.ofd.codec.applet.decoder;

import uz.yt.ofd.codec.applet.dto.ZReportsStats;
import uz.yt.ofd.codec.decoder.AbstractDecoder;

public class ZReportsStatsDecoder extends AbstractDecoder<ZReportsStats> {

    public ZReportsStatsDecoder(
            byte[] data
    ) {
        super("ZREPORTS_STATS", data);
    }

    @Override
    public ZReportsStats decode() {
        if (data.length != 36) {
            throw new IllegalArgumentException("bad zreports stats data length");
        }
        ZReportsStats stats = new ZReportsStats();
        stats.setTotalClosedZReports(dumpDescriptor.readShort("TotalClosedZReports", 0));
        stats.setTotalUnAckedZReports(dumpDescriptor.readShort("TotalUnAckedZReports", 2));
        short[] lastUnAckNumbers = new short[16];
        // Entry k is at 4 + 2k, so the 16th entry (k = 15) takes bytes 34 and 35, the end of the
        // block. The labels count from 1.
        for (int k = 0; k < 16; k++) {
            lastUnAckNumbers[k] = dumpDescriptor.readShort(String.format("LastUnAckZReportsNumbers %d", k + 1), 4 + 2 * k);
        }
        stats.setLastUnAckZReportsNumbers(lastUnAckNumbers);
        return stats;
    }

}
