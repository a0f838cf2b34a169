/*
 * Wraps a native video track handle. The constructor passes the handle to native initialization,
 * and the id is stored through its getter and setter.
 */
package com.calvofen.android.media;

@SuppressWarnings("unused")
public class VideoTrack {
    private String id;

    public VideoTrack(long nativeVideoTrack) {
        nativeInitVideoTrack(nativeVideoTrack);
    }

    public String id() {
        return id;
    }

    public void id( String id ) {
        this.id = id;
    }

    private native void nativeInitVideoTrack(long nativeVideoTrack);
}
