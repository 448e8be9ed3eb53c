/*
 * Checks, without a server, that GenerateFullReceipt fills the receipt table with the requested
 * number of items. The table uses a ReceiptTableModel whose columns edit the underlying
 * ReceiptItem. The controller points at port 1, where nothing is expected to answer, so its
 * startup failure shows in the log as SEVERE.
 */
package uz.yt.ofd.client.sample.app.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.thetransactioncompany.jsonrpc2.client.JSONRPC2Session;

import uz.yt.ofd.codec.receipt10.ReceiptItem;

public class ReceiptTableTest {

    @Test
    public void generateFullReceiptFillsAnEditableTable() throws Exception {
        TestFrameController controller = new TestFrameController(new JSONRPC2Session(new URL("http://localhost:1/rpc/api")), "test");
        assertTrue(controller.frame.taLog.getText().contains("SEVERE"));
        controller.frame.spItemsCount.setValue(4);
        controller.frame.bGenerateFullReceipt.doClick();

        ReceiptTableModel model = (ReceiptTableModel) controller.frame.tReceipt.getModel();
        assertEquals(4, model.getRowCount());
        List<String> columns = new ArrayList<>();
        for (int i = 0; i < model.getColumnCount(); i++) {
            columns.add(model.getColumnName(i));
        }
        assertEquals(Arrays.asList("Num", "Name", "Barcode", "Label", "Spic", "Units", "PackageCode", "OwnerType", "Price",
                "VatPercent", "Vat", "Amount", "Discount", "Other", "CommissionerTIN", "CommissionerPINFL"), columns);
        // The Num column is padded to three characters, so item 1 shows as two spaces and 1. The
        // Total VAT field mirrors the receipt's computed VAT.
        assertEquals("  1", model.getValueAt(0, 0));
        assertEquals(String.valueOf(model.getReceipt().calcTotalVAT()), controller.frame.fteTotalVAT.getText());

        ReceiptItem item = model.getReceipt().getItems().get(1);
        // Edits go by column index: 8 is Price, 9 VatPercent, 7 OwnerType and 1 Name. Text is
        // converted to the item's types, with OwnerType becoming a Byte, and a non-numeric price
        // is ignored, leaving 777.
        model.setValueAt("777", 1, 8);
        model.setValueAt("5", 1, 9);
        model.setValueAt("2", 1, 7);
        model.setValueAt("Tea", 1, 1);
        assertEquals(777, item.getPrice());
        assertEquals(5, item.getVatPercent());
        assertEquals(Byte.valueOf((byte) 2), item.getOwnerType());
        assertEquals("Tea", model.getValueAt(1, 1));
        model.setValueAt("x", 1, 8);
        assertEquals(777, item.getPrice());

        // With no commission info the TIN column shows empty. Writing a TIN creates commission
        // info with only the TIN set.
        item.setCommissionInfo(null);
        assertEquals("", model.getValueAt(1, 14));
        model.setValueAt("200000001", 1, 14);
        assertEquals("200000001", item.getCommissionInfo().getTin());
        assertNull(item.getCommissionInfo().getPinfl());
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                controller.frame.dispose();
            }
        });
    }
}
