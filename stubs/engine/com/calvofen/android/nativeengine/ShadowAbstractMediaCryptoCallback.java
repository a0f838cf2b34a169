/*
 * Stand-in for the native media engine's frame memory as a crypto delegate sees it. The engine hands
 * frames to the delegate by address: frameAddress is how this stand-in gives one out, and
 * pointerToByteBuffer answers a view of the memory kept under that address.
 */
package com.calvofen.android.nativeengine;

import com.calvofen.android.media.crypto.AbstractMediaCryptoCallback;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AbstractMediaCryptoCallback.class)
public class ShadowAbstractMediaCryptoCallback {
    private static final AtomicLong ADDRESSES = new AtomicLong(0x10000);
    private static final Map<Long, byte[]> FRAMES = new ConcurrentHashMap<>();

    /** Keeps the frame memory and gives the address under which the engine hands it over. */
    public static long frameAddress(byte[] frame) {
        long address = ADDRESSES.getAndAdd(Math.max(frame.length, 1));
        FRAMES.put(address, frame);
        return address;
    }

    @Implementation
    protected ByteBuffer pointerToByteBuffer(long pointer, int size) {
        byte[] frame = FRAMES.get(pointer);
        return null == frame ? null : ByteBuffer.wrap(frame, 0, size).slice();
    }
}
