/*
 * Checks that RefundInfoDialogController.getRefundInfo blocks while its dialog is shown. It
 * returns the four fields once OK is pressed with a valid terminal ID, and null after Cancel or a
 * window close. One controller, built with a null parent, is reused for all three rounds.
 */
package uz.yt.ofd.client.sample.app.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class RefundInfoDialogTest {

    /**
     * getRefundInfo runs on a pool thread because it blocks. The loop waits until the dialog is
     * visible, so the test never types into a hidden dialog.
     */
    static CompletableFuture<RefundInfoDialogController.RefundInfo> ask(RefundInfoDialogController controller) throws Exception {
        CompletableFuture<RefundInfoDialogController.RefundInfo> result = CompletableFuture.supplyAsync(controller::getRefundInfo);
        while (!controller.dialog.isVisible()) {
            Thread.sleep(20);
        }
        return result;
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void okNeedsAValidTerminalIdAndCancelOrCloseGiveNull() throws Exception {
        RefundInfoDialogController controller = new RefundInfoDialogController(null);
        CompletableFuture<RefundInfoDialogController.RefundInfo> result = ask(controller);
        onEdt(() -> {
            controller.dialog.ftTerminalID.setText("UZ19121150242");
            controller.dialog.ftReceiptSeq.setText("17");
            controller.dialog.ftDateTime.setText("20241201103000");
            controller.dialog.ftFiscalSign.setText("0102030405AB");
            controller.dialog.btnOk.doClick();
        });
        // The ID typed above is 13 characters, one short of the accepted ID below. The empty task
        // waits for the events queued by the OK click, and the dialog must still be showing
        // afterwards.
        onEdt(() -> { });
        assertTrue(controller.dialog.isVisible());
        onEdt(() -> {
            controller.dialog.ftTerminalID.setText("UZ191211502424");
            controller.dialog.btnOk.doClick();
        });
        RefundInfoDialogController.RefundInfo info = result.get(10, TimeUnit.SECONDS);
        assertEquals("UZ191211502424", info.getTerminalID());
        assertEquals("17", info.getReceiptSeq());
        assertEquals("20241201103000", info.getDateTime());
        assertEquals("0102030405AB", info.getFiscalSign());

        result = ask(controller);
        onEdt(() -> controller.dialog.btnCancel.doClick());
        assertNull(result.get(10, TimeUnit.SECONDS));

        result = ask(controller);
        // A WINDOW_CLOSING event goes through the dialog's listener to Cancel, so it also yields
        // null.
        onEdt(() -> controller.dialog.dispatchEvent(new WindowEvent(controller.dialog, WindowEvent.WINDOW_CLOSING)));
        assertNull(result.get(10, TimeUnit.SECONDS));
        onEdt(() -> controller.dialog.dispose());
    }
}
