/*
 * Abstract source of video capturers: a subclass builds a VideoCapturerBundle for an optional
 * device id, or returns null, and is told when a capturer is disposed or the capture format
 * changes. It can be reset through clear, and a public Constraints object carries default capture
 * settings.
 */
package com.calvofen.android.media.utils;

import android.support.annotation.NonNull;

import javax.annotation.Nullable;

import org.webrtc.VideoCapturer;

@Annotate
public abstract class VideoCapturerProvider {
    /**
     * Starts at width 1080, height 720 and 25 frames per second; the field and its values are
     * public, so callers may replace or edit them.
     */
    @NonNull public Constraints constraints = new Constraints(1080, 720, 25);

    @Nullable
    public abstract VideoCapturerBundle createVideoCapturer(@Nullable String deviceId);

    @NonNull
    public abstract void onVideoCapturerDisposed(@NonNull VideoCapturer videoCapturer);

    /**
     * Signal from the platform that the video capture format was changed
     */
    abstract public boolean changeCaptureFormat(int width, int height, int frameRate);

    /**
     * Reset provider if necessary
     */
    public abstract void clear();

    /**
     * sub class defining constraints
     */
    public static class Constraints {
        public int width;
        public int height;
        public int frameRate;

        /**
         * Stores the three values as given, with no range checks.
         */
        public Constraints(int width, int height, int frameRate ) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
        }
    }
}
