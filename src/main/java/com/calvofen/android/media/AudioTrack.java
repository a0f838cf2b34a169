/*
 * Wraps a native audio track handle. The constructor passes the handle to native initialization,
 * and the id is stored through its getter and setter.
 */
package com.calvofen.android.media;

public class AudioTrack {
    private String id;

    public AudioTrack(long nativeAudioTrack) {
        nativeInitAudioTrack(nativeAudioTrack);
    }

    public String id() {
        return id;
    }

    public void id(String id) {
        this.id = id;
    }

    private native void nativeInitAudioTrack(long nativeAudioTrack);

}
