/**
 * Marks the whole version 5 receipt codec package as deprecated.
 */
@Deprecated
package uz.yt.ofd.codec.receipt5;
