/*
 * Stand-in for WebRTC's Java API (org.webrtc), which no registry here serves and whose native
 * library cannot load on this JVM. It keeps only the members this library calls; it makes no frames.
 */
package org.webrtc;

import android.content.Context;

/** A capturer that keeps its state: initialized, started with which size and frame rate, stopped, disposed. */
public abstract class StateKeepingCapturer implements VideoCapturer {
    private boolean initialized;
    private boolean capturing;
    private boolean disposed;
    private int width;
    private int height;
    private int framerate;

    /**
     * Ignores its arguments, while WebRTC's capturers keep the helper and observer to deliver
     * frames.
     */
    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        initialized = true;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (!initialized || disposed) {
            throw new IllegalStateException("startCapture before initialize or after dispose");
        }
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
    }

    @Override
    public synchronized void stopCapture() {
        capturing = false;
    }

    @Override
    public synchronized void dispose() {
        capturing = false;
        disposed = true;
    }

    public synchronized boolean isCapturing() {
        return capturing;
    }

    public synchronized boolean isDisposed() {
        return disposed;
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }

    public synchronized int getFramerate() {
        return framerate;
    }
}
