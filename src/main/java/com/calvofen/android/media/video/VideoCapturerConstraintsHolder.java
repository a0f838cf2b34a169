/*
 * A mutable holder for capture width, height and frame rate. Each setter returns this so calls can
 * be chained, and from copies all three values from another holder.
 */
package com.calvofen.android.media.video;

public class VideoCapturerConstraintsHolder {
    /**
     * All three values stay 0 until they are set.
     */
    private int width;
    private int height;
    private int frameRate;

    public VideoCapturerConstraintsHolder setWidth(int width) {
        this.width = width;
        return this;
    }

    public VideoCapturerConstraintsHolder setHeight(int height) {
        this.height = height;
        return this;
    }

    public VideoCapturerConstraintsHolder setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * Overwrites this holder's three values and returns this. A null argument throws
     * NullPointerException, and passing the holder itself changes nothing.
     */
    public VideoCapturerConstraintsHolder from(VideoCapturerConstraintsHolder properties) {
        this.frameRate = properties.frameRate;
        this.width = properties.width;
        this.height = properties.height;

        return this;
    }
}
