/*
 * Adapts native crypto callbacks to Java. The final encrypt and decrypt receive raw memory
 * addresses with byte counts, wrap each region as a ByteBuffer through the native
 * pointerToByteBuffer, and pass both buffers to the abstract ByteBuffer overloads that subclasses
 * implement.
 */
package com.calvofen.android.media.crypto;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

public abstract class AbstractMediaCryptoCallback extends AbstractNativeMediaCryptoCallback {
    @Override
    public final int encrypt(int media_type, int ssrc, long decryptedPointer, int unencryped_size, long encryptedPointer, int encrypted_size) {
        // Each region is wrapped with its own size, so the two buffers can differ in length. The
        // sizes are forwarded as well because either buffer may be null.
        ByteBuffer decrypted = pointerToByteBuffer(decryptedPointer, unencryped_size);
        ByteBuffer encrypted = pointerToByteBuffer(encryptedPointer, encrypted_size);
        return encrypt(media_type, ssrc, decrypted, unencryped_size, encrypted, encrypted_size);
    }

    @Override
    public final int decrypt(int media_type, int ssrc, long encryptedPointer, int encrypted_size, long decryptedPointer, int decrypted_size) {
        ByteBuffer encrypted = pointerToByteBuffer(encryptedPointer, encrypted_size);
        ByteBuffer decrypted = pointerToByteBuffer(decryptedPointer, decrypted_size);
        // The subclass's result goes back to the native caller unchanged.
        return decrypt(media_type, ssrc, encrypted, encrypted_size, decrypted, decrypted_size);
    }

    public abstract int encrypt(int media_type, int ssrc, @Nullable ByteBuffer decrypted, int unencryped_size, @Nullable ByteBuffer encrypted, int encrypted_size);

    public abstract int decrypt(int media_type, int ssrc, @Nullable ByteBuffer encrypted, int encrypted_size, @Nullable ByteBuffer decrypted, int decrypted_size);

    /**
     * ByteBuffer initialised with the given pointer and size.
     * Native implementation.
     * @param pointer pointer address
     * @param size size referenced by the pointer
     * @return byte buffer to map the content
     */
    @Nullable
    public native ByteBuffer pointerToByteBuffer(long pointer, int size);
}
