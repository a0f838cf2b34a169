/*
 * One certificate statistics entry, filled by Jackson with unknown properties skipped. toJson
 * returns an object built from the stored raw text, not from these fields.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCCertificateStats extends AbstractStats<JSONObject> {
    public String type;
    public String id;
    public long timestamp;
    public String fingerprint;
    public String fingerprintAlgorithm;
    public String base64Certificate;

    @Nullable
    public JSONObject toJson() throws JSONException {
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
