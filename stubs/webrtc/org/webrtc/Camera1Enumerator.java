/*
 * Stand-in for WebRTC's Java API (org.webrtc), which no registry here serves and whose native
 * library cannot load on this JVM. It keeps only the members this library calls; it makes no frames.
 */
package org.webrtc;

import android.hardware.Camera;

/** The cameras of the android.hardware.Camera API, named by their index. */
@SuppressWarnings("deprecation")
public class Camera1Enumerator implements CameraEnumerator {
    private final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        String[] deviceNames = new String[Camera.getNumberOfCameras()];
        for (int index = 0; index < deviceNames.length; index++) {
            // Names are bare indexes here, where WebRTC's Camera1Enumerator names a camera by its
            // index, facing and orientation.
            deviceNames[index] = String.valueOf(index);
        }
        return deviceNames;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return getFacing(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return getFacing(deviceName) == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(deviceName, eventsHandler, captureToTexture);
    }

    private static int getFacing(String deviceName) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Integer.parseInt(deviceName), info);
        return info.facing;
    }
}
