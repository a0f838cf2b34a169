/*
 * Stand-in for the native media engine (the JNI libraries MediaEngine loads), which cannot be had
 * here. Under Robolectric it implements MediaEngine's native methods; its answers are computed from
 * what the Java code hands it, and its callbacks come from its own thread, as a native engine's do.
 * It sends no media and renders nothing.
 */
package com.calvofen.android.nativeengine;

import android.content.Context;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;
import com.calvofen.android.media.peer.SdpCandidate;
import com.calvofen.android.media.stats.LocalStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.EglBase;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.audio.WebRtcOverrideRecordThread;

@Implements(MediaEngine.class)
public class ShadowMediaEngine {
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final AtomicLong PORTS = new AtomicLong(49152);
    private static final Map<Long, String> STREAM_LABELS = new ConcurrentHashMap<>();
    private static volatile boolean uniquePeer;

    @RealObject
    private MediaEngine engine;

    private final ExecutorService engineThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in media engine");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Peer> peers = new HashMap<>();
    private final Map<String, Long> renderers = new HashMap<>();
    private String peerId;
    private AbstractNativeMediaCryptoCallback cryptoDelegate;
    private long videoSource;
    private long screenSource;
    private boolean muted;
    private boolean audio3D;

    /** One m= section of a session description. */
    private static final class Section {
        String media;
        String mLine;
        String mid;
        String streamId;
        boolean slides;
        final List<String[]> rtpmaps = new ArrayList<>();
    }

    private static final class Peer {
        final boolean gathering;
        String remoteType;
        List<Section> remote = new ArrayList<>();
        List<Section> local = new ArrayList<>();
        final Map<String, Long> streams = new LinkedHashMap<>();
        final Map<String, Boolean> screenStreams = new HashMap<>();
        final List<SdpCandidate> localCandidates = new ArrayList<>();
        final List<SdpCandidate> remoteCandidates = new ArrayList<>();
        double azimuth;
        double distance;

        Peer(boolean gathering) {
            this.gathering = gathering;
        }
    }

    /** The label of the remote stream behind a handle: its a=msid stream id. */
    static String labelOf(long nativeStream) {
        return STREAM_LABELS.get(nativeStream);
    }

    public synchronized String getPeerId() {
        return peerId;
    }

    public synchronized AbstractNativeMediaCryptoCallback getCryptoDelegate() {
        return cryptoDelegate;
    }

    public synchronized long getVideoSource() {
        return videoSource;
    }

    public synchronized long getScreenSource() {
        return screenSource;
    }

    public synchronized boolean hasPeer(String peerId) {
        return peers.containsKey(peerId);
    }

    /** The native renderer that shows a peer's stream, or null. */
    public synchronized Long getRenderer(String peerId, String label) {
        return renderers.get(peerId + "/" + label);
    }

    @Implementation
    protected static void setUniquePeer(boolean unique) {
        uniquePeer = unique;
    }

    @Implementation
    protected static String getSDPVersion() {
        return "stand-in media engine 1.0";
    }

    @Implementation
    protected synchronized boolean Init(Context context, String managerId, EglBase.Context eglBaseContext,
                                        VideoCapturer videoCapturer, VideoEncoderFactory videoEncoderFactory,
                                        VideoDecoderFactory videoDecoderFactory, AbstractNativeMediaCryptoCallback delegate) {
        // Other peers reach this one by its id, so an engine without one can't start.
        if (managerId.isEmpty()) {
            return false;
        }
        peerId = managerId;
        cryptoDelegate = delegate;
        return true;
    }

    @Implementation
    protected synchronized boolean Release() {
        peers.clear();
        return true;
    }

    @Implementation
    protected synchronized void StartVideo(long nativeSource) {
        videoSource = nativeSource;
    }

    @Implementation
    protected synchronized void StopVideo() {
        videoSource = 0;
    }

    @Implementation
    protected synchronized void StartScreenShare(long nativeSource) {
        screenSource = nativeSource;
    }

    @Implementation
    protected synchronized void StopScreenShare() {
        screenSource = 0;
    }

    @Implementation
    protected synchronized boolean SetCryptoDelegate(AbstractNativeMediaCryptoCallback nativeMediaCryptoCallback) {
        cryptoDelegate = nativeMediaCryptoCallback;
        return true;
    }

    @Implementation
    protected long CreateVideoSinkRenderer(VideoSink videoSink) {
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected long CreateVideoSource(SurfaceTextureHelper helper, boolean screenShare) {
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected synchronized void AttachMediaStream(String id, String label, long nativeVideoSinkWrapper) {
        renderers.put(id + "/" + label, nativeVideoSinkWrapper);
    }

    @Implementation
    protected synchronized void UnAttachMediaStream(String id, String label, long nativeVideoSinkWrapper) {
        renderers.remove(id + "/" + label, nativeVideoSinkWrapper);
    }

    @Implementation
    protected synchronized boolean CreatePeerConnection(String peerId, boolean gathering) {
        return null == peers.putIfAbsent(peerId, new Peer(gathering));
    }

    @Implementation
    protected synchronized boolean ClosePeerConnection(String peerId) {
        Peer peer = peers.remove(peerId);
        if (null == peer) {
            return false;
        }
        engineThread.execute(() -> peer.streams.forEach((streamId, handle) -> {
            if (peer.screenStreams.get(streamId)) {
                engine.onScreenStreamRemoved(peerId, handle);
            } else {
                engine.onStreamRemoved(peerId, handle);
            }
            STREAM_LABELS.remove(handle);
        }));
        return true;
    }

    @Implementation
    protected synchronized String SetPeerDescription(String peerId, long callbackId, String type, String description) {
        Peer peer = peers.get(peerId);
        if (null == peer || !("offer".equals(type) || "answer".equals(type))) {
            return null;
        }
        peer.remoteType = type;
        peer.remote = parse(description);

        // One remote stream per distinct a=msid stream id; a video section marked as slides makes it the screen.
        Map<String, Boolean> carried = new LinkedHashMap<>();
        for (Section section : peer.remote) {
            if (null != section.streamId) {
                carried.merge(section.streamId, section.slides && "video".equals(section.media), Boolean::logicalOr);
            }
        }
        carried.forEach((streamId, screen) -> {
            Long known = peer.streams.get(streamId);
            long handle = null == known ? HANDLES.incrementAndGet() : known;
            if (null == known) {
                peer.streams.put(streamId, handle);
                peer.screenStreams.put(streamId, screen);
                STREAM_LABELS.put(handle, streamId);
            }
            boolean isScreen = peer.screenStreams.get(streamId);
            engineThread.execute(() -> {
                if (isScreen) {
                    if (null == known) {
                        engine.onScreenStreamAdded(peerId, handle);
                    }
                } else if (null == known) {
                    engine.onStreamAdded(peerId, handle);
                } else {
                    engine.onStreamUpdated(peerId, handle);
                }
            });
        });
        return description;
    }

    @Implementation
    protected synchronized boolean CreateAnswer(String peerId) {
        Peer peer = peers.get(peerId);
        if (null == peer || !"offer".equals(peer.remoteType)) {
            return false;
        }
        StringBuilder answer = new StringBuilder("v=0\r\no=- ").append(HANDLES.incrementAndGet())
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        List<SdpCandidate> candidates = new ArrayList<>();
        long port = PORTS.getAndIncrement();
        for (int index = 0; index < peer.remote.size(); index++) {
            Section offered = peer.remote.get(index);
            String[] mLine = offered.mLine.split(" ", 3);
            answer.append(mLine[0]).append(" 9 ").append(mLine[2]).append("\r\nc=IN IP4 0.0.0.0\r\n");
            if (null != offered.mid) {
                answer.append("a=mid:").append(offered.mid).append("\r\n");
            }
            for (String[] rtpmap : offered.rtpmaps) {
                answer.append("a=rtpmap:").append(rtpmap[0]).append(' ').append(rtpmap[1]).append("\r\n");
            }
            candidates.add(new SdpCandidate(offered.mid, index,
                    "candidate:1 1 udp 2130706431 127.0.0.1 " + port + " typ host"));
        }
        String sdp = answer.toString();
        peer.local = parse(sdp);
        if (peer.gathering) {
            peer.localCandidates.addAll(candidates);
        }
        engineThread.execute(() -> {
            engine.onSessionCreated(peerId, "answer", sdp);
            if (peer.gathering) {
                engine.onIceCandidateDiscovered(peerId, candidates.toArray(new SdpCandidate[0]));
                engine.onIceGatheringComplete(peerId);
            }
        });
        return true;
    }

    @Implementation
    protected synchronized boolean SetPeerCandidate(String peerId, String candidateSdpMid, int candidateSdpMlineIndex, String candidateDescription) {
        Peer peer = peers.get(peerId);
        if (null == peer) {
            return false;
        }
        peer.remoteCandidates.add(new SdpCandidate(candidateSdpMid, candidateSdpMlineIndex, candidateDescription));
        return true;
    }

    @Implementation
    protected synchronized boolean SetPeerPosition(String peerId, double azimuth, double distance) {
        Peer peer = peers.get(peerId);
        if (null == peer) {
            return false;
        }
        peer.azimuth = azimuth;
        peer.distance = distance;
        return true;
    }

    @Implementation
    protected synchronized void SetMute(boolean isMuted) {
        muted = isMuted;
    }

    @Implementation
    protected synchronized boolean SetAudio3D(boolean isO3D) {
        audio3D = isO3D;
        return true;
    }

    /** The microphone is a tone whose level moves with time; it is silent while muted or off. */
    @Implementation
    protected synchronized int GetLocalVuMeter() {
        return muted || !WebRtcOverrideRecordThread.isMicrophoneActive() ? 0 : toneLevel();
    }

    @Implementation
    protected synchronized double GetPeerVuMeter(String peerId) {
        Peer peer = peers.get(peerId);
        if (null == peer) {
            return 0;
        }
        for (Section section : peer.remote) {
            if ("audio".equals(section.media)) {
                return toneLevel();
            }
        }
        return 0;
    }

    @Implementation
    protected synchronized LocalStats GetLocalStats(String peerId) {
        JSONArray report = new JSONArray();
        Peer peer = peers.get(peerId);
        if (null != peer) {
            long timestamp = System.currentTimeMillis();
            Map<String, Map<String, Object>> codecs = new LinkedHashMap<>();
            List<Section> sections = new ArrayList<>(peer.remote);
            sections.addAll(peer.local);
            for (Section section : sections) {
                for (String[] rtpmap : section.rtpmaps) {
                    String[] encoding = rtpmap[1].split("/");
                    String id = "RTCCodec_" + section.mid + "_" + rtpmap[0];
                    Map<String, Object> codec = entry("codec", id, timestamp);
                    codec.put("payloadType", Long.parseLong(rtpmap[0]));
                    codec.put("mimeType", section.media + "/" + encoding[0]);
                    codec.put("clockRate", Long.parseLong(encoding[1]));
                    codecs.putIfAbsent(id, codec);
                }
            }
            codecs.values().forEach(codec -> report.put(new JSONObject(codec)));
            addCandidates(report, "local-candidate", peer.localCandidates, timestamp);
            addCandidates(report, "remote-candidate", peer.remoteCandidates, timestamp);
        }
        return new LocalStats(peerId, report.toString());
    }

    private static int toneLevel() {
        return 1 + (int) (Math.abs(Math.sin(System.nanoTime() / 1e8)) * 32766);
    }

    private static Map<String, Object> entry(String type, String id, long timestamp) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("type", type);
        entry.put("id", id);
        entry.put("timestamp", timestamp);
        return entry;
    }

    /** candidate:foundation component protocol priority ip port typ type; others are left out. */
    private static void addCandidates(JSONArray report, String type, List<SdpCandidate> candidates, long timestamp) {
        for (int index = 0; index < candidates.size(); index++) {
            SdpCandidate candidate = candidates.get(index);
            String[] fields = candidate.getSdp().replaceFirst("^a=", "").split(" ");
            if (fields.length < 8 || !fields[0].startsWith("candidate:") || !"typ".equals(fields[6])) {
                continue;
            }
            Map<String, Object> stats = entry(type, type + "_" + index, timestamp);
            stats.put("transportId", "RTCTransport_" + candidate.getSdpMid());
            stats.put("isRemote", "remote-candidate".equals(type));
            stats.put("protocol", fields[2].toLowerCase());
            stats.put("priority", Long.parseLong(fields[3]));
            stats.put("ip", fields[4]);
            stats.put("port", Long.parseLong(fields[5]));
            stats.put("candidateType", fields[7]);
            report.put(new JSONObject(stats));
        }
    }

    private static List<Section> parse(String sdp) {
        List<Section> sections = new ArrayList<>();
        Section section = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                section = new Section();
                section.mLine = line;
                section.media = line.substring(2).split(" ")[0];
                sections.add(section);
            } else if (null == section) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                section.mid = line.substring(6).trim();
            } else if (line.startsWith("a=msid:")) {
                section.streamId = line.substring(7).trim().split(" ")[0];
            } else if (line.startsWith("a=content:slides")) {
                section.slides = true;
            } else if (line.startsWith("a=rtpmap:")) {
                section.rtpmaps.add(line.substring(9).trim().split(" ", 2));
            }
        }
        return sections;
    }
}
