/*
 * Stand-in for the native media engine's part of MediaStream: the label look-up through the stream
 * handle that the engine stand-in (ShadowMediaEngine) gave out.
 */
package com.calvofen.android.nativeengine;

import com.calvofen.android.media.MediaStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStream.class)
public class ShadowMediaStream {

    @Implementation
    protected String nativeGetLabel(long nativeStream) {
        return ShadowMediaEngine.labelOf(nativeStream);
    }
}
