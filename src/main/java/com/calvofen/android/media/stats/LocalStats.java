/*
 * Wraps one peer's report and parses it on demand into typed stats.
 */
package com.calvofen.android.media.stats;

import android.support.annotation.NonNull;

import com.calvofen.android.media.utils.MediaStats;

import java.util.List;

/**
 * One peer's stats report from the engine: a JSON array of stats entries, kept raw by MediaStats
 * and read as typed stats here.
 */
public class LocalStats extends MediaStats {

    public LocalStats(@NonNull String peerId, @NonNull String report) {
        super(peerId);
        setStats(report);
    }

    /**
     * A malformed report reads as an empty array (see MediaStats.toJson), so it has no stats.
     */
    @NonNull
    public List<AbstractStats> getStats() {
        // Parses the report anew on each call through StatsBuilderFactory.build, so each call
        // returns a new list in the report's order.
        return StatsBuilderFactory.build(toJson());
    }
}
