/*
 * Checked exception that each shown error type extends; it holds only a message.
 */
package com.calvofen.android.media.errors;

import android.support.annotation.NonNull;

public class MediaEngineException extends Exception {
    public MediaEngineException(@NonNull String errorMessage) {
        super(errorMessage);
    }
}
