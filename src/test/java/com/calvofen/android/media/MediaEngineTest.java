/*
 * Drives MediaEngine under Robolectric against the native engine's shadow, checking camera and
 * screen capture, signalling, rendering, levels, stats and the crypto delegate. The test class is
 * itself the stream listener. It and the Engine subclass turn each callback into a short string on
 * a blocking queue, which tests read in order through next(). Private state, such as the capturers
 * and the shadow's peers, renderers and sources, is read through reflection and Shadow.extract.
 * connected() sets up the common case: one peer that has applied OFFER and reported both its
 * streams.
 */
package com.calvofen.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.calvofen.android.media.video.CameraEnumeratorTest.addCamera;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;

import com.calvofen.android.media.crypto.AbstractMediaCryptoCallback;
import com.calvofen.android.media.peer.SdpCandidate;
import com.calvofen.android.media.stats.AbstractStats;
import com.calvofen.android.media.stats.RTCCodecStats;
import com.calvofen.android.media.stats.RTCLocalCandidateStats;
import com.calvofen.android.media.stats.RTCRemoteCandidateStats;
import com.calvofen.android.media.video.ScreenCapturerHelper;
import com.calvofen.android.nativeengine.ShadowAbstractMediaCryptoCallback;
import com.calvofen.android.nativeengine.ShadowMediaEngine;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.CameraCapturer;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoSink;

@RunWith(RobolectricTestRunner.class)
public class MediaEngineTest implements MediaEngine.StreamListener {
    /**
     * Three sections: audio mid 0 and video mid 1 under stream1, and video mid 2, marked
     * content:slides, under screen1. The engine reports these as a camera stream and a
     * screen-share stream.
     */
    static final String OFFER = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=msid:stream1 audio1\r\na=rtpmap:111 opus/48000/2\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=msid:stream1 video1\r\na=rtpmap:96 VP8/90000\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:2\r\na=content:slides\r\na=msid:screen1 video2\r\na=rtpmap:96 VP8/90000\r\n";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Thread-safe collections, so callbacks can post from any thread while tests take events in
     * arrival order.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final Map<String, MediaStream> streams = new ConcurrentHashMap<>();

    /** The app's part: a MediaEngine subclass that reports what reaches it. */
    class Engine extends MediaEngine {
        /**
         * Uses the peer id me; the other constructor lets a test pass a different id, such as an
         * empty one that makes init fail.
         */
        Engine(boolean startWithVideo, boolean microphone, AbstractMediaCryptoCallback delegate) throws MediaEngineException {
            this("me", startWithVideo, microphone, delegate);
        }

        Engine(String peer, boolean startWithVideo, boolean microphone, AbstractMediaCryptoCallback delegate) throws MediaEngineException {
            super(context, peer, MediaEngineTest.this, new CameraVideoCapturer.CameraEventsHandler() { },
                    startWithVideo, microphone, delegate);
        }

        @Override
        protected void onEglBaseRecreated(EglBase eglBase) {
            events.add("egl " + (eglBase != null));
        }

        @Override
        public void onSessionCreated(String id, String type, String description) {
            // Records the number of pieces left after splitting on m=, so an answer with three
            // media sections records 4.
            events.add("session " + id + " " + type + " " + description.split("m=").length);
        }

        @Override
        public void onIceCandidateDiscovered(String id, SdpCandidate[] candidates) {
            // Records the count and only the second candidate's mid and line, so each event needs
            // at least two candidates.
            events.add("candidates " + id + " " + candidates.length + " " + candidates[1].getSdpMid() + " " + candidates[1].getSdp());
        }

        @Override
        public void onIceGatheringComplete(String id) {
            events.add("gathered " + id);
        }
    }

    /** XORs each byte with the ssrc, one byte a byte; counts what it got. */
    static class XorDelegate extends AbstractMediaCryptoCallback {
        /**
         * Counts calls where either buffer was null, which the crypto test expects for an address
         * that maps to no frame.
         */
        int nullBuffers;

        @Override
        public int encrypt(int media_type, int ssrc, ByteBuffer decrypted, int unencryped_size, ByteBuffer encrypted, int encrypted_size) {
            // XOR is its own inverse, so encrypting runs the same loop with the buffers passed
            // through in order; key 7 maps 1 to 6 and 3 to 4.
            return decrypt(media_type, ssrc, decrypted, unencryped_size, encrypted, encrypted_size);
        }

        @Override
        public int decrypt(int media_type, int ssrc, ByteBuffer encrypted, int encrypted_size, ByteBuffer decrypted, int decrypted_size) {
            if (null == encrypted || null == decrypted) {
                nullBuffers++;
                return 0;
            }
            // Writes at absolute indexes, so the buffers' positions don't move, and it returns the
            // input size as the output size.
            for (int index = 0; index < encrypted_size; index++) {
                decrypted.put(index, (byte) (encrypted.get(index) ^ ssrc));
            }
            return encrypted_size;
        }

        @Override
        public int getMaxCiphertextByteSize(int media_type, int frameSize) {
            // XOR keeps the size, so the ciphertext and plaintext limits equal the frame size.
            return frameSize;
        }

        @Override
        public int getMaxPlaintextByteSize(int media_type, int frameSize) {
            return frameSize;
        }
    }

    @Override
    public void onStreamAdded(String peerId, MediaStream stream) {
        // Keyed by label, so tests can fetch stream1 and screen1 for attach calls.
        streams.put(stream.label(), stream);
        events.add("added " + peerId + " " + stream.label() + " " + stream.type());
    }

    @Override
    public void onStreamUpdated(String peerId, MediaStream stream) {
        events.add("updated " + peerId + " " + stream.label());
    }

    @Override
    public void onStreamRemoved(String peerId) {
        events.add("removed " + peerId);
    }

    @Override
    public void onScreenStreamAdded(String peerId, MediaStream stream) {
        streams.put(stream.label(), stream);
        events.add("screen added " + peerId + " " + stream.label() + " " + stream.type());
    }

    @Override
    public void onScreenStreamRemoved(String peerId) {
        events.add("screen removed " + peerId);
    }

    @Override
    public void onShutdown() {
        events.add("shutdown");
    }

    /**
     * Empty; the Engine subclass's override records candidate events instead.
     */
    @Override
    public void onIceCandidateDiscovered(String peerId, SdpCandidate[] candidates) {
    }

    private void addCameras() {
        addCamera(context, "0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera(context, "1", CameraCharacteristics.LENS_FACING_FRONT);
    }

    /**
     * Waits at most five seconds and returns null on timeout, so a missing event fails the
     * assertion instead of blocking.
     */
    private String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    private static ShadowMediaEngine engineOf(MediaEngine engine) {
        return Shadow.extract(engine);
    }

    private static CameraCapturer camera(MediaEngine engine) {
        // Reads the engine's private field by name, so renaming that field breaks these tests; it
        // is null before video starts.
        return ReflectionHelpers.getField(engine, "videoCapturer");
    }

    private static ScreenCapturerAndroid screen(MediaEngine engine) {
        return ReflectionHelpers.getField(engine, "screenCapturer");
    }

    /** Applies OFFER to a new peer and takes its stream events. */
    private Engine connected(boolean gathering) throws Exception {
        // No video, microphone on and no crypto delegate; the gathering flag goes to
        // createPeerConnection.
        Engine engine = new Engine(false, true, null);
        assertEquals("egl true", next());
        assertTrue(engine.createPeerConnection("peer", gathering));
        assertNotNull(engine.setPeerDescription("peer", 1, "offer", OFFER));
        // Stream events arrive in SDP order: the camera stream first, then the screen share from
        // the slides section.
        assertEquals("added peer stream1 Camera", next());
        assertEquals("screen added peer screen1 ScreenShare", next());
        return engine;
    }

    @Test
    public void initStartsTheFrontCameraAtTheDefaults() throws Exception {
        addCameras();
        // Odd sizes set beforehand show that init resets the shared constraints to 640 by 480 at
        // 25 frames per second.
        MediaEngine.CAPTURER_CONSTRAINTS_HOLDER.setWidth(1).setHeight(1).setFrameRate(1);
        Engine engine = new Engine(true, true, null);

        assertEquals("egl true", next());
        assertEquals("me", engineOf(engine).getPeerId());
        assertEquals(640, MediaEngine.CAPTURER_CONSTRAINTS_HOLDER.getWidth());
        CameraCapturer camera = camera(engine);
        // With both cameras present, the front one, 1, is chosen.
        assertEquals("1", camera.getCameraName());
        assertTrue(camera.isCapturing());
        assertEquals(640, camera.getWidth());
        assertEquals(480, camera.getHeight());
        assertEquals(25, camera.getFramerate());
        assertNotEquals(0, engineOf(engine).getVideoSource());
    }

    @Test
    public void failedInitFailsTheConstructor() {
        // An empty peer id makes init fail, which the constructor turns into MediaEngineException.
        assertThrows(MediaEngineException.class, () -> new Engine("", false, true, null));
    }

    @Test
    public void initFallsBackToTheBackCamera() throws Exception {
        // Only a back camera is registered, so init falls back to 0.
        addCamera(context, "0", CameraCharacteristics.LENS_FACING_BACK);
        assertEquals("0", camera(new Engine(true, true, null)).getCameraName());
    }

    @Test
    public void stopShutsDownCapturersAndReleases() throws Exception {
        addCameras();
        Engine engine = new Engine(true, true, null);
        engine.createPeerConnection("peer", false);
        engine.startScreenCapturer(new Intent(), 1280, 720);
        CameraCapturer camera = camera(engine);
        ScreenCapturerAndroid screen = screen(engine);

        engine.stop();

        // The egl event comes from construction and precedes shutdown, which stop triggers through
        // onShutdown.
        assertEquals("egl true", next());
        assertEquals("shutdown", next());
        assertTrue(camera.isDisposed() && !camera.isCapturing());
        assertTrue(screen.isDisposed() && !screen.isCapturing());
        assertFalse(engineOf(engine).hasPeer("peer"));
    }

    @Test
    public void startVideoOnceSwitchCameraAndStopVideo() throws Exception {
        addCameras();
        Engine engine = new Engine(false, true, null);
        assertNull(camera(engine));

        engine.startVideo();
        CameraCapturer camera = camera(engine);
        assertEquals("1", camera.getCameraName());
        assertNotEquals(0, engineOf(engine).getVideoSource());
        // A second start with another camera name keeps the running capturer.
        engine.startVideo("0");
        assertSame(camera, camera(engine));

        engine.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                events.add("switched front=" + isFrontCamera);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                events.add(errorDescription);
            }
        });
        // The construction event is taken first; switching away from the front camera then reports
        // front=false.
        assertEquals("egl true", next());
        assertEquals("switched front=false", next());

        engine.stopVideo();
        assertTrue(camera.isDisposed());
        // Stopping disposes the capturer and clears the native video source to 0 and the field to
        // null.
        assertEquals(0, engineOf(engine).getVideoSource());
        assertNull(camera(engine));
    }

    @Test
    public void screenCaptureAsksConsentThenStartsOnceAndStops() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ScreenCapturerHelper.requestPermissionForScreenCapture(activity));
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScreenCapturerHelper.REQUEST_SCREEN_CAPTURE, consent.requestCode);
        // The request code must fit in the low 16 bits.
        assertEquals(0, consent.requestCode >>> 16);

        Engine engine = new Engine(false, true, null);
        engine.startScreenCapturer(consent.intent, 1280, 720);
        ScreenCapturerAndroid screen = screen(engine);
        assertTrue(screen.isCapturing());
        assertEquals(1280, screen.getWidth());
        assertEquals(720, screen.getHeight());
        assertNotEquals(0, engineOf(engine).getScreenSource());
        // A second start at another size keeps the first capturer and its 1280 by 720 size.
        engine.startScreenCapturer(consent.intent, 640, 360);
        assertSame(screen, screen(engine));
        assertEquals(1280, screen.getWidth());

        engine.stopScreenCapturer();
        assertTrue(screen.isDisposed());
        assertEquals(0, engineOf(engine).getScreenSource());
    }

    @Test
    public void offerStreamAnswerCandidatesAndRemoval() throws Exception {
        Engine engine = connected(true);
        // A second connection for the same peer is refused.
        assertFalse(engine.createPeerConnection("peer", true));

        assertTrue(engine.createAnswer("peer"));
        // The answer covers all three sections, so splitting it on m= gives 4 pieces.
        assertEquals("session peer answer 4", next());
        // Three host candidates on the loopback address; the second one carries mid 1.
        assertTrue(next().matches("candidates peer 3 1 candidate:1 1 udp \\d+ 127\\.0\\.0\\.1 \\d+ typ host"));
        assertEquals("gathered peer", next());

        // Applying a new offer at version 2 reports an update of stream1 rather than a new stream.
        engine.setPeerDescription("peer", 2, "offer", OFFER);
        assertEquals("updated peer stream1", next());

        engine.removePeer("peer");
        // Removal reports the camera stream first, then the screen stream.
        assertEquals("removed peer", next());
        assertEquals("screen removed peer", next());
    }

    @Test
    public void signallingErrors() throws Exception {
        Engine engine = new Engine(false, true, null);
        // Unknown peers give null or false rather than throwing.
        assertNull(engine.setPeerDescription("nobody", 1, "offer", OFFER));
        assertFalse(engine.createAnswer("nobody"));
        assertFalse(engine.setPeerCandidate("nobody", "0", 0, "candidate:1 1 udp 1 127.0.0.1 9 typ host"));

        engine.createPeerConnection("peer", false);
        // A pranswer is rejected, and no answer can be made before a remote offer is applied or
        // after a remote answer.
        assertNull(engine.setPeerDescription("peer", 1, "pranswer", OFFER));
        assertFalse(engine.createAnswer("peer"));
        assertNotNull(engine.setPeerDescription("peer", 1, "answer", OFFER));
        assertFalse(engine.createAnswer("peer"));

        ShadowLog.clear();
        engine.removePeer(null);
        engine.removePeer("nobody");
        // Exactly one close failure is logged for the unknown peer.
        assertEquals(1, ShadowLog.getLogsForTag(MediaEngine.TAG).stream()
                .filter(log -> log.msg.startsWith("Unable to close peer connection for peer: nobody")).count());
    }

    @Test
    public void attachOneRendererPerSinkAndUnattach() throws Exception {
        Engine engine = connected(false);
        VideoSink sink = new VideoSink() { };
        // A null stream and a stream with an unknown handle are both refused.
        assertFalse(engine.attachMediaStream(sink, null));
        assertFalse(engine.attachMediaStream(sink, new MediaStream("peer", -1)));

        assertTrue(engine.attachMediaStream(sink, streams.get("stream1")));
        assertTrue(engine.attachMediaStream(sink, streams.get("screen1")));
        // One sink gets one renderer, shared by every stream attached to it.
        Long renderer = engineOf(engine).getRenderer("peer", "stream1");
        assertNotNull(renderer);
        assertEquals(renderer, engineOf(engine).getRenderer("peer", "screen1"));

        engine.unattachMediaStream(sink, streams.get("stream1"));
        assertNull(engineOf(engine).getRenderer("peer", "stream1"));
        engine.attachMediaStream(sink, streams.get("stream1"));
        // Unattaching drops the renderer, so attaching again creates a new one.
        assertNotEquals(renderer, engineOf(engine).getRenderer("peer", "stream1"));
    }

    @Test
    public void muteAndLevels() throws Exception {
        Engine engine = connected(false);
        engine.createPeerConnection("silent", false);
        assertTrue(engine.getLocalVuMeter() > 0);
        assertTrue(engine.getPeerVuMeter("peer") > 0);
        // A peer with no remote streams reads level 0.
        assertEquals(0, engine.getPeerVuMeter("silent"), 0);

        engine.mute();
        assertTrue(engine.isMuted());
        assertEquals(0, engine.getLocalVuMeter());
        engine.unMute();
        assertTrue(engine.getLocalVuMeter() > 0);
        // An engine made without the microphone reads local level 0.
        assertEquals(0, new Engine(false, false, null).getLocalVuMeter());

        ShadowLog.clear();
        engine.changePeerPosition("peer", 90, 1);
        engine.changePeerPosition("nobody", 90, 1);
        engine.changePeerPosition("nobody", 90, 1, 0.5f);
        // The known peer logs nothing; each of the two unknown-peer calls, with or without the
        // fourth argument, logs one line.
        assertEquals(2, ShadowLog.getLogsForTag(MediaEngine.TAG).size());
        assertEquals("Unable to change position for peer: nobody", ShadowLog.getLogsForTag(MediaEngine.TAG).get(0).msg);
        assertEquals("Unable to change position for peer: nobody", ShadowLog.getLogsForTag(MediaEngine.TAG).get(1).msg);
    }

    @Test
    public void localStatsOfTheNegotiatedSession() throws Exception {
        Engine engine = connected(true);
        engine.createAnswer("peer");
        // Adds one remote srflx candidate, which the report lists as its last entry.
        engine.setPeerCandidate("peer", "0", 0, "candidate:2 1 UDP 1686052607 127.0.0.2 5000 typ srflx");

        List<AbstractStats> stats = engine.getLocalStats("peer").getStats();

        // The report starts with the codecs in SDP order: opus 111 at 48000 Hz, then VP8.
        RTCCodecStats opus = (RTCCodecStats) stats.get(0);
        assertEquals("codec", opus.type);
        assertEquals(111, opus.payloadType);
        assertEquals("audio/opus", opus.mimeType);
        assertEquals(48000, opus.clockRate);
        assertEquals("video/VP8", ((RTCCodecStats) stats.get(1)).mimeType);
        assertEquals(3, stats.stream().filter(s -> s instanceof RTCCodecStats).count());
        assertEquals(3, stats.stream().filter(s -> s instanceof RTCLocalCandidateStats).count());
        RTCRemoteCandidateStats remote = (RTCRemoteCandidateStats) stats.get(stats.size() - 1);
        assertEquals("127.0.0.2", remote.ip);
        assertEquals(5000, remote.port);
        assertEquals("srflx", remote.candidateType);
        // An unknown peer gives an empty report, not an error.
        assertTrue(engine.getLocalStats("nobody").getStats().isEmpty());
    }

    @Test
    public void cryptoDelegateGetsFrameViewsAndAnswersTheSize() throws Exception {
        XorDelegate delegate = new XorDelegate();
        Engine engine = new Engine(false, true, delegate);
        // The shadow keeps the delegate object itself, not a copy or a wrapper.
        AbstractMediaCryptoCallback kept = (AbstractMediaCryptoCallback) engineOf(engine).getCryptoDelegate();
        assertSame(delegate, kept);

        byte[] frame = {1, 2, 3};
        byte[] encrypted = new byte[8];
        // frameAddress gives an address for each array; encrypting 1, 2, 3 with ssrc 7 writes 6,
        // 5, 4 and returns the input size, 3.
        assertEquals(3, kept.encrypt(0, 7, ShadowAbstractMediaCryptoCallback.frameAddress(frame), 3,
                ShadowAbstractMediaCryptoCallback.frameAddress(encrypted), 8));
        assertEquals(6, encrypted[0]);
        assertEquals(4, encrypted[2]);
        // An address that maps to no frame reaches decrypt as a null buffer, so decrypt returns 0
        // and counts it once.
        assertEquals(0, kept.decrypt(0, 7, 12345, 3, ShadowAbstractMediaCryptoCallback.frameAddress(frame), 3));
        assertEquals(1, delegate.nullBuffers);

        XorDelegate other = new XorDelegate();
        // Replacing the delegate takes effect in the native engine's shadow.
        engine.setCryptoDelegate(other);
        assertSame(other, engineOf(engine).getCryptoDelegate());
    }
}
