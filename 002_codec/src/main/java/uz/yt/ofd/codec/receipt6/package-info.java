/**
 * Deprecates the whole package, flagging every class declared in it as deprecated.
 */
@Deprecated
package uz.yt.ofd.codec.receipt6;
