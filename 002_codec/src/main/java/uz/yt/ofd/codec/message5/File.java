/*
 * Encodes one file entry as TLV elements written to a stream: type (0x01) and version (0x02)
 * always, then header (0x03), body (0x04), crypto parameter set (0x0e) and tag (0x0f) only when
 * present. Request wraps each File's encoded bytes in its own 0x8f element.
 */
package uz.yt.ofd.codec.message5;

import java.io.OutputStream;

import uz.yt.ofd.codec.Utils;
import uz.yt.ofd.codec.tlv.TLV;
import uz.yt.ofd.codec.tlv.TLVEncodable;

public class File extends TLVEncodable {
    private byte type;
    private byte version;
    private byte[] header;
    private byte[] body;
    private byte cryptoParamSet;
    private byte[] tag;

    public File() {

    }

    public File(byte type, byte version, byte[] header, byte[] body, byte cryptoParamSet, byte[] tag) {
        this.type = type;
        this.version = version;
        this.header = header;
        this.body = body;
        this.cryptoParamSet = cryptoParamSet;
        this.tag = tag;
    }

    public byte getType() {
        return this.type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getVersion() {
        return this.version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte[] getHeader() {
        return this.header;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public byte[] getBody() {
        return this.body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte getCryptoParamSet() {
        return this.cryptoParamSet;
    }

    public void setCryptoParamSet(byte cryptoParamSet) {
        this.cryptoParamSet = cryptoParamSet;
    }

    public byte[] getTag() {
        return this.tag;
    }

    public void setTag(byte[] tag) {
        this.tag = tag;
    }

    public void write(OutputStream w) throws Exception {
        // Type and version are written even when zero, so every encoded file starts with these two
        // one-byte elements.
        w.write(TLV.encode((byte) 0x01, new byte[] {type}));
        w.write(TLV.encode((byte) 0x02, new byte[] {version}));
        
        if (header != null && header.length > 0) {
            w.write(TLV.encode((byte) 0x03, header));
        }
        if (body != null && body.length > 0) {
            w.write(TLV.encode((byte) 0x04, body));
        }

        // A zero parameter set is treated as absent and produces no element.
        if (cryptoParamSet != 0) {
            w.write(TLV.encode((byte) 0x0e, new byte[] {cryptoParamSet}));
        }

        if (tag != null && tag.length > 0) {
            // Tags longer than 32 bytes are shortened with Utils.slice(0, 32) and the result is
            // stored back in the field, so getTag afterwards returns the shortened array; for
            // example, a 40-byte tag is written and kept as 32 bytes.
            if (tag.length > 32) {
                tag = Utils.slice(tag, 0, 32);
            }
            w.write(TLV.encode((byte) 0x0f, tag));
        }
    }
}
