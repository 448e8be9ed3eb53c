/*
 * Encodes sender name (0x01), serial number (0x02) and version (0x03) as TLV elements, which
 * Request nests under tag 0x81; each string is skipped when null or whitespace-only and otherwise
 * written untrimmed.
 */
package uz.yt.ofd.codec.message5;

import java.io.OutputStream;

import uz.yt.ofd.codec.Utils;
import uz.yt.ofd.codec.tlv.TLV;
import uz.yt.ofd.codec.tlv.TLVEncodable;

public class SenderInfo extends TLVEncodable {
    private String name;
    private String SN;
    private String version;

    public SenderInfo() {

    }

    public SenderInfo(String name, String SN, String version) {
        this.name = name;
        this.SN = SN;
        this.version = version;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSN() {
        return this.SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void write(OutputStream w) throws Exception {
        if (name != null && !name.trim().isEmpty()) {
            // Bytes come from the platform default charset and limits apply to the byte count:
            // name up to 32 bytes, SN and version up to 64.
            byte[] buf = name.getBytes();
            if (buf.length > 32) {
                // The cut copy stays local, so the stored field keeps its full value, unlike
                // File's tag.
                buf = Utils.slice(buf, 0, 32);
            }
            w.write(TLV.encode((byte) 0x01, buf));
        }
        if (SN != null && !SN.trim().isEmpty()) {
            byte[] buf = SN.getBytes();
            if (buf.length > 64) {
                buf = Utils.slice(buf, 0, 64);
            }
            w.write(TLV.encode((byte) 0x02, buf));
        }
        if (version != null && !version.trim().isEmpty()) {
            byte[] buf = version.getBytes();
            if (buf.length > 64) {
                buf = Utils.slice(buf, 0, 64);
            }
            w.write(TLV.encode((byte) 0x03, buf));
        }
    }
}
