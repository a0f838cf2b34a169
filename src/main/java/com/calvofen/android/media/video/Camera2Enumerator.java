/*
 * Hands the context to WebRTC's Camera2 enumerator and takes the front and back look-ups from the
 * interface's defaults.
 */
package com.calvofen.android.media.video;

import android.content.Context;

/**
 * WebRTC's Camera2 enumerator with the front and back look-ups.
 */
public class Camera2Enumerator extends org.webrtc.Camera2Enumerator implements CameraEnumeratorInterface {

    public Camera2Enumerator(Context context) {
        super(context);
    }
}
