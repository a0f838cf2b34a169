/*
 * Turns a report array into typed stats, one object per usable entry in the report's order, and
 * parses stored entries back into JSONObject for the subclasses' toJson.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.NonNull;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds typed stats from the engine's JSON. Jackson picks each subclass from the entry's "type",
 * and the built object keeps the entry it came from as its raw JSON.
 */
public final class StatsBuilderFactory {
    private static final String TAG = StatsBuilderFactory.class.getSimpleName();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private StatsBuilderFactory() { }

    @NonNull
    static JSONObject toJsonObject(@NonNull String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * An entry that is not an object, or whose type is missing or unknown, is logged and skipped.
     */
    @NonNull
    public static List<AbstractStats> build(@NonNull JSONArray report) {
        List<AbstractStats> stats = new ArrayList<>();
        for (int index = 0; index < report.length(); index++) {
            // optJSONObject gives null for any entry that is not an object, such as a number or a
            // nested array.
            JSONObject entry = report.optJSONObject(index);
            // For a report whose second element is a number, entry 1 is logged as not an object
            // and the list holds only the other entries.
            if (null == entry) {
                Log.w(TAG, "build: entry " + index + " is not an object");
                continue;
            }
            // The entry is serialized again from its parsed form, so the stored raw JSON is this
            // text rather than the engine's original text.
            String json = entry.toString();
            try {
                // Jackson's parse and mapping errors are IOExceptions, so an entry with a missing
                // or unknown type lands in the catch below.
                AbstractStats built = MAPPER.readValue(json, AbstractStats.class);
                // Set after mapping, so toJson later sees the whole entry, including keys the
                // subclass ignores.
                built.setRawJson(json);
                stats.add(built);
            } catch (IOException e) {
                Log.w(TAG, "build: entry " + index + " skipped: " + e.getMessage());
            }
        }
        return stats;
    }
}
