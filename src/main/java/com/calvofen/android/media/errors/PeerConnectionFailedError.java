/*
 * Checked MediaEngineException subtype that only passes its required message to the superclass.
 */
package com.calvofen.android.media.errors;

import android.support.annotation.NonNull;

public class PeerConnectionFailedError extends MediaEngineException {
    public PeerConnectionFailedError(@NonNull String errorMessage) {
        super(errorMessage);
    }
}
