/*
 * Builds WebRTC's Camera1 enumerator with texture capture on; the front and back look-ups come
 * from the interface's default methods.
 */
package com.calvofen.android.media.video;

import android.content.Context;

/**
 * WebRTC's Camera1 enumerator (capture to texture) with the front and back look-ups.
 */
public class Camera1Enumerator extends org.webrtc.Camera1Enumerator implements CameraEnumeratorInterface {

    public Camera1Enumerator(Context context) {
        super(true);
    }
}
