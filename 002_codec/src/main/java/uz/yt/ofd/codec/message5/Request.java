/*
 * Builds the request message as TLV elements: terminal ID (0x01), local time (0x02), a nested
 * sender info element (0x81) and one nested 0x8f element per file, each field skipped when null or
 * blank. TAG_DESCRIPTIONS holds readable labels for the tag paths of these elements.
 */
package uz.yt.ofd.codec.message5;

import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import uz.yt.ofd.codec.BCDMath;
import uz.yt.ofd.codec.TerminalIDCodec;
import uz.yt.ofd.codec.tlv.TLV;
import uz.yt.ofd.codec.tlv.TLVEncodable;

public class Request extends TLVEncodable {

    /**
     * Keys are dot-joined hex tags from outermost to innermost; the 81 and 8f levels match the
     * nested tags written by write, and the inner tags match those of SenderInfo and File. The
     * leading 8a level is not written by this class.
     */
    public static final Map<String, String> TAG_DESCRIPTIONS = new HashMap<>();

    static {
        TAG_DESCRIPTIONS.put("8a.01", "Request.TerminalID");
        TAG_DESCRIPTIONS.put("8a.02", "Request.LocalTime");
        TAG_DESCRIPTIONS.put("8a.81.01", "Request.SenderInfo.Name");
        TAG_DESCRIPTIONS.put("8a.81.02", "Request.SenderInfo.SN");
        TAG_DESCRIPTIONS.put("8a.81.03", "Request.SenderInfo.Version");
        TAG_DESCRIPTIONS.put("8a.8f.01", "Request.File.Type");
        TAG_DESCRIPTIONS.put("8a.8f.02", "Request.File.Version");
        TAG_DESCRIPTIONS.put("8a.8f.03", "Request.File.Header");
        TAG_DESCRIPTIONS.put("8a.8f.04", "Request.File.Body");
        TAG_DESCRIPTIONS.put("8a.8f.0e", "Request.File.CryptoParamSet");
        TAG_DESCRIPTIONS.put("8a.8f.0f", "Request.File.Tag");
    }
    
    private String terminalID;
    private Date localTime;
    private SenderInfo senderInfo;
    private File[] files;

    public Request() {

    }

    public Request(String terminalID, Date localTime, SenderInfo senderInfo, File[] files) {
        this.terminalID = terminalID;
        this.localTime = localTime;
        this.senderInfo = senderInfo;
        this.files = files;
    }

    public String getTerminalID() {
        return this.terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public Date getLocalTime() {
        return this.localTime;
    }

    public void setLocalTime(Date localTime) {
        this.localTime = localTime;
    }

    public SenderInfo getSenderInfo() {
        return this.senderInfo;
    }

    public void setSenderInfo(SenderInfo senderInfo) {
        this.senderInfo = senderInfo;
    }

    public File[] getFiles() {
        return this.files;
    }

    public void setFiles(File[] files) {
        this.files = files;
    }

    public void write(OutputStream w) throws Exception {
        if (terminalID != null && !terminalID.trim().isEmpty()) {
            // The ID is converted by TerminalIDCodec before being wrapped, and whitespace-only IDs
            // are skipped.
            w.write(TLV.encode((byte) 0x01, TerminalIDCodec.encode(terminalID)));
        }
        if (localTime != null) {
            // The date is stored in the form produced by BCDMath.dateToBCD.
            w.write(TLV.encode((byte) 0x02, BCDMath.dateToBCD(localTime)));
        }
        if (senderInfo != null) {
            w.write(TLV.encode((byte) 0x81, senderInfo.encode()));
        }
        if (files != null) {
            // Files are written in array order, one element each; a null entry in the array throws
            // NullPointerException on f.encode().
            for (File f : files) {
                w.write(TLV.encode((byte) 0x8f, f.encode()));
            }
        }
    }
}
