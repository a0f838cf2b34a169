/*
 * Holds a peer id, a native stream handle and a stream kind, and reads the label from native code
 * on every label() call, so nothing is cached on the Java side.
 */
package com.calvofen.android.media;

import android.support.annotation.NonNull;

import com.calvofen.android.media.stream.MediaStreamType;

/**
 * A peer's remote stream as the native engine reports it. The label is asked of native code
 * through the stream handle each time, as AudioTrack and VideoTrack hand their handles over.
 */
public class MediaStream {
    private final String peerId;
    /**
     * Opaque native handle, only passed back to nativeGetLabel.
     */
    private final long nativeStream;
    private final MediaStreamType type;

    public MediaStream(String peerId, long nativeStream) {
        // A stream built without a kind counts as a camera stream.
        this(peerId, nativeStream, MediaStreamType.Camera);
    }

    public MediaStream(String peerId, long nativeStream, @NonNull MediaStreamType type) {
        this.peerId = peerId;
        this.nativeStream = nativeStream;
        this.type = type;
    }

    public String peerId() {
        return peerId;
    }

    public String label() {
        return nativeGetLabel(nativeStream);
    }

    @NonNull
    public MediaStreamType type() {
        return type;
    }

    private native String nativeGetLabel(long nativeStream);
}
