/*
 * One transport statistics entry that holds ids for the selected candidate pair and for the local
 * and remote certificates. Jackson fills the fields and skips unknown ones, and toJson uses the
 * stored raw JSON.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCTransportStats extends AbstractStats<JSONObject> {

    public String type;
    public String id;
    public long timestamp;
    public long bytesSent;
    public long bytesReceived;
    public String dtlsState;
    public String selectedCandidatePairId;
    public String localCertificateId;
    public String remoteCertificateId;

    @Nullable
    public JSONObject toJson() throws JSONException {
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
