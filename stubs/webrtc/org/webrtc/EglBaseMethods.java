/*
 * Stand-in for WebRTC's Java API (org.webrtc), which no registry here serves and whose native
 * library cannot load on this JVM. It keeps only the members this library calls; it makes no frames.
 */
package org.webrtc;

/** An EGL base that draws nothing: it only hands out its context. */
public class EglBaseMethods implements EglBase {
    public static final int[] CONFIG_PIXEL_BUFFER = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3033, 0x0001, 0x3038};

    private final Context context = new Context() { };

    public static EglBaseMethods createEgl10(int[] configAttributes) {
        return new EglBaseMethods();
    }

    public static EglBaseMethods createEgl14(int[] configAttributes) {
        return new EglBaseMethods();
    }

    @Override
    public Context getEglBaseContext() {
        return context;
    }

    /** It holds no EGL display, context or surface, so there is nothing to free. */
    @Override
    public void release() {
    }
}
