/*
 * Checked MediaEngineException subtype that only passes its required message to the superclass.
 */
package com.calvofen.android.media.errors;

import android.support.annotation.NonNull;

public class PeerConnectionDisconnectedError extends MediaEngineException {
    public PeerConnectionDisconnectedError(@NonNull String errorMessage) {
        super(errorMessage);
    }
}
