/*
 * Stand-in for WebRTC's Java API (org.webrtc), which no registry here serves and whose native
 * library cannot load on this JVM. It keeps only the members this library calls; it makes no frames.
 */
package org.webrtc;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    /** Null without an EGL context, as for a helper whose EGL setup failed. */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        // A null shared context gives null here, while WebRTC then makes an unshared context.
        return null == sharedContext ? null : new SurfaceTextureHelper();
    }

    /** It starts no thread and holds no texture, so there is nothing to stop. */
    public void dispose() {
    }
}
