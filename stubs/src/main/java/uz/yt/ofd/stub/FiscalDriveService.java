package uz.yt.ofd.stub;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2ParseException;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import uz.yt.ofd.codec.BCDMath;
import uz.yt.ofd.codec.HexBin;
import uz.yt.ofd.codec.applet.decoder.TotalBlockDecoder;
import uz.yt.ofd.codec.applet.dto.TotalBlock;
import uz.yt.ofd.codec.receipt10.CommissionInfo;
import uz.yt.ofd.codec.receipt10.ExtraInfo;
import uz.yt.ofd.codec.receipt10.Location;
import uz.yt.ofd.codec.receipt10.Receipt;
import uz.yt.ofd.codec.receipt10.ReceiptCodec;
import uz.yt.ofd.codec.receipt10.ReceiptItem;
import uz.yt.ofd.codec.receipt10.RefundInfo;
import uz.yt.ofd.codec.validator.FiscalSignValidator;

/**
 * STAND-IN for the fiscal-drive service that POS-SIM drives over JSON-RPC. The real service
 * commands fiscal-memory devices and reports to the tax server; this one keeps every fiscal drive
 * in memory, encodes receipts with the codec and computes its answers from what it was sent.
 *
 * Settings: -Dstub.url (default http://localhost:3448/rpc/api; an https URL serves TLS with a
 * client certificate, from -Dstub.keystore / -Dstub.truststore and their -D...password), and
 * -Dstub.drives, FactoryID=TerminalID pairs separated by commas.
 */
public class FiscalDriveService {
    static final String APPLET_VERSION = "0A01";
    static final int RECEIPT_MAX_COUNT = 9999;
    static final int ZREPORT_MAX_COUNT = 9999;
    static final int MEMORY_SIZE = 999999;
    static final int RECORD_SIZE = 159;
    static final int FILE_UNSENT = 0;
    static final int FILE_SENT = 1;
    static final int FILE_ACKNOWLEDGED = 2;

    static class ServiceException extends Exception {
        ServiceException(String message) {
            super(message);
        }
    }

    static class RegisteredReceipt {
        String terminalID;
        long seq;
        Date time;
        String fiscalSign;
        long totalCash;
        long totalCard;
        long totalVAT;
        boolean sale;
    }

    static class ZReport {
        long number;
        Date openTime;
        Date closeTime;
        long firstReceiptSeq;
        long lastReceiptSeq;
        long[] sale = new long[4];
        long[] refund = new long[4];
        StoredFile file;
    }

    static class StoredFile {
        long recID;
        String table;
        int state;
        String factoryID;
        String terminalID;
        Long receiptSeq;
        String closeTime;
        Date createTime;
        Date updateTime;
    }

    static class Drive {
        String factoryID;
        String terminalID;
        long nextReceiptSeq = 1;
        Date firstReceiptTime;
        List<RegisteredReceipt> receipts = new ArrayList<>();
        List<ZReport> zreports = new ArrayList<>();
        // sale cash, card, VAT, then refund cash, card, VAT
        long[] accumulators = new long[6];

        ZReport openZReport() {
            if (zreports.isEmpty() || zreports.get(zreports.size() - 1).closeTime != null) {
                return null;
            }
            return zreports.get(zreports.size() - 1);
        }
    }

    private final Map<String, Drive> drives = new LinkedHashMap<>();
    private final List<StoredFile> files = new ArrayList<>();
    private long nextRecID = 1;

    public FiscalDriveService(String drivesSetting) {
        for (String pair : drivesSetting.split(",")) {
            String[] kv = pair.trim().split("=");
            Drive drive = new Drive();
            drive.factoryID = kv[0].trim();
            drive.terminalID = kv[1].trim();
            drives.put(drive.factoryID, drive);
        }
    }

    public static void main(String[] args) throws Exception {
        FiscalDriveService service = new FiscalDriveService(System.getProperty("stub.drives", "FD0001=UZ191211502424,FD0002=UZ191211502425"));
        HttpServer server = service.start(new URL(System.getProperty("stub.url", "http://localhost:3448/rpc/api")));
        System.out.println("fiscal-drive stand-in listening on " + server.getAddress() + ", drives " + service.drives.keySet());
    }

    /**
     * Serves the JSON-RPC endpoint at the URL's host, port (0 takes a free one) and path.
     */
    public HttpServer start(URL url) throws Exception {
        InetSocketAddress address = new InetSocketAddress(url.getHost(), url.getPort());
        HttpServer server;
        if ("https".equals(url.getProtocol())) {
            final SSLContext sslContext = serverSSLContext();
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
                @Override
                public void configure(HttpsParameters params) {
                    SSLParameters sslParameters = sslContext.getDefaultSSLParameters();
                    sslParameters.setNeedClientAuth(true);
                    params.setSSLParameters(sslParameters);
                }
            });
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext(url.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                JSONRPC2Response response;
                try {
                    response = call(JSONRPC2Request.parse(new String(body, StandardCharsets.UTF_8)));
                } catch (JSONRPC2ParseException ex) {
                    response = new JSONRPC2Response(JSONRPC2Error.PARSE_ERROR, null);
                }
                byte[] answer = response.toJSONString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
        return server;
    }

    private static KeyStore load(String path, char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        return store;
    }

    private static SSLContext serverSSLContext() throws Exception {
        char[] keyPassword = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(System.getProperty("stub.keystore", "stub-server.p12"), keyPassword), keyPassword);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load(System.getProperty("stub.truststore", "stub-trust.p12"),
                System.getProperty("stub.truststore.password", "changeit").toCharArray()));
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return sslContext;
    }

    synchronized JSONRPC2Response call(JSONRPC2Request request) {
        Map<String, Object> params = request.getNamedParams();
        if (params == null) {
            params = new JSONObject();
        }
        try {
            if (!request.getMethod().startsWith("Api.")) {
                return new JSONRPC2Response(JSONRPC2Error.METHOD_NOT_FOUND, request.getID());
            }
            JSONObject result = dispatch(request.getMethod().substring(4), params);
            if (result == null) {
                return new JSONRPC2Response(JSONRPC2Error.METHOD_NOT_FOUND, request.getID());
            }
            return new JSONRPC2Response(result, request.getID());
        } catch (ServiceException | IllegalArgumentException | IOException ex) {
            return new JSONRPC2Response(new JSONRPC2Error(-32000, ex.getMessage()), request.getID());
        } catch (ClassCastException | NullPointerException ex) {
            return new JSONRPC2Response(new JSONRPC2Error(-32602, "Invalid params: " + ex), request.getID());
        }
    }

    private JSONObject dispatch(String method, Map<String, Object> params) throws ServiceException, IOException {
        JSONObject result = new JSONObject();
        switch (method) {
            case "Ping":
                result.put("Message", params.get("Message"));
                return result;
            case "ListFiscalDrives":
                result.put("FactoryID", new JSONArray());
                ((JSONArray) result.get("FactoryID")).addAll(drives.keySet());
                return result;
            case "Status":
                return status();
            case "OpenZReport":
                return openZReport(drive(params), time(params.get("Time")));
            case "CloseZReport":
                return closeZReport(drive(params), time(params.get("Time")));
            case "SendSaleReceipt":
                return sendReceipt(drive(params), params, ReceiptCodec.ReceiptType.SaleRefund, true);
            case "SendRefundReceipt":
                return sendReceipt(drive(params), params, ReceiptCodec.ReceiptType.SaleRefund, false);
            case "SendAdvanceReceipt":
                return sendReceipt(drive(params), params, ReceiptCodec.ReceiptType.Advance, true);
            case "SendCreditReceipt":
                return sendReceipt(drive(params), params, ReceiptCodec.ReceiptType.Credit, true);
            case "GetLastRegisteredReceipt":
                return lastRegisteredReceipt(drive(params));
            case "GetReceiptCount":
                result.put("Count", (long) drive(params).receipts.size());
                return result;
            case "GetReceiptInfo":
                return receiptInfo(drive(params), number(params));
            case "RescanReceipts":
                return rescanReceipts(drive(params));
            case "GetInfo":
                return info(drive(params));
            case "GetFiscalMemoryInfo":
                return fiscalMemoryInfo(drive(params));
            case "GetZReportCount":
                result.put("Count", (long) drive(params).zreports.size());
                return result;
            case "GetZReportInfo":
                return zreportInfo(drive(params), number(params));
            case "GetZReportInfoByNumber":
                return zreportInfo(drive(params), number(params) - 1);
            case "GetZReportsStats":
                return zreportsStats(drive(params));
            case "SendZReport":
                return sendZReport(drive(params), number(params));
            case "SendZReportByNumber":
                return sendZReport(drive(params), number(params) - 1);
            case "SendReceipt":
                return send(drive(params), "receipt");
            case "ResendUnsent":
                return send(drive(params), null);
            case "GetUnsentCount":
                result.put("Count", countFiles(FILE_UNSENT));
                return result;
            case "Ack":
                return ack();
            case "GetAckCount":
                result.put("Count", countFiles(FILE_SENT));
                return result;
            case "ListFiles":
                return listFiles(tableName(params));
            case "SetFileState":
                return setFileState(tableName(params), params.get("RecID"));
            case "CleanDB":
                return cleanDB();
            default:
                return null;
        }
    }

    private Drive drive(Map<String, Object> params) throws ServiceException {
        Object factoryID = params.get("FactoryID");
        if (factoryID == null || factoryID.toString().isEmpty()) {
            throw new ServiceException("FactoryID is empty");
        }
        Drive drive = drives.get(factoryID.toString());
        if (drive == null) {
            throw new ServiceException("unknown FactoryID " + factoryID);
        }
        return drive;
    }

    private static int number(Map<String, Object> params) throws ServiceException {
        if (!(params.get("Number") instanceof Number)) {
            throw new ServiceException("Number is not a number: " + params.get("Number"));
        }
        return ((Number) params.get("Number")).intValue();
    }

    private static <T> T at(List<T> list, int index, String what) throws ServiceException {
        if (index < 0 || index >= list.size()) {
            throw new ServiceException(String.format("no %s with Number %d", what, index));
        }
        return list.get(index);
    }

    private static Date time(Object text) throws ServiceException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        try {
            Date time = format.parse(String.valueOf(text));
            if (format.format(time).equals(text)) {
                return time;
            }
        } catch (ParseException ex) {
            // reported below
        }
        throw new ServiceException("bad time " + text + ", expected yyyy-MM-dd HH:mm:ss");
    }

    private static String format(Date time) {
        return time == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }

    private static long num(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value == null ? 0 : ((Number) value).longValue();
    }

    private static String str(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    private JSONObject status() {
        JSONObject result = new JSONObject();
        JSONArray list = new JSONArray();
        for (Drive drive : drives.values()) {
            JSONObject o = new JSONObject();
            o.put("FactoryID", drive.factoryID);
            o.put("TerminalID", drive.terminalID);
            o.put("ReceiptCount", (long) drive.receipts.size());
            o.put("ZReportCount", (long) drive.zreports.size());
            o.put("ZReportOpen", drive.openZReport() != null);
            list.add(o);
        }
        result.put("Drives", list);
        result.put("UnsentCount", countFiles(FILE_UNSENT));
        result.put("AckCount", countFiles(FILE_SENT));
        return result;
    }

    private JSONObject openZReport(Drive drive, Date time) throws ServiceException {
        if (drive.openZReport() != null) {
            throw new ServiceException("Z report is already open");
        }
        ZReport report = new ZReport();
        report.number = drive.zreports.size() + 1;
        report.openTime = time;
        drive.zreports.add(report);
        JSONObject result = new JSONObject();
        result.put("Number", report.number);
        return result;
    }

    private JSONObject closeZReport(Drive drive, Date time) throws ServiceException {
        ZReport report = drive.openZReport();
        if (report == null) {
            throw new ServiceException("no open Z report");
        }
        report.closeTime = time;
        report.file = addFile("zreport", drive);
        report.file.closeTime = format(time);
        JSONObject result = new JSONObject();
        result.put("Number", report.number);
        return result;
    }

    private StoredFile addFile(String table, Drive drive) {
        StoredFile file = new StoredFile();
        file.recID = nextRecID++;
        file.table = table;
        file.state = FILE_UNSENT;
        file.factoryID = drive.factoryID;
        file.terminalID = drive.terminalID;
        file.createTime = new Date();
        file.updateTime = file.createTime;
        files.add(file);
        return file;
    }

    private RegisteredReceipt findRegistered(String terminalID, long seq) {
        for (Drive drive : drives.values()) {
            for (RegisteredReceipt receipt : drive.receipts) {
                if (receipt.terminalID.equals(terminalID) && receipt.seq == seq) {
                    return receipt;
                }
            }
        }
        return null;
    }

    static Receipt toReceipt(Map<?, ?> json) throws ServiceException {
        List<ReceiptItem> items = new ArrayList<>();
        for (Object o : (List<?>) json.get("Items")) {
            Map<?, ?> it = (Map<?, ?>) o;
            Map<?, ?> ci = (Map<?, ?>) it.get("CommissionInfo");
            items.add(new ReceiptItem(str(it, "Name"), str(it, "Barcode"), str(it, "Label"), str(it, "SPIC"), num(it, "Units"),
                    str(it, "PackageCode"), it.get("OwnerType") == null ? null : (byte) num(it, "OwnerType"),
                    num(it, "Price"), (short) num(it, "VATPercent"), num(it, "VAT"), num(it, "Amount"),
                    num(it, "Discount"), num(it, "Other"),
                    ci == null ? null : new CommissionInfo(str(ci, "TIN"), str(ci, "PINFL"))));
        }
        Map<?, ?> loc = (Map<?, ?>) json.get("Location");
        Receipt receipt = new Receipt(items, num(json, "ReceivedCash"), num(json, "ReceivedCard"), time(json.get("Time")),
                loc == null ? null : new Location(((Number) loc.get("Latitude")).doubleValue(), ((Number) loc.get("Longitude")).doubleValue()));
        Map<?, ?> ri = (Map<?, ?>) json.get("RefundInfo");
        if (ri != null) {
            receipt.setRefundInfo(new RefundInfo(str(ri, "TerminalID"), str(ri, "ReceiptSeq"), str(ri, "DateTime"), str(ri, "FiscalSign")));
        }
        Map<?, ?> ei = (Map<?, ?>) json.get("ExtraInfo");
        if (ei != null) {
            receipt.setExtraInfo(new ExtraInfo(str(ei, "TIN"), str(ei, "PINFL"), str(ei, "CarNumber"), str(ei, "PhoneNumber"),
                    str(ei, "QRPaymentID"), (short) num(ei, "QRPaymentProvider"), num(ei, "CashedOutFromCard"), str(ei, "PPTID"),
                    (byte) num(ei, "CardType"), str(ei, "CardNumber"), str(ei, "Other")));
        }
        return receipt;
    }

    private JSONObject sendReceipt(Drive drive, Map<String, Object> params, ReceiptCodec.ReceiptType type, boolean sale)
            throws ServiceException, IOException {
        ZReport report = drive.openZReport();
        if (report == null) {
            throw new ServiceException("no open Z report");
        }
        Map<?, ?> json = (Map<?, ?>) params.get("Receipt");
        Receipt receipt = toReceipt(json);
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        ByteArrayOutputStream totalBlock = new ByteArrayOutputStream();
        ByteArrayOutputStream hash = new ByteArrayOutputStream();
        ReceiptCodec.encode(receipt, type, sale, encoded, totalBlock, hash, new FiscalSignValidator() {
            @Override
            public boolean check(String terminalID, byte[] receiptSeq, byte[] dateTime, byte[] fiscalSign) {
                RegisteredReceipt registered = findRegistered(terminalID, BCDMath.toLong(receiptSeq, (short) 0, (short) 8));
                return registered != null && Arrays.equals(BCDMath.dateToBCD(registered.time), dateTime)
                        && registered.fiscalSign.equals(HexBin.encode(fiscalSign));
            }
        });
        TotalBlock total;
        try {
            total = new TotalBlockDecoder(totalBlock.toByteArray()).decode();
        } catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }

        RegisteredReceipt registered = new RegisteredReceipt();
        registered.terminalID = drive.terminalID;
        registered.seq = drive.nextReceiptSeq++;
        registered.time = receipt.getTime();
        registered.fiscalSign = HexBin.encode(Arrays.copyOf(hash.toByteArray(), 6));
        registered.totalCash = total.getReceivedCash();
        registered.totalCard = total.getReceivedCard();
        registered.totalVAT = json.get("OverwriteTotalVAT") != null ? num(json, "OverwriteTotalVAT") : total.getTotalVAT();
        registered.sale = sale;
        drive.receipts.add(registered);
        if (drive.firstReceiptTime == null) {
            drive.firstReceiptTime = registered.time;
        }

        long[] totals = sale ? report.sale : report.refund;
        totals[0]++;
        totals[1] += registered.totalCash;
        totals[2] += registered.totalCard;
        totals[3] += registered.totalVAT;
        int k = sale ? 0 : 3;
        drive.accumulators[k] += registered.totalCash;
        drive.accumulators[k + 1] += registered.totalCard;
        drive.accumulators[k + 2] += registered.totalVAT;
        if (report.firstReceiptSeq == 0) {
            report.firstReceiptSeq = registered.seq;
        }
        report.lastReceiptSeq = registered.seq;
        addFile("receipt", drive).receiptSeq = registered.seq;
        return registeredResult(registered);
    }

    /**
     * A registered receipt's reference, DateTime in the form the refund dialog asks for.
     */
    private static JSONObject registeredResult(RegisteredReceipt receipt) {
        JSONObject result = new JSONObject();
        result.put("TerminalID", receipt.terminalID);
        result.put("ReceiptSeq", receipt.seq);
        result.put("DateTime", new SimpleDateFormat("yyyyMMddHHmmss").format(receipt.time));
        result.put("FiscalSign", receipt.fiscalSign);
        return result;
    }

    private JSONObject lastRegisteredReceipt(Drive drive) throws ServiceException {
        JSONObject result = registeredResult(at(drive.receipts, drive.receipts.size() - 1, "registered receipt"));
        result.put("AppletVersion", APPLET_VERSION);
        return result;
    }

    private JSONObject receiptInfo(Drive drive, int number) throws ServiceException {
        RegisteredReceipt receipt = at(drive.receipts, number, "receipt");
        JSONObject result = new JSONObject();
        result.put("TerminalID", receipt.terminalID);
        result.put("Number", (long) number);
        result.put("Count", (long) drive.receipts.size());
        result.put("ReceiptSeq", receipt.seq);
        result.put("TransactionTime", format(receipt.time));
        result.put("TotalVAT", receipt.totalVAT);
        result.put("TotalCard", receipt.totalCard);
        result.put("TotalCash", receipt.totalCash);
        result.put("Sale", receipt.sale);
        result.put("AppletVersion", APPLET_VERSION);
        return result;
    }

    private JSONObject rescanReceipts(Drive drive) {
        drive.firstReceiptTime = null;
        for (RegisteredReceipt receipt : drive.receipts) {
            if (drive.firstReceiptTime == null || receipt.time.before(drive.firstReceiptTime)) {
                drive.firstReceiptTime = receipt.time;
            }
        }
        JSONObject result = new JSONObject();
        result.put("FirstReceiptTime", format(drive.firstReceiptTime));
        return result;
    }

    private JSONObject memoryHead(Drive drive) {
        JSONObject result = new JSONObject();
        result.put("TerminalID", drive.terminalID);
        result.put("AppletVersion", APPLET_VERSION);
        result.put("CurrentTime", format(new Date()));
        result.put("CurrentReceiptSeq", drive.nextReceiptSeq - 1);
        result.put("FirstReceiptTime", format(drive.firstReceiptTime));
        return result;
    }

    private JSONObject info(Drive drive) {
        JSONObject result = memoryHead(drive);
        result.put("ReceiptCount", (long) drive.receipts.size());
        result.put("ReceiptMaxCount", (long) RECEIPT_MAX_COUNT);
        result.put("ZReportCount", (long) drive.zreports.size());
        result.put("ZReportMaxCount", (long) ZREPORT_MAX_COUNT);
        result.put("AvailablePersistentMemory", (long) (MEMORY_SIZE - RECORD_SIZE * (drive.receipts.size() + drive.zreports.size())));
        result.put("AvailableResetMemory", (long) MEMORY_SIZE);
        result.put("AvailableDeselectMemory", (long) MEMORY_SIZE);
        return result;
    }

    private JSONObject fiscalMemoryInfo(Drive drive) {
        JSONObject result = memoryHead(drive);
        String[] names = new String[]{"AccumulatedSaleCash", "AccumulatedSaleCard", "AccumulatedSaleVAT",
            "AccumulatedRefundCash", "AccumulatedRefundCard", "AccumulatedRefundVAT"};
        for (int k = 0; k < names.length; k++) {
            result.put(names[k], drive.accumulators[k]);
        }
        return result;
    }

    private JSONObject zreportInfo(Drive drive, int index) throws ServiceException {
        ZReport report = at(drive.zreports, index, "Z report");
        JSONObject result = new JSONObject();
        result.put("TerminalID", drive.terminalID);
        result.put("Number", report.number);
        result.put("Count", (long) drive.zreports.size());
        result.put("OpenTime", format(report.openTime));
        result.put("CloseTime", format(report.closeTime));
        result.put("FirstReceiptSeq", report.firstReceiptSeq);
        result.put("LastReceiptSeq", report.lastReceiptSeq);
        String[] names = new String[]{"Count", "Cash", "Card", "VAT"};
        for (int k = 0; k < names.length; k++) {
            result.put("TotalSale" + names[k], report.sale[k]);
            result.put("TotalRefund" + names[k], report.refund[k]);
        }
        result.put("AppletVersion", APPLET_VERSION);
        return result;
    }

    private JSONObject zreportsStats(Drive drive) {
        long closed = 0;
        List<Long> unAcked = new ArrayList<>();
        for (ZReport report : drive.zreports) {
            if (report.file != null) {
                closed++;
                if (report.file.state != FILE_ACKNOWLEDGED) {
                    unAcked.add(report.number);
                }
            }
        }
        JSONObject result = new JSONObject();
        result.put("TotalClosedZReportsCount", closed);
        result.put("TotalClosedUnAckZReportsCount", (long) unAcked.size());
        JSONArray last = new JSONArray();
        last.addAll(unAcked.subList(Math.max(0, unAcked.size() - 16), unAcked.size()));
        result.put("LastUnAckZReportsNumbers", last);
        return result;
    }

    private static void markSent(StoredFile file) {
        file.state = FILE_SENT;
        file.updateTime = new Date();
    }

    private JSONObject sendZReport(Drive drive, int index) throws ServiceException {
        ZReport report = at(drive.zreports, index, "Z report");
        if (report.file == null) {
            throw new ServiceException("Z report " + report.number + " is not closed");
        }
        markSent(report.file);
        JSONObject result = new JSONObject();
        result.put("Number", report.number);
        return result;
    }

    private JSONObject send(Drive drive, String table) {
        long count = 0;
        for (StoredFile file : files) {
            if (file.factoryID.equals(drive.factoryID) && file.state == FILE_UNSENT && (table == null || table.equals(file.table))) {
                markSent(file);
                count++;
            }
        }
        JSONObject result = new JSONObject();
        result.put("Count", count);
        return result;
    }

    private long countFiles(int state) {
        long count = 0;
        for (StoredFile file : files) {
            if (file.state == state) {
                count++;
            }
        }
        return count;
    }

    private JSONObject ack() {
        long count = 0;
        for (StoredFile file : files) {
            if (file.state == FILE_SENT) {
                file.state = FILE_ACKNOWLEDGED;
                file.updateTime = new Date();
                count++;
            }
        }
        JSONObject result = new JSONObject();
        result.put("SuccessCount", count);
        result.put("ErrorCount", 0L);
        result.put("Errors", new JSONArray());
        return result;
    }

    private static String tableName(Map<String, Object> params) throws ServiceException {
        Object table = params.get("TableName");
        if (!"receipt".equals(table) && !"zreport".equals(table)) {
            throw new ServiceException("unknown TableName " + table);
        }
        return table.toString();
    }

    private JSONObject listFiles(String table) {
        JSONArray list = new JSONArray();
        for (StoredFile file : files) {
            if (file.table.equals(table)) {
                JSONObject o = new JSONObject();
                o.put("RecID", file.recID);
                o.put("State", (long) file.state);
                o.put("FactoryID", file.factoryID);
                o.put("TerminalID", file.terminalID);
                if (file.receiptSeq != null) {
                    o.put("ReceiptSeq", file.receiptSeq);
                } else {
                    o.put("CloseTime", file.closeTime);
                }
                o.put("CreateTime", format(file.createTime));
                o.put("UpdateTime", format(file.updateTime));
                list.add(o);
            }
        }
        JSONObject result = new JSONObject();
        result.put("Files", list);
        return result;
    }

    private JSONObject setFileState(String table, Object recID) throws ServiceException {
        for (StoredFile file : files) {
            if (file.table.equals(table) && String.valueOf(file.recID).equals(String.valueOf(recID))) {
                file.state = FILE_UNSENT;
                file.updateTime = new Date();
                JSONObject result = new JSONObject();
                result.put("RecID", file.recID);
                result.put("State", (long) file.state);
                return result;
            }
        }
        throw new ServiceException("no " + table + " file with RecID " + recID);
    }

    private JSONObject cleanDB() {
        long count = 0;
        for (Iterator<StoredFile> it = files.iterator(); it.hasNext();) {
            if (it.next().state == FILE_ACKNOWLEDGED) {
                it.remove();
                count++;
            }
        }
        JSONObject result = new JSONObject();
        result.put("Count", count);
        return result;
    }
}
