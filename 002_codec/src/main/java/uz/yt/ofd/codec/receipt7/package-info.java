/**
 * Marks the whole v7 receipt codec package as deprecated.
 */
@Deprecated
package uz.yt.ofd.codec.receipt7;
