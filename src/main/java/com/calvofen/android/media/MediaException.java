/*
 * Checked exception that carries only a text message, with no cause.
 */
package com.calvofen.android.media;

@SuppressWarnings("unused")
public class MediaException extends Exception{

    public MediaException(String msg) {
        super(msg);
    }
}
