/*
 * One inbound RTP stream statistics entry, filled by Jackson with unknown properties skipped.
 * toJson returns an object built from the stored raw JSON, and toString gives a short one-line
 * summary.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCInboundRTPStreamStats extends AbstractStats<JSONObject> {
    public String type;
    public String id;
    public long timestamp;
    public long ssrc;
    public boolean isRemote;
    public String mediaType;
    public String trackId;
    public String transportId;
    public String codecId;
    public long packetsReceived;
    public long bytesReceived;
    public long packetsLost;
    public double jitter;
    public double fractionLost;
    public double roundTripTime;
    public long packetsDiscarded;
    public long packetsRepaired;
    public long burstPacketsLost;
    public long burstPacketsDiscarded;
    public long burstLossCount;
    public long burstDiscardCount;
    public double burstLossRate;
    public double burstDiscardRate;
    public double gapLossRate;
    public double gapDiscardRate;
    public long framesDecoded;

    /**
     * The private constructor leaves creation to this class or to reflection, which Jackson uses
     * when deserializing.
     */
    private RTCInboundRTPStreamStats() { }

    @Nullable
    public JSONObject toJson() throws JSONException {
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }

    @NonNull
    @Override
    public String toString() {
        // For example, mediaType "video" with 120 packets, 96000 bytes and timestamp 1500 gives
        // "inbound := video 120 96000 1500". A null mediaType prints as "null".
        return "inbound := " + mediaType + " " + packetsReceived + " " + bytesReceived + " " + timestamp;
    }
}
