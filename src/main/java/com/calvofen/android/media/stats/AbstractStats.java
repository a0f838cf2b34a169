/*
 * Base for RTC statistics entries read from JSON. Jackson chooses a subclass by its "type" value
 * and fills that subclass's public fields, while the raw JSON text is stored separately and is
 * what each subclass's toJson works from. logForUnknownProperties compares the public field names
 * with the top-level keys of that raw text.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jackson picks the concrete subclass from the JSON "type" property, named by
 * StatsBuilderConstants.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type",
        visible = true)
@JsonSubTypes({
        // Because visible = true, the "type" value stays in the data after the subclass is chosen,
        // so each subclass's public type field can still receive it.
        @JsonSubTypes.Type(value = RTCTransportStats.class, name = StatsBuilderConstants.TRANSPORT),
        @JsonSubTypes.Type(value = RTCMediaStreamTrackStats.class, name = StatsBuilderConstants.MEDIASTREAM),
        @JsonSubTypes.Type(value = RTCPeerConnectionStats.class, name = StatsBuilderConstants.PEERCONNECTION),
        @JsonSubTypes.Type(value = RTCOutboundRTPStats.class, name = StatsBuilderConstants.OUTBOUNDRTP),
        @JsonSubTypes.Type(value = RTCInboundRTPStreamStats.class, name = StatsBuilderConstants.INBOUNDRTP),
        @JsonSubTypes.Type(value = RTCStreamStats.class, name = StatsBuilderConstants.STREAM),
        @JsonSubTypes.Type(value = RTCCodecStats.class, name = StatsBuilderConstants.CODEC),
        @JsonSubTypes.Type(value = RTCCertificateStats.class, name = StatsBuilderConstants.CERTIFICATE),
        @JsonSubTypes.Type(value = RTCLocalCandidateStats.class, name = StatsBuilderConstants.LOCAL_CANDIDATE),
        @JsonSubTypes.Type(value = RTCRemoteCandidateStats.class, name = StatsBuilderConstants.REMOTE_CANDIDATE),
        @JsonSubTypes.Type(value = RTCCandidatePairStats.class, name = StatsBuilderConstants.CANDIDATE_PAIR)
})
public abstract class AbstractStats<JSONTYPE> {

    // Starts as an empty JSON object, so until setRawJson is called, toJson and
    // logForUnknownProperties work on "{}".
    @NonNull
    private String rawJson = "{}";

    protected AbstractStats() { }

    protected void setRawJson(@NonNull String json) {
        this.rawJson = json;
    }

    @NonNull
    public String getRawJson() {
        return rawJson;
    }

    // Reports each public field that is absent from the JSON, then each JSON key with no matching
    // public field. With the default "{}", every public field is reported and no key is. A parse
    // error is printed and the method returns.
    public void logForUnknownProperties() {
        try {
            String TAG = getClass().getSimpleName();
            JSONObject object = new JSONObject(getRawJson());

            // getFields returns only public fields, inherited ones included, so the private
            // rawJson is never compared.
            Field[] fields = getClass().getFields();

            for (Field field : fields) {
                if (object.has(field.getName()) == false) {
                    Log.d("AbstractStats", TAG + " logForUnknownProperties: object property does not exists in json := " + field.getName());
                }
            }

            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                boolean found = false;
                for (Field field : fields) {
                    if (field.getName().equals(key)) {
                        found = true;
                    }
                }

                if (!found) {
                    Log.d("AbstractStats", TAG + " logForUnknownProperties: json property does not exists in object := " + key);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public abstract JSONTYPE toJson() throws JSONException;
}
