/*
 * Plain holder pairing an optional video capturer with a width, height and frame rate, all kept in
 * public mutable fields.
 */
package com.calvofen.android.media.utils;

import javax.annotation.Nullable;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

@Annotate
public final class VideoCapturerBundle {
    public int width;
    public int height;
    public int frameRate;
    @Nullable
    public VideoCapturer videoCapturer;

    /**
     * Only a camera capturer can be passed here, though the field itself accepts any VideoCapturer
     * if assigned directly.
     */
    public VideoCapturerBundle(@Nullable CameraVideoCapturer capturer, int width, int height, int frameRate) {
        this.videoCapturer = capturer;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
}
