/*
 * Maps one "peer-connection" entry onto its id, timestamp and data channel counters; counters the
 * entry lacks stay 0.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "peer-connection" stats. Unknown JSON keys are ignored, and each field is filled only from the
 * key of the same name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCPeerConnectionStats extends AbstractStats<JSONObject> {
    public String type;
    public String id;
    public long timestamp;
    public long dataChannelsOpened;
    public long dataChannelsClosed;

    /**
     * Rebuilds the full raw entry as a new JSONObject on each call.
     */
    @Nullable
    public JSONObject toJson() throws JSONException {
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
