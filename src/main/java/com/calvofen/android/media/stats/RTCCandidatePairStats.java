/*
 * One candidate-pair statistics entry. Jackson fills the public fields and skips unknown JSON
 * properties instead of failing.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCCandidatePairStats extends AbstractStats<JSONObject> {
    public String type;
    public String id;
    public long timestamp;
    public String transportId;
    public String localCandidateId;
    public String remoteCandidateId;
    public String state;
    public long priority;
    /**
     * nominated and writable are held as text, not as booleans.
     */
    public String nominated;
    public String writable;
    public long bytesSent;
    public long bytesReceived;
    public double totalRoundTripTime;
    public double currentRoundTripTime;
    public long availableOutgoingBitrate;
    public long requestsReceived;
    public long requestsSent;
    public long responsesReceived;
    public long responsesSent;
    public long consentRequestsSent;

    @Nullable
    public JSONObject toJson() throws JSONException {
        // Built from the stored raw JSON and not from the public fields, so changes made to those
        // fields do not appear in the result.
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
