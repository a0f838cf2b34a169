/*
 * Stand-in for WebRTC's Java API (org.webrtc), which no registry here serves and whose native
 * library cannot load on this JVM. It keeps only the members this library calls; it makes no frames.
 */
package org.webrtc;

public class Camera1Capturer extends CameraCapturer {
    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        super(cameraName, eventsHandler, new Camera1Enumerator(captureToTexture));
    }
}
