/*
 * Reports as a boolean whether sign matches data, given fp and caRoot.
 */
package uz.yt.ofd.codec.validator;

import java.io.IOException;

public interface FiscalSignValidator {

    boolean check(String data, byte[] sign, byte[] fp, byte[] caRoot) throws IOException;
}
