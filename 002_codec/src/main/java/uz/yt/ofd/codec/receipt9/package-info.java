/**
 * Marks the whole receipt9 package, including ReceiptCodec, as deprecated.
 */
@Deprecated
package uz.yt.ofd.codec.receipt9;
