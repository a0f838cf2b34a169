/*
 * Checked exception raised by the media engine, for example when native initialization fails.
 */
package com.calvofen.android.media;

public class MediaEngineException extends Exception {
    public MediaEngineException(String message) {
        super(message);
    }
}
