/*
 * Holds a user id and a raw stats string, returning the string unchanged from toString or parsed
 * as a JSON array from toJson.
 */
package com.calvofen.android.media.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;

public class MediaStats {

    public String userId;
    private String stats = "";
    private MediaStats() {}

    public MediaStats(@NonNull final String userId) {
        this();
        this.userId = userId;
    }

    @NonNull
    public String userId() {
        return userId;
    }

    @Nullable
    public JSONArray toJson() {
        // Any text that fails to parse as a JSON array gives a new empty array instead of
        // throwing, so callers need no exception handling.
        try {
            return new JSONArray(stats);
        }
        catch (Exception e) {
            return new JSONArray();
        }
    }

    public void setStats(final String stats) {
        this.stats = stats;
    }

    @NonNull
    @Override
    public String toString() {
        return this.stats;
    }
}
