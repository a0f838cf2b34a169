/*
 * Checks how a JSON stats report becomes typed stats: StatsBuilderFactory.build on a well-formed
 * report, and LocalStats given text that does not parse.
 */
package com.calvofen.android.media.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsBuilderFactoryTest {

    @Test
    public void buildsTypedStatsAndKeepsEachEntry() throws Exception {
        // Kept in its own variable so the raw JSON can be compared verbatim later; "bogus" is no
        // stats field, yet toJson must still give it back.
        String inbound = "{\"type\":\"inbound-rtp\",\"id\":\"in1\",\"mediaType\":\"audio\",\"packetsReceived\":12,\"jitter\":0.5,\"bogus\":true}";
        JSONArray report = new JSONArray("[" + inbound + ","
                + "{\"type\":\"outbound-rtp\",\"id\":\"out1\",\"kind\":\"video\",\"bytesSent\":900},"
                + "{\"type\":\"track\",\"id\":\"t1\",\"trackIdentifier\":\"video1\",\"frameWidth\":640},"
                + "{\"type\":\"stream\",\"id\":\"s1\",\"streamIdentifier\":\"stream1\",\"trackIds\":[\"t1\",\"t2\"]},"
                + "{\"type\":\"peer-connection\",\"id\":\"pc\",\"dataChannelsOpened\":2},"
                + "{\"type\":\"unknown-kind\",\"id\":\"x\"},{\"id\":\"no type\"},42]");

        List<AbstractStats> stats = StatsBuilderFactory.build(report);

        // Eight entries go in but only the five of known types come out, in report order: the
        // unknown type, the entry with no type and the bare number 42 are all left out.
        assertEquals(5, stats.size());
        RTCInboundRTPStreamStats in = (RTCInboundRTPStreamStats) stats.get(0);
        assertEquals("inbound-rtp", in.type);
        assertEquals("audio", in.mediaType);
        assertEquals(12, in.packetsReceived);
        assertEquals(0.5, in.jitter, 0);
        assertEquals(inbound, in.getRawJson());
        assertTrue(in.toJson().getBoolean("bogus"));
        assertEquals(900, ((RTCOutboundRTPStats) stats.get(1)).bytesSent);
        assertEquals("outbound-rtp", ((RTCOutboundRTPStats) stats.get(1)).type);
        assertEquals(640, ((RTCMediaStreamTrackStats) stats.get(2)).frameWidth);
        assertEquals("t2", ((RTCStreamStats) stats.get(3)).trackIds[1]);
        assertEquals(2, ((RTCPeerConnectionStats) stats.get(4)).dataChannelsOpened);
    }

    @Test
    public void malformedReportHasNoStats() {
        // The array is cut off before its closing brackets, so it cannot parse; the stats come out
        // empty while the user id is still kept.
        LocalStats stats = new LocalStats("peer", "[{\"type\":\"codec\"");
        assertEquals(0, stats.toJson().length());
        assertTrue(stats.getStats().isEmpty());
        assertEquals("peer", stats.userId());
    }
}
