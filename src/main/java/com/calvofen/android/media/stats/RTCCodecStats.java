/*
 * One codec statistics entry, filled by Jackson with unknown properties skipped. toJson works from
 * the stored raw JSON, so edits to these public fields are not reflected.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCCodecStats extends AbstractStats<JSONObject> {
    public String type;
    public String id;
    public long timestamp;
    public long payloadType;
    public String mimeType;
    public long clockRate;

    @Nullable
    public JSONObject toJson() throws JSONException {
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
