/*
 * Maps one "track" stats entry onto public fields; keys the entry lacks leave numbers at 0,
 * booleans false and strings null.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "track" stats of one media track. Unknown JSON keys are ignored, and each field is filled only
 * from the key of the same name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCMediaStreamTrackStats extends AbstractStats<JSONObject> {
    public String type;
    public String id;
    public long timestamp;
    public String trackIdentifier;
    public boolean remoteSource;
    public boolean ended;
    public boolean detached;
    public String kind;
    public long frameWidth;
    public long frameHeight;
    public double framesPerSecond;
    public long framesSent;
    public long framesReceived;
    public long framesDecoded;
    public long framesDropped;
    public double audioLevel;
    public double totalAudioEnergy;
    public double totalSamplesDuration;

    /**
     * Parses the raw entry again on each call, so the object holds every key, including those with
     * no field here, and edits to it don't change these fields.
     */
    @Nullable
    public JSONObject toJson() throws JSONException {
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
