/*
 * One local candidate statistics entry, with the same fields as RTCRemoteCandidateStats. Jackson
 * fills them and skips unknown properties, and toJson rebuilds from the stored raw JSON rather
 * than from the fields.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCLocalCandidateStats extends AbstractStats<JSONObject> {

    public String type;
    public String id;
    public long timestamp;
    public String transportId;
    public boolean isRemote;
    public String ip;
    public long port;
    public String protocol;
    public String candidateType;
    public long priority;
    public boolean deleted;

    @Nullable
    public JSONObject toJson() throws JSONException {
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
