package com.calvofen.android.media;

/**
 * Callback for encrypting and decrypting media data and for reporting the buffer
 * sizes needed for the results.
 */
public interface MediaCryptoCallback {
    /**
     * The output buffer should be sized with getMaxCiphertextByteSize for the same type and input
     * length.
     */
    int encrypt(final int type, final int ssrc, byte[] input, final int inputLength, byte[] output, final int outputLength);
    int getMaxCiphertextByteSize(final int type, final int size);
    /**
     * The output buffer should be sized with getMaxPlaintextByteSize for the same type and input
     * length.
     */
    int decrypt(final int type, final int ssrc, byte[] input, final int inputLength, byte[] output, final int outputLength);
    int getMaxPlaintextByteSize(final int type, final int size);
}
