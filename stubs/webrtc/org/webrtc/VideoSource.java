/*
 * Stand-in for WebRTC's Java API (org.webrtc), which no registry here serves and whose native
 * library cannot load on this JVM. It keeps only the members this library calls; it makes no frames.
 */
package org.webrtc;

/** Wraps a native video source handle; its observer is the capturers' way into that source. */
public class VideoSource {
    /**
     * Forwards nothing to any native source, unlike WebRTC's observer.
     */
    private final CapturerObserver capturerObserver = new CapturerObserver() { };

    public VideoSource(long nativeSource) {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }
}
