/*
 * Stand-in for WebRTC's Java API (org.webrtc), which no registry here serves and whose native
 * library cannot load on this JVM. It keeps only the members this library calls; it makes no frames.
 */
package org.webrtc;

/**
 * WebRTC's interface also declares getSupportedFormats; this one does not.
 */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
