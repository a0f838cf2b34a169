/*
 * Declares what a native caller invokes: encrypt and decrypt on raw addresses with byte counts,
 * and two methods giving the maximum output size for a frame size.
 */
package com.calvofen.android.media.crypto;

public abstract class AbstractNativeMediaCryptoCallback {
    public abstract int encrypt(int media_type, int ssrc, long decryptedPointer, int unencryped_size, long encryptedPointer, int encrypted_size);
    public abstract int getMaxCiphertextByteSize(int media_type, int frameSize);
    public abstract int decrypt(int media_type, int ssrc, long encryptedPointer, int encrypted_size, long decryptedPointer, int decrypted_size);
    public abstract int getMaxPlaintextByteSize(int media_type, int frameSize);
}
