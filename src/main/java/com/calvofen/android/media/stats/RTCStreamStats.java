/*
 * Maps one "stream" entry onto its identifier and the ids of its tracks.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "stream" stats of one media stream and its tracks. Unknown JSON keys are ignored, and each field
 * is filled only from the key of the same name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCStreamStats extends AbstractStats<JSONObject> {
    public String type;
    public String id;
    public long timestamp;
    public String streamIdentifier;
    /**
     * Stays null when the entry has no trackIds array.
     */
    public String[] trackIds;

    /**
     * Rebuilds the full raw entry as a new JSONObject on each call.
     */
    @Nullable
    public JSONObject toJson() throws JSONException {
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
