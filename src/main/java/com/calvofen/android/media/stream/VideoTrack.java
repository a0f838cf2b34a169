/*
 * Hands a native track handle to a native init method at construction; the Java-side id stays null
 * until id(String) sets it.
 */
package com.calvofen.android.media.stream;

public class VideoTrack {
    private String id;

    public VideoTrack(long nativeVideoTrack) {
        nativeInitVideoTrack(nativeVideoTrack);
    }

    public String id() {
        return this.id;
    }

    public void id(final String id) {
        this.id = id;
    }

    private native void nativeInitVideoTrack(long nativeVideoTrack);
}
