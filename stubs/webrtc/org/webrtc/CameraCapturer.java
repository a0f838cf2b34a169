/*
 * Stand-in for WebRTC's Java API (org.webrtc), which no registry here serves and whose native
 * library cannot load on this JVM. It keeps only the members this library calls; it makes no frames.
 */
package org.webrtc;

/** A camera capturer over an enumerator's devices; switchCamera moves to the next one. */
public abstract class CameraCapturer extends StateKeepingCapturer implements CameraVideoCapturer {
    private final CameraEnumerator cameraEnumerator;
    private String cameraName;

    /**
     * Ignores eventsHandler, unlike WebRTC.
     */
    public CameraCapturer(String cameraName, CameraEventsHandler eventsHandler, CameraEnumerator cameraEnumerator) {
        this.cameraName = cameraName;
        this.cameraEnumerator = cameraEnumerator;
    }

    public synchronized String getCameraName() {
        return cameraName;
    }

    /**
     * Switches at once on the calling thread; WebRTC's switch runs on its camera thread and fails
     * unless capturing.
     */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] deviceNames = cameraEnumerator.getDeviceNames();
        if (deviceNames.length < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        boolean isFrontCamera;
        synchronized (this) {
            cameraName = deviceNames[(java.util.Arrays.asList(deviceNames).indexOf(cameraName) + 1) % deviceNames.length];
            isFrontCamera = cameraEnumerator.isFrontFacing(cameraName);
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(isFrontCamera);
        }
    }
}
