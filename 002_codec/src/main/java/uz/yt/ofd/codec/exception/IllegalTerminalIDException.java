/*
 * Checked exception carrying a message and optional cause for terminal ID errors.
 */
package uz.yt.ofd.codec.exception;

public class IllegalTerminalIDException extends Exception {
    public IllegalTerminalIDException(String message) {
        super(message);
    }

    public IllegalTerminalIDException(String message, Throwable cause) {
        super(message, cause);
    }
}
