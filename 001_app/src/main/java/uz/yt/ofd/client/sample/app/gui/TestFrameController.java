/*
 * Swing controller that turns button clicks in a test window into JSON-RPC calls named
 * "Api.<method>", writes each request, response and chosen result fields into the window's log,
 * and can build random receipts to send. Every listener follows one path: it builds a parameter
 * map, usually with the factory id from the combo box, passes it to call(), and prints fields of
 * the returned object only when call() did not return null. Receipts travel in two steps: the
 * generate listener puts a random Receipt into the receipt table inside a ReceiptTableModel, and
 * the send listener later reads that same Receipt back from the table model, converts it to JSON,
 * adds the extra-info fields and sends it. The session, frame, random source and date format are
 * shared by all listeners, and show() is meant to be called after construction, once every
 * listener is attached.
 */
package uz.yt.ofd.client.sample.app.gui;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2Session;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import uz.yt.ofd.client.sample.app.utils.ASCIITable;
import uz.yt.ofd.codec.receipt10.CommissionInfo;
import uz.yt.ofd.codec.receipt10.Location;
import uz.yt.ofd.codec.receipt10.Receipt;
import uz.yt.ofd.codec.receipt10.ReceiptItem;

/**
 * Wires its listeners in the constructor and keeps no per-request state besides the frame's own
 * components, so each button's output depends only on what the fields hold at click time.
 */
public class TestFrameController {

    /**
     * Used only by call(); the constructor stores it before the first request (the ping), so no
     * call can find it unset.
     */
    protected JSONRPC2Session session;
    /**
     * One generator feeds both the JSON-RPC request ids and every random value in generateItem and
     * generateReceipt.
     */
    protected SecureRandom random = new SecureRandom();

    /**
     * Built during field initialisation, before the constructor body runs, so the ping's log lines
     * already land in its text area before show() makes the window visible.
     */
    protected TestFrame frame = new TestFrame();
    /**
     * Both formats and parses times with second precision, so a time written to a field and parsed
     * back loses its milliseconds; the same pattern produces the "Time" value sent inside receipt
     * JSON.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Only its length is read in this class: generateReceipt uses it to wrap COUNT_INDEX.
     */
    protected final int[] COUNTS = new int[]{1, 2, 3, 5, 10, 25, 50};
    /**
     * Advanced once for each generated receipt and wrapped by COUNTS.length, so with seven entries
     * it runs 1, 2, …, 6, 0, 1, ….
     */
    protected int COUNT_INDEX = 0;

    /**
     * The message is a String.format pattern, so a literal percent sign in it must be written as
     * %%; the caret is then moved to the end so the log scrolls to the newest text.
     */
    protected void appendLog(String message, Object... args) {
        frame.taLog.append(String.format(message, args));
        frame.taLog.setCaretPosition(frame.taLog.getDocument().getLength());
    }

    /**
     * Pads the key to keyLeftPad columns so values line up. Example: pad 10 turns "SEND" into
     * "SEND      : ...".
     */
    protected void appendLogKeyValue(String key, String value, int keyLeftPad) {
        // The pattern is built at run time, for example pad 20 gives "%-20s: %s\n"; a key longer
        // than the pad is not cut, it only pushes its value further right.
        frame.taLog.append(String.format("%-" + keyLeftPad + "s: %s\n", key, value));
        // Keeps the view on the newest line, just as appendLog does.
        frame.taLog.setCaretPosition(frame.taLog.getDocument().getLength());
    }

    /**
     * Sends one request and returns its result object, or null when the server answered with an
     * error or anything failed; every outcome is already logged, so callers only test for null.
     * The frame stays disabled for the whole blocking round trip and the finally block enables it
     * again on every path.
     */
    protected JSONObject call(String method, Map<String, Object> params) {

        try {
            // Disabling the whole frame blocks further clicks while the synchronous send below is
            // waiting for its answer.
            frame.setEnabled(false);

            // Request id
            int reqId = random.nextInt(100000);

            // Build request
            JSONRPC2Request req = new JSONRPC2Request("Api." + method, params, reqId);
            // Logged before sending, so the request is still visible when send() throws.
            appendLogKeyValue("SEND", req.toJSONString(), 10);

            // Send request
            long startTime = System.currentTimeMillis();
            // Blocking call; transport or parse failures throw, land in the catch below, are
            // logged as SEVERE, and the method returns null.
            JSONRPC2Response res = session.send(req);
            // The time covers only the send call, that is network round trip plus server work, not
            // building or logging the request.
            long estimatedTime = System.currentTimeMillis() - startTime;

            // The raw response is logged before its error field is inspected, so error responses
            // also appear in full.
            appendLogKeyValue("RECV", res.toJSONString(), 10);

            // Print response result / error
            if (res.getError() != null) {
                // Code and message are joined with a dash, for example code -32601 with message
                // "Method not found" logs "-32601-Method not found".
                appendLogKeyValue("ERROR", res.getError().getCode() + "-" + res.getError().getMessage(), 10);
                // Error responses return here, so neither the id check nor the call time is logged
                // for them.
                return null;
            }

            // Both ids are compared as text because the decoded response id may be of another
            // numeric type: Integer 42 and Long 42 are not equal() but both print "42". A mismatch
            // only warns; the result is still returned.
            if (!String.valueOf(reqId).equals(String.valueOf(res.getID()))) {
                appendLogKeyValue("WARNING", "Request id mismatch " + reqId + " - " + res.getID(), 10);
            }

            // Only successful responses reach this line, so failed calls never show a time.
            appendLogKeyValue("call time", estimatedTime + " ms", 10);

            // If the result is not a JSON object, for example a bare string, the cast throws
            // ClassCastException, which the catch below logs as SEVERE before returning null.
            return (JSONObject) res.getResult();
        } catch (Throwable t) {
            // Catching Throwable covers runtime and error types alike; a null exception message is
            // printed by String.format as "null".
            appendLogKeyValue("SEVERE", t.getMessage(), 10);
        } finally {
            // Runs on the normal return, the error return and the exception path alike, so the
            // frame cannot stay disabled after a call.
            frame.setEnabled(true);
        }
        // Reached only after the catch block has logged a failure.
        return null;
    }

    /**
     * Changes the receipt only when the table currently holds a ReceiptTableModel, meaning after
     * the first Generate click; before that it does nothing. On a parse error the field keeps the
     * bad text while the receipt keeps its previous time.
     */
    protected void setReceiptTime(String dateTime) {
        // The model is fetched on each call, so the time goes to whichever receipt the last
        // Generate click installed.
        TableModel model = frame.tReceipt.getModel();

        if (model instanceof ReceiptTableModel) {
            try {
                ReceiptTableModel rtm = (ReceiptTableModel) model;

                // Parsing uses the shared pattern, so the text must look like "yyyy-MM-dd
                // HH:mm:ss"; other text raises ParseException, which is logged.
                rtm.getReceipt().setTime(dateFormat.parse(dateTime));
            } catch (ParseException ex) {
                appendLogKeyValue("ERROR", ex.getMessage(), 10);
            }
        }
    }

    /**
     * Steps run in this order: store the session, set the title, ping the server, set up the
     * optional VAT override field, then attach every listener. A failing ping is only logged, so
     * the controller is built even when the server is unreachable.
     */
    public TestFrameController(JSONRPC2Session session, String version) {
        this.session = session;

        // The version string is shown as given after a "v" prefix.
        frame.setTitle("POS-SIM v" + version);

        {
            Map<String, Object> params = new HashMap<>();
            params.put("Message", "Hello");
            // Becomes "Api.Ping" with Message "Hello"; the reply's Message field is logged, and
            // nothing is logged when call() returns null.
            JSONObject result = call("Ping", params);

            if (result != null) {
                appendLogKeyValue("PING", "Ping Message:" + result.get("Message"), 10);
            }
        }

        // common
        frame.tfOverwriteTotalVAT.setText("");
        // The override field and its label are shown only when the system property
        // overwrite.total.vat is exactly "yes". Either way the field was emptied just above, and
        // the send listener adds OverwriteTotalVAT only for non-empty text, so a hidden field
        // contributes nothing unless something else writes to it.
        if ("yes".equals(System.getProperty("overwrite.total.vat", ""))) {
            frame.tfOverwriteTotalVAT.setVisible(true);
            frame.lOverwriteTotalVAT.setVisible(true);
        } else {
            frame.tfOverwriteTotalVAT.setVisible(false);
            frame.lOverwriteTotalVAT.setVisible(false);
        }
        
        // The Z-report time field starts with the time of construction and is sent as text by the
        // open and close listeners.
        Date now = new Date();
        frame.fteZReportTime.setText(dateFormat.format(now));
        // A double click refreshes the field to the current time; single clicks leave it
        // unchanged.
        frame.fteZReportTime.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Any click count above one qualifies, so triple clicks also refresh the time.
                if (e.getClickCount() > 1) {
                    Date now = new Date();

                    frame.fteZReportTime.setText(dateFormat.format(now));
                }

                super.mouseClicked(e);
            }
        });

        // Unlike the Z-report field, a double click here also pushes the new time into the current
        // receipt through setReceiptTime.
        frame.fteReceiptTime.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 1) {
                    Date now = new Date();

                    frame.fteReceiptTime.setText(dateFormat.format(now));

                    // The text was just produced by the same date format, so this parse succeeds;
                    // only milliseconds are lost.
                    setReceiptTime(frame.fteReceiptTime.getText());
                }

                super.mouseClicked(e);
            }
        });

        // Empties every extra-info input; the card type combo goes back to its first entry, which
        // the send listener turns into CardType 1.
        frame.bClearAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frame.ftExtraInfoTIN.setText("");
                frame.ftExtraInfoPINFL.setText("");
                frame.ftExtraInfoCarNumber.setText("");
                frame.ftExtraInfoPhoneNumber.setText("");
                frame.tfExtraInfoQRPaymentID.setText("");
                frame.ftExtraInfoQRPaymentProvider.setText("");
                frame.tfExtraInfoCashedOutFromCard.setText("");
                frame.ftExtraInfoPPTID.setText("");
                frame.cbCardType.setSelectedIndex(0);
                frame.ftExtraInfoCardNumber.setText("");
            }
        });

        // reports
        frame.bGetZReportCount.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    // An empty string is sent when no factory id is selected; that is also what
                    // the blank first entry of the combo yields after a list refresh.
                    params.put("FactoryID", getSelectedFactoryID());
                    JSONObject result = call("GetZReportCount", params);

                    if (result != null) {
                        // A missing "Count" key raises NullPointerException, which the catch below
                        // logs as SEVERE; every listener here handles missing keys and bad field
                        // text this way.
                        appendLogKeyValue("  Count", result.get("Count").toString() + "\n", 20);
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        // One listener is shared by two buttons and picks the method name from the event source;
        // it is registered only on those two buttons, so one of the checks always matches. Both
        // methods receive the same Number and FactoryID parameters.
        ActionListener getZReportInfo = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    String method = "";

                    if (e.getSource().equals(frame.bGetZReportInfo)) {
                        method = "GetZReportInfo";
                    }

                    if (e.getSource().equals(frame.bGetZReportInfoByNumber)) {
                        method = "GetZReportInfoByNumber";
                    }

                    Map<String, Object> params = new HashMap<>();
                    // Integer.valueOf throws NumberFormatException for empty or non-numeric text,
                    // which the catch logs before any request is sent.
                    params.put("Number", Integer.valueOf(frame.fteZReportNumber.getText()));
                    params.put("FactoryID", getSelectedFactoryID());
                    JSONObject result = call(method, params);

                    if (result != null) {
                        // These keys are read without null checks; if one is missing, the lines
                        // before it are already printed and the remaining ones are skipped once
                        // the exception reaches the catch.
                        appendLogKeyValue("  TerminalID", result.get("TerminalID").toString(), 20);
                        appendLogKeyValue("  Number", result.get("Number").toString(), 20);
                        appendLogKeyValue("  Count", result.get("Count").toString(), 20);
                        appendLogKeyValue("  CloseTime", result.get("CloseTime").toString(), 20);
                        appendLogKeyValue("  LastReceiptSeq", result.get("LastReceiptSeq").toString(), 20);
                        appendLogKeyValue("  FirstReceiptSeq", result.get("FirstReceiptSeq").toString(), 20);
                        appendLogKeyValue("  OpenTime", result.get("OpenTime").toString(), 20);
                        appendLogKeyValue("  TotalRefundVAT", result.get("TotalRefundVAT").toString(), 20);
                        appendLogKeyValue("  TotalRefundCard", result.get("TotalRefundCard").toString(), 20);
                        appendLogKeyValue("  TotalRefundCash", result.get("TotalRefundCash").toString(), 20);
                        appendLogKeyValue("  TotalRefundCount", result.get("TotalRefundCount").toString(), 20);
                        appendLogKeyValue("  TotalSaleVAT", result.get("TotalSaleVAT").toString(), 20);
                        appendLogKeyValue("  TotalSaleCard", result.get("TotalSaleCard").toString(), 20);
                        appendLogKeyValue("  TotalSaleCash", result.get("TotalSaleCash").toString(), 20);
                        appendLogKeyValue("  TotalSaleCount", result.get("TotalSaleCount").toString(), 20);
                        // The trailing newline leaves a blank line after the block so that
                        // consecutive results stay apart.
                        appendLogKeyValue("  AppletVersion", result.get("AppletVersion").toString() + "\n", 20);
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        };

        // The same listener object is attached to both buttons, so any change to its body affects
        // both methods.
        frame.bGetZReportInfo.addActionListener(getZReportInfo);
        frame.bGetZReportInfoByNumber.addActionListener(getZReportInfo);

        // Prints the fiscal memory counters and then derives totals from them. TerminalID,
        // CurrentTime, CurrentReceiptSeq and FirstReceiptTime are optional; the remaining keys
        // must be present.
        frame.bGetFiscalMemoryInfo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("FactoryID", getSelectedFactoryID());
                    JSONObject result = call("GetFiscalMemoryInfo", params);

                    if (result != null) {
                        // Only the keys guarded by null checks are optional; an unguarded key that
                        // is missing ends the listing through the catch.
                        if (result.get("TerminalID") != null) {
                            appendLogKeyValue("  TerminalID", result.get("TerminalID").toString(), 32);
                        }

                        appendLogKeyValue("  AppletVersion", result.get("AppletVersion").toString(), 32);

                        if (result.get("CurrentTime") != null) {
                            appendLogKeyValue("  CurrentTime", result.get("CurrentTime").toString(), 32);
                        }

                        if (result.get("CurrentReceiptSeq") != null) {
                            appendLogKeyValue("  CurrentReceiptSeq", result.get("CurrentReceiptSeq").toString(), 32);
                        }

                        if (result.get("FirstReceiptTime") != null) {
                            appendLogKeyValue("  FirstReceiptTime", result.get("FirstReceiptTime").toString(), 32);
                        }

                        appendLogKeyValue("  AccumulatedSaleCash", result.get("AccumulatedSaleCash").toString(), 32);
                        appendLogKeyValue("  AccumulatedRefundCash", result.get("AccumulatedRefundCash").toString(), 32);
                        appendLogKeyValue("  AccumulatedSaleCard", result.get("AccumulatedSaleCard").toString(), 32);
                        appendLogKeyValue("  AccumulatedRefundCard", result.get("AccumulatedRefundCard").toString(), 32);
                        appendLogKeyValue("  AccumulatedSaleVAT", result.get("AccumulatedSaleVAT").toString(), 32);
                        appendLogKeyValue("  AccumulatedRefundVAT", result.get("AccumulatedRefundVAT").toString() + "\n", 32);
                        // The casts expect the counters to be decoded as Long; any other numeric
                        // type throws ClassCastException, which is caught and logged. The numeric
                        // sum is computed before the empty string is appended, because evaluation
                        // runs left to right, so 500 and 300 print as "800" and not "500300".
                        appendLogKeyValue("  AccumulatedSale", ((Long) result.get("AccumulatedSaleCash")) + ((Long) result.get("AccumulatedSaleCard")) + "", 32);
                        appendLogKeyValue("  AccumulatedRefund", ((Long) result.get("AccumulatedRefundCash")) + ((Long) result.get("AccumulatedRefundCard")) + "\n", 32);
                        // Balance is sales minus refunds over cash and card, for example 500 + 300
                        // − 100 − 50 = 650.
                        appendLogKeyValue("  Balance", ((Long) result.get("AccumulatedSaleCash")) + ((Long) result.get("AccumulatedSaleCard")) - ((Long) result.get("AccumulatedRefundCash")) - ((Long) result.get("AccumulatedRefundCard")) + "", 32);
                        // VAT balance is sale VAT minus refund VAT, for example 120 − 20 = 100.
                        appendLogKeyValue("  BalanceVAT", ((Long) result.get("AccumulatedSaleVAT")) - ((Long) result.get("AccumulatedRefundVAT")) + "\n", 32);
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        // Rebuilds the same totals on the client by fetching every Z-report from 1 to Count and
        // summing its fields; the results are printed under the same labels as the fiscal memory
        // listener uses.
        frame.bCalcZReportsBalance.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    long count = 0;
                    Map<String, Object> params = new HashMap<>();
                    params.put("FactoryID", getSelectedFactoryID());
                    JSONObject result = call("GetZReportCount", params);

                    if (result != null) {
                        // The cast requires Count to be decoded as a Long; the unboxed value
                        // bounds the loop below.
                        count = (Long) result.get("Count");

                        long accumulatedSaleCash = 0;
                        long accumulatedRefundCash = 0;
                        long accumulatedSaleCard = 0;
                        long accumulatedRefundCard = 0;
                        long accumulatedSaleVAT = 0;
                        long accumulatedRefundVAT = 0;

                        // Report numbers start at 1 and include Count; a Count of 0 makes no calls
                        // and prints six zero totals. Each pass is a full call(), with its own log
                        // lines and its own disable and enable of the frame.
                        for (int n = 1; n <= count; n++) {
                            // The map from the count call is reused, so only Number changes
                            // between passes and FactoryID is simply overwritten with the same
                            // selection.
                            params.put("Number", n);
                            params.put("FactoryID", getSelectedFactoryID());
                            result = call("GetZReportInfoByNumber", params);

                            // A single failed report ends the whole calculation before any totals
                            // are printed; call() has already logged why it failed.
                            if (result == null) {
                                return;
                            }

                            // Each report adds its own totals, for example reports with
                            // TotalSaleCash 100 and 250 give an accumulated 350.
                            accumulatedSaleCash += (Long) result.get("TotalSaleCash");
                            accumulatedRefundCash += (Long) result.get("TotalRefundCash");
                            accumulatedSaleCard += (Long) result.get("TotalSaleCard");
                            accumulatedRefundCard += (Long) result.get("TotalRefundCard");
                            accumulatedSaleVAT += (Long) result.get("TotalSaleVAT");
                            accumulatedRefundVAT += (Long) result.get("TotalRefundVAT");
                        }

                        appendLogKeyValue("  AccumulatedSaleCash", accumulatedSaleCash + "", 32);
                        appendLogKeyValue("  AccumulatedRefundCash", accumulatedRefundCash + "", 32);
                        appendLogKeyValue("  AccumulatedSaleCard", accumulatedSaleCard + "", 32);
                        appendLogKeyValue("  AccumulatedRefundCard", accumulatedRefundCard + "", 32);
                        appendLogKeyValue("  AccumulatedSaleVAT", accumulatedSaleVAT + "", 32);
                        appendLogKeyValue("  AccumulatedRefundVAT", accumulatedRefundVAT + "\n", 32);
                        appendLogKeyValue("  AccumulatedSale", accumulatedSaleCash + accumulatedSaleCard + "", 32);
                        appendLogKeyValue("  AccumulatedRefund", accumulatedRefundCash + accumulatedRefundCard + "\n", 32);
                        appendLogKeyValue("  Balance", accumulatedSaleCash + accumulatedSaleCard - accumulatedRefundCash - accumulatedRefundCard + "", 32);
                        appendLogKeyValue("  BalanceVAT", accumulatedSaleVAT - accumulatedRefundVAT + "\n", 32);
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        // Shared by the two send buttons, chosen by event source just like the Z-report info
        // listener; both methods get Number and FactoryID.
        ActionListener sendZReport = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    String method = "";

                    if (e.getSource().equals(frame.bSendZReport)) {
                        method = "SendZReport";
                    }

                    if (e.getSource().equals(frame.bSendZReportByNumber)) {
                        method = "SendZReportByNumber";
                    }

                    Map<String, Object> params = new HashMap<>();
                    params.put("Number", Integer.valueOf(frame.fteZReportNumber.getText()));
                    params.put("FactoryID", getSelectedFactoryID());
                    // The returned object is ignored; call() has already logged the full response.
                    call(method, params);
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        };

        frame.bSendZReport.addActionListener(sendZReport);
        frame.bSendZReportByNumber.addActionListener(sendZReport);

        // Prints the two Z-report counters and, when present, the list of numbers given under
        // LastUnAckZReportsNumbers.
        frame.bGetZReportsStats.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("FactoryID", getSelectedFactoryID());
                    JSONObject result = call("GetZReportsStats", params);

                    if (result != null) {
                        appendLogKeyValue("  TotalClosedZReportsCount", result.get("TotalClosedZReportsCount").toString(), 20);
                        appendLogKeyValue("  TotalClosedUnAckZReportsCount", result.get("TotalClosedUnAckZReportsCount").toString(), 20);

                        // The list is optional; each element is cast to Long, so other element
                        // types end the listing through the catch.
                        if (result.get("LastUnAckZReportsNumbers") != null) {
                            JSONArray jea = (JSONArray) result.get("LastUnAckZReportsNumbers");

                            for (int i = 0; i < jea.size(); i++) {
                                Long number = (Long) jea.get(i);

                                // Entries are labelled from 1, so the first array element appears
                                // as "LastUnAckZReportsNumbers 1".
                                appendLogKeyValue("    LastUnAckZReportsNumbers " + (i + 1), String.valueOf(number), 20);
                            }
                        }
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        // Sends the field text as "Time" without parsing it here, so whatever text the field holds
        // is sent unchanged.
        frame.bOpenZReport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("Time", frame.fteZReportTime.getText());
                    params.put("FactoryID", getSelectedFactoryID());
                    call("OpenZReport", params);
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        // Uses the same time field and parameters as the open listener, with only the method name
        // changed.
        frame.bCloseZReport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("Time", frame.fteZReportTime.getText());
                    params.put("FactoryID", getSelectedFactoryID());
                    call("CloseZReport", params);
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        // receipts
        frame.bGetReceiptCount.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("FactoryID", getSelectedFactoryID());
                    // Only FactoryID is sent; the printed Count is followed by a blank line.
                    JSONObject result = call("GetReceiptCount", params);

                    if (result != null) {
                        appendLogKeyValue("  Count", result.get("Count").toString() + "\n", 20);
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        frame.bGetReceiptInfo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("FactoryID", getSelectedFactoryID());
                    // The receipt number is parsed before the call, so bad text fails with
                    // NumberFormatException and no request is sent.
                    params.put("Number", Integer.valueOf(frame.fteReceiptNumber.getText()));
                    JSONObject result = call("GetReceiptInfo", params);

                    if (result != null) {
                        // All these keys are read without null checks, so a missing one ends the
                        // listing through the catch.
                        appendLogKeyValue("  TerminalID", result.get("TerminalID").toString(), 20);
                        appendLogKeyValue("  Number", result.get("Number").toString(), 20);
                        appendLogKeyValue("  Count", result.get("Count").toString(), 20);
                        appendLogKeyValue("  ReceiptSeq", result.get("ReceiptSeq").toString(), 20);
                        appendLogKeyValue("  TransactionTime", result.get("TransactionTime").toString(), 20);
                        appendLogKeyValue("  TotalVAT", result.get("TotalVAT").toString(), 20);
                        appendLogKeyValue("  TotalCard", result.get("TotalCard").toString(), 20);
                        appendLogKeyValue("  TotalCash", result.get("TotalCash").toString(), 20);
                        appendLogKeyValue("  Sale", result.get("Sale").toString(), 20);
                        appendLogKeyValue("  AppletVersion", result.get("AppletVersion").toString() + "\n", 20);
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }

            }
        });

        frame.bRescanReceipts.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("FactoryID", getSelectedFactoryID());
                    // Returns FirstReceiptTime, which is required here but treated as optional by
                    // the info listeners.
                    JSONObject result = call("RescanReceipts", params);

                    if (result != null) {
                        appendLogKeyValue("  FirstReceiptTime", result.get("FirstReceiptTime").toString() + "\n", 20);
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        // Same optional and required key pattern as the fiscal memory listener, plus memory and
        // capacity counters.
        frame.bGetInfo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("FactoryID", getSelectedFactoryID());
                    JSONObject result = call("GetInfo", params);

                    if (result != null) {
                        if (result.get("TerminalID") != null) {
                            appendLogKeyValue("  TerminalID", result.get("TerminalID").toString(), 32);
                        }

                        appendLogKeyValue("  AppletVersion", result.get("AppletVersion").toString(), 32);

                        if (result.get("CurrentTime") != null) {
                            appendLogKeyValue("  CurrentTime", result.get("CurrentTime").toString(), 32);
                        }

                        if (result.get("CurrentReceiptSeq") != null) {
                            appendLogKeyValue("  CurrentReceiptSeq", result.get("CurrentReceiptSeq").toString(), 32);
                        }

                        if (result.get("FirstReceiptTime") != null) {
                            appendLogKeyValue("  FirstReceiptTime", result.get("FirstReceiptTime").toString(), 32);
                        }

                        appendLogKeyValue("  ReceiptCount", result.get("ReceiptCount").toString(), 32);
                        appendLogKeyValue("  ReceiptMaxCount", result.get("ReceiptMaxCount").toString(), 32);
                        appendLogKeyValue("  ZReportCount", result.get("ZReportCount").toString(), 32);
                        appendLogKeyValue("  ZReportMaxCount", result.get("ZReportMaxCount").toString(), 32);
                        appendLogKeyValue("  AvailablePersistentMemory", result.get("AvailablePersistentMemory").toString(), 32);
                        appendLogKeyValue("  AvailableResetMemory", result.get("AvailableResetMemory").toString(), 32);
                        appendLogKeyValue("  AvailableDeselectMemory", result.get("AvailableDeselectMemory").toString() + "\n", 32);
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        // Builds a random receipt from the two spinner values, installs it in the table as a new
        // ReceiptTableModel that replaces any previous receipt, then copies its time and payment
        // totals into the edit fields. This handler has no catch, so any exception goes straight
        // to Swing's event thread.
        frame.bGenerateFullReceipt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The casts require both spinners to hold Integer values.
                Receipt receipt = generateReceipt((Integer) frame.spItemsCount.getValue(), (Integer) frame.spVATPercent.getValue());
                ReceiptTableModel model = new ReceiptTableModel(receipt);
                // Setting a model rebuilds the table's columns, which is why the widths below are
                // applied again after every Generate click.
                frame.tReceipt.setModel(model);
                // Fourteen columns, indexes 0 to 13, are configured, so the model must expose at
                // least that many or getColumn throws.
                frame.tReceipt.getColumnModel().getColumn(0).setMaxWidth(60);
                frame.tReceipt.getColumnModel().getColumn(1).setMaxWidth(300);
                frame.tReceipt.getColumnModel().getColumn(2).setMaxWidth(90);
                frame.tReceipt.getColumnModel().getColumn(3).setMaxWidth(90);
                frame.tReceipt.getColumnModel().getColumn(4).setMaxWidth(180);
                frame.tReceipt.getColumnModel().getColumn(5).setMaxWidth(90);
                frame.tReceipt.getColumnModel().getColumn(6).setMaxWidth(90);
                frame.tReceipt.getColumnModel().getColumn(7).setMaxWidth(90);
                frame.tReceipt.getColumnModel().getColumn(8).setMaxWidth(90);
                frame.tReceipt.getColumnModel().getColumn(9).setMaxWidth(90);
                frame.tReceipt.getColumnModel().getColumn(10).setMaxWidth(90);
                frame.tReceipt.getColumnModel().getColumn(11).setMaxWidth(90);
                frame.tReceipt.getColumnModel().getColumn(12).setMaxWidth(90);
                frame.tReceipt.getColumnModel().getColumn(13).setMaxWidth(140);

                frame.tReceipt.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

                // The time is written with the shared format, so setReceiptTime can parse it back
                // unchanged apart from milliseconds.
                frame.fteReceiptTime.setText(dateFormat.format(receipt.getTime()));
                frame.fteReceivedCash.setText(String.valueOf(receipt.getReceivedCash()));
                frame.fteReceivedCard.setText(String.valueOf(receipt.getReceivedCard()));
                // The field shows the total VAT computed from the receipt at generation time; the
                // send path reads receipt values, not this field.
                frame.fteTotalVAT.setText(String.valueOf(receipt.calcTotalVAT()));

                // The listeners below are added on the first Generate click only. Each edit
                // writes its value to whichever receipt is current at that moment.
                if (frame.fteReceiptTime.getActionListeners().length > 0) {
                    return;
                }
                frame.fteReceiptTime.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // A text field's action event fires on Enter and, when no action command
                        // was set, carries the field's text.
                        setReceiptTime(e.getActionCommand());
                    }
                });

                frame.fteReceivedCash.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        TableModel model = frame.tReceipt.getModel();
                        if (model instanceof ReceiptTableModel) {
                            ReceiptTableModel rtm = (ReceiptTableModel) model;

                            // Long.parseLong throws NumberFormatException on non-numeric text, and
                            // nothing in this handler catches it.
                            rtm.getReceipt().setReceivedCash(Long.parseLong(e.getActionCommand()));
                        }
                    }
                });

                frame.fteReceivedCard.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        TableModel model = frame.tReceipt.getModel();
                        if (model instanceof ReceiptTableModel) {
                            ReceiptTableModel rtm = (ReceiptTableModel) model;

                            rtm.getReceipt().setReceivedCard(Long.parseLong(e.getActionCommand()));
                        }
                    }
                });

            }
        });

        // Picks the method from the clicked button, asks for refund details only on refund, then
        // serializes the receipt held by the table model together with the extra-info fields, logs
        // them as tables and sends them. Without a generated receipt nothing is logged or sent.
        ActionListener sendReceipt = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Remains null for every button except refund, which is how the RefundInfo block
                // further down is skipped.
                RefundInfoDialogController.RefundInfo refundInfo = null;

                String method = "";

                if (e.getSource().equals(frame.bSendSaleReceipt)) {
                    method = "SendSaleReceipt";
                }

                if (e.getSource().equals(frame.bSendRefundReceipt)) {
                    method = "SendRefundReceipt";

                    // A null result from the dialog ends the handler before anything is logged or
                    // sent.
                    RefundInfoDialogController riDC = new RefundInfoDialogController(frame);
                    refundInfo = riDC.getRefundInfo();

                    if (refundInfo == null) {
                        return;
                    }
                }

                if (e.getSource().equals(frame.bSendAdvanceReceipt)) {
                    method = "SendAdvanceReceipt";
                }

                if (e.getSource().equals(frame.bSendCreditReceipt)) {
                    method = "SendCreditReceipt";
                }

                // The receipt comes from the table model, so edits made through the field
                // listeners, such as time or received cash, are included.
                TableModel model = frame.tReceipt.getModel();

                if (model instanceof ReceiptTableModel) {
                    ReceiptTableModel rtm = (ReceiptTableModel) model;
                    Receipt receipt = rtm.getReceipt();

                    // The receipt is logged as tables before its JSON is built and sent.
                    appendLog("RECEIPT\n%s\n", printReceiptAsTable(receipt));

                    JSONArray items = new JSONArray();

                    // Each item becomes an object with fixed keys in the order of the printed
                    // table. CommissionInfo is added only for items that have one, and inside it
                    // only non-null values are written, so empty strings from generateItem are
                    // sent as "".
                    for (ReceiptItem it : receipt.getItems()) {
                        JSONObject o = new JSONObject();
                        o.put("Name", it.getName());
                        o.put("Barcode", it.getBarcode());
                        o.put("Label", it.getLabel());
                        o.put("SPIC", it.getSpic());
                        o.put("Units", it.getUnits());
                        o.put("PackageCode", it.getPackageCode());
                        o.put("OwnerType", it.getOwnerType());
                        o.put("Price", it.getPrice());
                        o.put("VATPercent", it.getVatPercent());
                        o.put("VAT", it.getVat());
                        o.put("Amount", it.getAmount());
                        o.put("Discount", it.getDiscount());
                        o.put("Other", it.getOther());

                        if (it.getCommissionInfo() != null) {
                            JSONObject ci = new JSONObject();

                            if (it.getCommissionInfo() != null) {
                                if (it.getCommissionInfo().getTin() != null) {
                                    ci.put("TIN", it.getCommissionInfo().getTin());
                                }
                                if (it.getCommissionInfo().getPinfl() != null) {
                                    ci.put("PINFL", it.getCommissionInfo().getPinfl());
                                }
                            }

                            o.put("CommissionInfo", ci);
                        }

                        items.add(o);
                    }

                    JSONObject jreceipt = new JSONObject();
                    // Sent in the shared pattern with second precision.
                    jreceipt.put("Time", dateFormat.format(receipt.getTime()));
                    jreceipt.put("ReceivedCash", receipt.getReceivedCash());
                    jreceipt.put("ReceivedCard", receipt.getReceivedCard());

                    // common
                    if (!frame.tfOverwriteTotalVAT.getText().isEmpty()) {
                        // Parsed outside the try block further down, so non-numeric text throws
                        // out of the handler and nothing is sent.
                        long overwriteTotalVAT = Long.parseLong(frame.tfOverwriteTotalVAT.getText());
                        jreceipt.put("OverwriteTotalVAT", overwriteTotalVAT);
                    }

                    if (refundInfo != null) {
                        // Only refund receipts reach this block, carrying the four dialog values.
                        JSONObject ri = new JSONObject();
                        ri.put("TerminalID", refundInfo.getTerminalID());
                        ri.put("ReceiptSeq", refundInfo.getReceiptSeq());
                        ri.put("DateTime", refundInfo.getDateTime());
                        ri.put("FiscalSign", refundInfo.getFiscalSign());

                        jreceipt.put("RefundInfo", ri);

                        // The refund details are logged as a one-row table below the receipt
                        // tables.
                        appendLog("%s\n", printReceiptAsTable(refundInfo));
                    }

                    // Every text field is trimmed and added only when not blank, so clearing a
                    // field with the clear button removes its key from the request.
                    JSONObject ei = new JSONObject();

                    if (!frame.ftExtraInfoTIN.getText().trim().isEmpty()) {
                        ei.put("TIN", frame.ftExtraInfoTIN.getText().trim());
                    }

                    if (!frame.ftExtraInfoPINFL.getText().trim().isEmpty()) {
                        ei.put("PINFL", frame.ftExtraInfoPINFL.getText().trim());
                    }

                    if (!frame.ftExtraInfoCarNumber.getText().trim().isEmpty()) {
                        ei.put("CarNumber", frame.ftExtraInfoCarNumber.getText().trim());
                    }

                    if (!frame.ftExtraInfoPhoneNumber.getText().trim().isEmpty()) {
                        ei.put("PhoneNumber", frame.ftExtraInfoPhoneNumber.getText().trim());
                    }

                    if (!frame.tfExtraInfoQRPaymentID.getText().trim().isEmpty()) {
                        ei.put("QRPaymentID", frame.tfExtraInfoQRPaymentID.getText().trim());
                    }

                    if (!frame.ftExtraInfoQRPaymentProvider.getText().trim().isEmpty()) {
                        // Parsed as short, so values outside −32768 to 32767, such as 40000, throw
                        // NumberFormatException.
                        ei.put("QRPaymentProvider", Short.parseShort(frame.ftExtraInfoQRPaymentProvider.getText().trim()));
                    }

                    if (!frame.tfExtraInfoCashedOutFromCard.getText().trim().isEmpty()) {
                        // Parsed as long; the text must be digits with an optional sign.
                        ei.put("CashedOutFromCard", Long.parseLong(frame.tfExtraInfoCashedOutFromCard.getText().trim()));
                    }

                    // Always present: the first combo entry gives 1, the third gives 3, and with
                    // no selection the index −1 gives 0.
                    ei.put("CardType", (byte) (frame.cbCardType.getSelectedIndex() + 1));

                    if (!frame.ftExtraInfoCardNumber.getText().trim().isEmpty()) {
                        ei.put("CardNumber", frame.ftExtraInfoCardNumber.getText().trim());
                    }

                    if (!frame.ftExtraInfoPPTID.getText().trim().isEmpty()) {
                        ei.put("PPTID", frame.ftExtraInfoPPTID.getText().trim());
                    }

                    jreceipt.put("ExtraInfo", ei);

                    // JSONObject extends HashMap, so the logged columns follow hash order and not
                    // the order of the put calls.
                    appendLog("%s\n", printReceiptAsTable(ei));

                    // Location is added only when the receipt has one; generated receipts always
                    // do.
                    if (receipt.getLocation() != null) {
                        JSONObject loc = new JSONObject();
                        loc.put("Latitude", receipt.getLocation().getLatitude());
                        loc.put("Longitude", receipt.getLocation().getLongitude());

                        jreceipt.put("Location", loc);
                    }

                    jreceipt.put("Items", items);

                    // Only the call and the printing of its result are inside this try; failures
                    // in the steps above propagate out of the handler.
                    try {
                        Map<String, Object> params = new HashMap<>();
                        params.put("Receipt", jreceipt);
                        params.put("FactoryID", getSelectedFactoryID());
                        // The method name is never empty here, because the listener is registered
                        // only on the four receipt buttons below.
                        JSONObject result = call(method, params);

                        if (result != null) {
                            // TerminalID is required in the response; sequence, time, fiscal sign
                            // and QR URL are printed only when present.
                            appendLogKeyValue("  TerminalID", result.get("TerminalID").toString(), 20);

                            if (result.get("ReceiptSeq") != null) {
                                appendLogKeyValue("  ReceiptSeq", result.get("ReceiptSeq").toString(), 20);
                            }

                            if (result.get("DateTime") != null) {
                                appendLogKeyValue("  DateTime", result.get("DateTime").toString(), 20);
                            }

                            if (result.get("FiscalSign") != null) {
                                appendLogKeyValue("  FiscalSign", result.get("FiscalSign").toString(), 20);
                            }

                            if (result.get("QRCodeURL") != null) {
                                appendLogKeyValue("  QRCodeURL", result.get("QRCodeURL").toString(), 20);
                            }
                        }
                    } catch (Throwable t) {
                        appendLogKeyValue("SEVERE", t.getMessage(), 10);
                    }
                }
            }
        };

        // All four receipt types share one listener, so changes to it affect sale, refund, advance
        // and credit receipts alike.
        frame.bSendSaleReceipt.addActionListener(sendReceipt);
        frame.bSendRefundReceipt.addActionListener(sendReceipt);
        frame.bSendAdvanceReceipt.addActionListener(sendReceipt);
        frame.bSendCreditReceipt.addActionListener(sendReceipt);
        
        frame.bGetLastRegisteredReceipt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("FactoryID", getSelectedFactoryID());
                    // Prints the last registered receipt's identifiers; the optional keys are
                    // checked before printing.
                    JSONObject result = call("GetLastRegisteredReceipt", params);

                    if (result != null) {
                        appendLogKeyValue("  TerminalID", result.get("TerminalID").toString(), 20);
                        appendLogKeyValue("  ReceiptSeq", result.get("ReceiptSeq").toString(), 20);
                        result.get("AppletVersion").toString();

                        if (result.get("DateTime") != null) {
                            appendLogKeyValue("  DateTime", result.get("DateTime").toString(), 20);
                        }

                        if (result.get("FiscalSign") != null) {
                            appendLogKeyValue("  FiscalSign", result.get("FiscalSign").toString(), 20);
                        }

                        if (result.get("QRCodeURL") != null) {
                            appendLogKeyValue("  QRCodeURL", result.get("QRCodeURL").toString(), 20);
                        }
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        frame.bResendUnsent.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("FactoryID", getSelectedFactoryID());
                    // Only FactoryID is sent; the response is visible only through call()'s own
                    // log.
                    call("ResendUnsent", params);

                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        frame.bAck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    // Sent with no parameters, so FactoryID is not part of this request. Each
                    // entry of the optional Errors array is logged as raw JSON.
                    JSONObject result = call("Ack", params);

                    if (result != null) {
                        appendLogKeyValue("  SuccessCount", result.get("SuccessCount").toString(), 20);
                        appendLogKeyValue("  ErrorCount", result.get("ErrorCount").toString(), 20);

                        if (result.get("Errors") != null) {
                            JSONArray jea = (JSONArray) result.get("Errors");

                            for (int i = 0; i < jea.size(); i++) {
                                JSONObject err = (JSONObject) jea.get(i);
                                appendLogKeyValue("    Error", err.toJSONString(), 20);
                            }
                        }
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        frame.bGetUnsentCount.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    // Sent with an empty map, like Ack; only Count is printed.
                    JSONObject result = call("GetUnsentCount", params);

                    if (result != null) {
                        appendLogKeyValue("  Count", result.get("Count").toString() + "\n", 20);
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        frame.bGetAckCount.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    // Same shape as the unsent count listener but for the "GetAckCount" method.
                    JSONObject result = call("GetAckCount", params);

                    if (result != null) {
                        appendLogKeyValue("  Count", result.get("Count").toString() + "\n", 20);
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        frame.bSendReceipt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("FactoryID", getSelectedFactoryID());
                    // The response is not printed here beyond call()'s log.
                    call("SendReceipt", params);
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        // files table
        frame.bList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // The blank first entry is added first, and DefaultComboBoxModel selects the
                    // first element added, so after a refresh getSelectedFactoryID returns ""
                    // until a drive is chosen.
                    DefaultComboBoxModel<String> cbm = new DefaultComboBoxModel<String>();
                    cbm.addElement("");

                    Map<String, Object> params = new HashMap<>();
                    JSONObject result = call("ListFiscalDrives", params);

                    if (result != null) {
                        // The result key "FactoryID" holds an array of ids, each added to the
                        // combo in order.
                        JSONArray jea = (JSONArray) result.get("FactoryID");
                        for (int i = 0; i < jea.size(); i++) {
                            cbm.addElement(jea.get(i).toString());
                            // The logged index starts at 0 while the combo shows the blank entry
                            // first, so logged entry i sits at combo position i + 1.
                            appendLogKeyValue(" " + i + ".", jea.get(i).toString(), 20);
                        }
                    }

                    // The new model is installed even when the call fails, which leaves the combo
                    // holding only the blank entry.
                    frame.cbFactoryID.setModel(cbm);
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        frame.bStatus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    // Sent without parameters; the reply appears only in call()'s log.
                    call("Status", params);
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        frame.bListFiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    // The selected table name is sent as is; with no selection the value is null.
                    params.put("TableName", frame.cbTableName.getSelectedItem());
                    JSONObject result = call("ListFiles", params);

                    if (result != null) {
                        // The cast requires the files table to hold a DefaultTableModel; any other
                        // model throws ClassCastException, which is caught and logged.
                        DefaultTableModel dtm = (DefaultTableModel) frame.tFiles.getModel();

                        if (dtm != null) {
                            JSONArray jea = (JSONArray) result.get("Files");

                            // Setting the row count to the array size drops leftover rows from a
                            // longer earlier listing before the rows are filled in.
                            dtm.setRowCount(jea.size());

                            for (int i = 0; i < jea.size(); i++) {
                                JSONObject itm = (JSONObject) jea.get(i);

                                dtm.setValueAt(itm.get("RecID"), i, 0);
                                dtm.setValueAt(itm.get("State"), i, 1);
                                dtm.setValueAt(itm.get("FactoryID"), i, 2);
                                dtm.setValueAt(itm.get("TerminalID"), i, 3);

                                // Column 4 shows ReceiptSeq for records that have one and
                                // otherwise CloseTime, so receipt and Z-report records share the
                                // column.
                                if (itm.get("ReceiptSeq") != null) {
                                    dtm.setValueAt(itm.get("ReceiptSeq"), i, 4);
                                } else {
                                    dtm.setValueAt(itm.get("CloseTime"), i, 4);
                                }

                                dtm.setValueAt(itm.get("CreateTime"), i, 5);
                                dtm.setValueAt(itm.get("UpdateTime"), i, 6);
                            }
                        }
                    }
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        frame.bSetFileState.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Returns −1 when no row is selected, and the check below then ends the
                    // handler with no request sent.
                    int row = frame.tFiles.getSelectedRow();

                    if (row == -1) {
                        return;
                    }

                    DefaultTableModel dtm = (DefaultTableModel) frame.tFiles.getModel();

                    Map<String, Object> params = new HashMap<>();
                    // The table name is read at click time, not taken from the listing, so it
                    // follows the combo's current choice.
                    params.put("TableName", frame.cbTableName.getSelectedItem());
                    // RecID is read from column 0, which the list listener fills with each
                    // record's RecID.
                    params.put("RecID", dtm.getValueAt(row, 0));
                    call("SetFileState", params);
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

        frame.bCleanDB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    // Sent with no parameters; the result is shown only in call()'s log.
                    call("CleanDB", params);
                } catch (Throwable t) {
                    appendLogKeyValue("SEVERE", t.getMessage(), 10);
                }
            }
        });

    }

    /**
     * Returns "" when nothing is selected, and also for the blank first entry added by the list
     * listener.
     */
    public String getSelectedFactoryID() {
        Object itm = frame.cbFactoryID.getSelectedItem();

        if (itm == null) {
            return "";
        }

        return itm.toString();
    }

    /**
     * Builds one item from random values: the name repeats nameChar 4 to 83 times, since a
     * non-negative remainder 0 to 79 plus 4 gives that range. Barcode and label get 13 random
     * digits, the package code 20, and the VAT is taken out of the VAT-inclusive price.
     */
    public ReceiptItem generateItem(char nameChar, int vatPercent) {
        int nameLen = Math.abs(random.nextInt()) % 80 + 4;
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < nameLen; i++) {
            name.append(nameChar);
        }
        StringBuilder barcode = new StringBuilder();
        StringBuilder label = new StringBuilder();
        {
            // Barcode and label are filled in the same loop, so both always have 13 digits,
            // leading zeros included.
            for (int i = 0; i < 13; i++) {
                barcode.append(Math.abs(random.nextLong()) % 10);
                label.append(Math.abs(random.nextLong()) % 10);
            }
        }
        StringBuilder pacode = new StringBuilder();
        {
            for (int i = 0; i < 20; i++) {
                pacode.append(Math.abs(random.nextLong()) % 10);
            }
        }
        // The remainder is below 10^17, so SPIC has at most 17 digits and fewer when its value is
        // small, because no leading zeros are added.
        String spic = String.valueOf(Math.abs(random.nextLong()) % 100000000000000000L);
        // Units fall between 1000 and 1000000999.
        long units = (Math.abs(random.nextLong()) % 1000000000) + 1000;
        // Price falls between 10000 and 1009999.
        long price = (Math.abs(random.nextLong()) % 1000000) + 10000;
        // The VAT share of an inclusive price, truncated by integer division: price 11200 at 12%
        // gives 11200 × 12 / 112 = 1200.
        long vat = price * vatPercent / (100 + vatPercent);
        // Amount is one of 1000, 2000, 3000 or 4000.
        long amount = (Math.abs(random.nextLong()) % 4) * 1000 + 1000;
        long discount = 0;
        long other = 0;
        // Four equally likely cases: neither deduction, full discount, full other, or a third
        // each. With price 10000, case 3 gives discount 3333 and other 3333, so 3334 remains.
        switch (Math.abs(random.nextInt()) % 4) {
            case 0:
                discount = 0;
                other = 0;
                break;
            case 1:
                discount = price;
                other = 0;
                break;
            case 2:
                discount = 0;
                other = price;
                break;
            case 3:
                discount = price / 3;
                other = price / 3;
                break;
        }
        String comtin = null;
        String compinfl = null;

        {
            // In one of four items both commission values are generated: a 9-digit TIN from
            // 200000000 to 299999999 and a 14-digit PINFL from 30000000000000 to 39999999999999.
            // The switch below then blanks both (case 0), blanks only the TIN (case 1), or keeps
            // both (case 2).
            if ((Math.abs(random.nextInt()) % 4) == 0) {
                comtin = String.valueOf(Math.abs(random.nextLong()) % 100000000 + 200000000);
                compinfl = String.valueOf(Math.abs(random.nextLong()) % 10000000000000L + 30000000000000L);

                switch (Math.abs(random.nextInt()) % 3) {
                    case 0:
                        compinfl = "";
                        comtin = "";
                        break;
                    case 1:
                        comtin = "";
                        break;
                }
            }
        }
        // Drawn from 0 to 2, then replaced by null in two of three cases, since nextInt(3) is
        // below 2 two times out of three.
        Byte ownerType = (byte) (Math.abs(random.nextInt()) % 3);

        if (random.nextInt(3) < 2) {
            ownerType = null;
        }

        // Both commission values stay null unless the one-in-four branch ran, so CommissionInfo is
        // null exactly when that branch was skipped; empty strings still count as present.
        return new ReceiptItem(
                name.toString(), barcode.toString(),
                label.toString(), spic, units,
                pacode.toString(),
                ownerType,
                price, (short) vatPercent, vat, amount, discount, other,
                comtin == null && compinfl == null ? null : new CommissionInfo(comtin, compinfl));
    }

    /**
     * Builds count items named by letter, A to Z and then A again from the 27th item on, and
     * assigns each item's net price (price − discount − other) to cash or card. The received
     * totals are then shifted by a random amount of up to 10000, so they need not equal the sum of
     * the items.
     */
    public Receipt generateReceipt(Integer count, Integer vatPercent) {
        long totalCash = 0;
        long totalCard = 0;

        LinkedList<ReceiptItem> items = new LinkedList<>();

        for (int i = 0; i < count; i++) {
            ReceiptItem it = generateItem((char) ('A' + i % 26), vatPercent);

            // Only a remainder of 9 is above 8, so about one item in ten is counted as cash and
            // the rest as card.
            if ((Math.abs(random.nextInt()) % 10) > 8) {
                // The full-discount case gives a net of 0, which adds nothing to either total.
                totalCash += it.getPrice() - it.getDiscount() - it.getOther();
            } else {
                totalCard += it.getPrice() - it.getDiscount() - it.getOther();
            }
            items.add(it);
        }

        int MAX_ALLOWED_DIFF = 10000;
        // The shift runs from 0 to 10000 inclusive.
        long diff = Math.abs(random.nextInt()) % (MAX_ALLOWED_DIFF + 1);

        int op = Math.abs(random.nextInt()) % 3;

        // Case 1 subtracts from card when card covers the shift, otherwise from cash; if neither
        // covers it, both stay unchanged. For example card 50000 and shift 700 gives 49300.
        if (op == 1) {
            if (totalCard >= diff) {
                totalCard -= diff;
            } else if (totalCash >= diff) {
                totalCash -= diff;
            }
        }

        // Case 2 adds to card when card is non-zero, otherwise to cash when cash is non-zero; with
        // both at zero nothing changes. Case 0 leaves both totals untouched.
        if (op == 2) {
            if (totalCard != 0) {
                totalCard += diff;
            } else if (totalCash != 0) {
                totalCash += diff;
            }
        }

        // Steps the index counter once for each generated receipt, wrapping at COUNTS.length.
        COUNT_INDEX++;
        COUNT_INDEX = COUNT_INDEX % COUNTS.length;

        double lon = 69.21841430664062;
        double lat = 41.295799255371094;
        // 2r − 1 lies in [−1, 1), so dividing by 1000 moves each coordinate by less than 0.001
        // degrees from the fixed base point.
        double dlat = (2 * random.nextDouble() - 1) / 1000;
        double dlon = (2 * random.nextDouble() - 1) / 1000;
        Location location = new Location(lat + dlat, lon + dlon);

        // The receipt time is the moment of generation, which the generate listener copies into
        // the time field.
        return new Receipt(items, totalCash, totalCard, new Date(), location);
    }

    /**
     * Joins three ASCII tables with newlines: one row per item with a 1-based number, a single
     * totals row, and a single location row. It reads the location without a check, so it expects
     * a receipt that has one, as every generated receipt does.
     */
    private String printReceiptAsTable(Receipt receipt) {
        StringBuilder sb = new StringBuilder();

        {
            String[] header = new String[]{
                "Num.",
                "Name",
                "Barcode",
                "Label",
                "SPIC",
                "Units",
                "PackageCode",
                "OwnerType",
                "Price",
                "VATPercent",
                "VAT",
                "Amount",
                "Discount",
                "Other",
                "CommisionerTIN",
                "CommisionerPINFL"
            };

            // One row is reserved for each item; the loop below fills them in the list's iteration
            // order.
            String[][] data = new String[receipt.getItems().size()][];

            int num = 0;
            for (ReceiptItem it : receipt.getItems()) {
                data[num] = new String[]{
                    String.valueOf(num + 1),
                    it.getName(),
                    it.getBarcode(),
                    it.getLabel(),
                    it.getSpic(),
                    String.valueOf(it.getUnits()),
                    it.getPackageCode(),
                    it.getOwnerType() != null ? String.valueOf(it.getOwnerType()) : "",
                    String.valueOf(it.getPrice()),
                    String.valueOf(it.getVatPercent()),
                    String.valueOf(it.getVat()),
                    String.valueOf(it.getAmount()),
                    String.valueOf(it.getDiscount()),
                    String.valueOf(it.getOther()),
                    it.getCommissionInfo() != null ? (it.getCommissionInfo().getTin() != null ? it.getCommissionInfo().getTin() : "") : "",
                    it.getCommissionInfo() != null ? (it.getCommissionInfo().getPinfl() != null ? it.getCommissionInfo().getPinfl() : "") : ""
                };

                num++;
            }

            sb.append(ASCIITable.getInstance().getTable(header, data));
        }

        sb.append("\n");

        {
            String[] header = new String[]{
                "ReceivedCash",
                "ReceivedCard",
                "TotalVAT",
                "Time"
            };

            String[][] data = new String[][]{
                new String[]{
                    String.valueOf(receipt.getReceivedCash()),
                    String.valueOf(receipt.getReceivedCard()),
                    String.valueOf(receipt.calcTotalVAT()),
                    dateFormat.format(receipt.getTime()),}
            };

            sb.append(ASCIITable.getInstance().getTable(header, data));
        }

        sb.append("\n");

        {
            String[] header = new String[]{
                "Longitude",
                "Latitude",};

            String[][] data = new String[][]{
                new String[]{
                    String.valueOf(receipt.getLocation().getLongitude()),
                    String.valueOf(receipt.getLocation().getLatitude())
                }
            };

            sb.append(ASCIITable.getInstance().getTable(header, data));
        }

        return sb.toString();
    }

    /**
     * Logs the four refund details as one row, in the same order in which the send listener puts
     * them into RefundInfo.
     */
    private String printReceiptAsTable(RefundInfoDialogController.RefundInfo refundInfo) {
        StringBuilder sb = new StringBuilder();

        {
            String[] header = new String[]{
                "TerminalID",
                "ReceiptSeq",
                "DateTime",
                "FiscalSign",};

            String[][] data = new String[][]{
                new String[]{
                    refundInfo.getTerminalID(),
                    refundInfo.getReceiptSeq(),
                    refundInfo.getDateTime(),
                    refundInfo.getFiscalSign(),}
            };

            sb.append(ASCIITable.getInstance().getTable(header, data));
        }

        return sb.toString();
    }

    /**
     * Uses the map's keys as headers and their toString values as a single row. The keys are taken
     * once into an array and the values are looked up by that same array, so every header stays
     * above its own value whatever the hash order.
     */
    private String printReceiptAsTable(JSONObject map) {
        StringBuilder sb = new StringBuilder();

        {
            String[] header = map.keySet().toArray(new String[0]);
            String[] values = new String[header.length];

            for (int i = 0; i < values.length; i++) {
                values[i] = map.get(header[i]).toString();
            }

            String[][] data = new String[][]{
                values
            };

            sb.append(ASCIITable.getInstance().getTable(header, data));
        }

        return sb.toString();
    }

    /**
     * Makes the frame visible and centres it on the screen, since setLocationRelativeTo(null)
     * centres the window; the frame is returned to the caller.
     */
    public JFrame show() {
        frame.setVisible(true);
        frame.setLocationRelativeTo(null);

        return frame;
    }

}
