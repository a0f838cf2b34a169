/*
 * Stand-in for WebRTC's Java API (org.webrtc), which no registry here serves and whose native
 * library cannot load on this JVM. It keeps only the members this library calls; it makes no frames.
 */
package org.webrtc;

/** An EGL base that draws nothing: it only hands out its context. */
public interface EglBase {
    int[] CONFIG_PIXEL_BUFFER = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3033, 0x0001, 0x3038};

    interface Context {
    }

    /**
     * configAttributes is ignored and no EGL context is made, unlike WebRTC, which makes one or
     * throws.
     */
    static EglBase createEgl10(int[] configAttributes) {
        return create();
    }

    static EglBase createEgl14(int[] configAttributes) {
        return create();
    }

    /** It holds no EGL display, context or surface, so release frees nothing. */
    private static EglBase create() {
        Context context = new Context() { };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
