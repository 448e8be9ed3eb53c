package uz.yt.ofd.codec.crypto;

import org.bouncycastle.crypto.digests.GOST3411Digest;

/**
 * The receipt hash. Stand-in: no text of O'z DSt 1106 can be had here, so this hands on to Bouncy
 * Castle's 256-bit GOST R 34.11-94 digest, which gives a 32-byte hash over the same calls.
 */
public class OzDSt1106Digest extends GOST3411Digest {
}
