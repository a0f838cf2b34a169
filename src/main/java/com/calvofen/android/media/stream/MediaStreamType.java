package com.calvofen.android.media.stream;

import com.calvofen.android.media.utils.Annotate;

/**
 * definition of the types of streams supported by the system
 */
@Annotate
public enum MediaStreamType {
    /**
     * Declaration order sets ordinal(); inserting or reordering constants shifts later ordinals.
     */
    Camera,
    ScreenShare,
    /**
     * spare streams
     */
    Custom1,
    Custom2,
    Custom3,
    Custom4,
    Custom5,
    Custom6,
    Custom7,
    Custom8
}
