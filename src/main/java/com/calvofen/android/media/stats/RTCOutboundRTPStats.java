/*
 * Maps one "outbound-rtp" entry onto public fields; keys the entry lacks leave numbers at 0,
 * booleans false and strings null.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "outbound-rtp" stats of one sent RTP stream. Unknown JSON keys are ignored, and each field is
 * filled only from the key of the same name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCOutboundRTPStats extends AbstractStats<JSONObject> {
    public String type;
    public String id;
    public long timestamp;
    /**
     * Held as long so that an SSRC, an unsigned 32-bit value, keeps values above the int range.
     */
    public long ssrc;
    public boolean isRemote;
    public String kind;
    public String mediaType;
    public String mid;
    public String trackId;
    public String transportId;
    public String codecId;
    public String remoteId;
    public long packetsSent;
    public long bytesSent;
    public long headerBytesSent;
    public long retransmittedPacketsSent;
    public long retransmittedBytesSent;
    public double targetBitrate;
    public long framesEncoded;
    public long keyFramesEncoded;
    public long qpSum;
    public long nackCount;
    public long firCount;
    public long pliCount;

    /**
     * Builds a fresh JSONObject from the raw entry on each call, keeping the keys that have no
     * field here.
     */
    @Nullable
    public JSONObject toJson() throws JSONException {
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
