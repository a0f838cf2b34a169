package com.calvofen.android.media.utils;

import java.lang.annotation.Documented;

/**
 * Marker for the types of the library's public surface. It carries no values and is not kept at
 * run time.
 */
@Documented
public @interface Annotate {
}
