/*
 * Stand-in for WebRTC's Java API (org.webrtc), which no registry here serves and whose native
 * library cannot load on this JVM. It keeps only the members this library calls; it makes no frames.
 */
package org.webrtc.audio;

/** Whether the record thread takes the microphone; the native engine stand-in reads it. */
public class WebRtcOverrideRecordThread {
    private static volatile boolean microphoneActive = true;

    public static void activateMicrophone(boolean active) {
        microphoneActive = active;
    }

    public static boolean isMicrophoneActive() {
        return microphoneActive;
    }
}
