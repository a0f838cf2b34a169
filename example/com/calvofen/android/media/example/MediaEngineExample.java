/*
 * Runs one call end to end as an app would. It registers a back and a front camera, starts the
 * engine with video and microphone, and applies a remote offer. It then waits for the remote
 * stream, attaches a sink, answers and waits for ICE gathering to finish. Finally it checks mute,
 * audio levels and stats before removing the peer and stopping. Three latches, each opened by a
 * callback, gate the steps that depend on asynchronous events, and every callback prints what it
 * received, so the run reads as a log.
 */
package com.calvofen.android.media.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaEngineException;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.peer.SdpCandidate;
import com.calvofen.android.media.stats.AbstractStats;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.VideoSink;

/**
 * The library's example: one call as an app runs it, on Robolectric with the native engine stand-in.
 * Run it with: mvn -B test -Dtest=MediaEngineExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEngineExample {
    /**
     * An offer with an audio section (mid 0, opus payload 111) and a video section (mid 1, VP8
     * payload 96), both under the msid remote-stream, which onStreamAdded then reports as one
     * stream.
     */
    private static final String OFFER = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=msid:remote-stream audio\r\na=rtpmap:111 opus/48000/2\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=msid:remote-stream video\r\na=rtpmap:96 VP8/90000\r\n";

    /**
     * Each latch is opened once by its callback; run waits on it for at most five seconds and goes
     * on after a timeout, since the await result is not checked.
     */
    private final CountDownLatch streamArrived = new CountDownLatch(1);
    private final CountDownLatch gatheringDone = new CountDownLatch(1);
    private final CountDownLatch streamGone = new CountDownLatch(1);
    /**
     * Set by onStreamAdded and read by run after streamArrived opens; it stays null if no stream
     * arrives in time.
     */
    private MediaStream remoteStream;

    /** The caller's part: a MediaEngine with its stream listener. */
    class ExampleEngine extends MediaEngine {
        ExampleEngine(Context context) throws MediaEngineException {
            // The arguments after the listener are the camera events handler, start with video,
            // use the microphone, and no crypto delegate.
            super(context, "example-user", new StreamListener() {
                @Override
                public void onStreamAdded(String peerId, MediaStream stream) {
                    System.out.println("onStreamAdded " + peerId + " label=" + stream.label());
                    remoteStream = stream;
                    streamArrived.countDown();
                }

                @Override
                public void onStreamUpdated(String peerId, MediaStream stream) {
                    System.out.println("onStreamUpdated " + peerId + " label=" + stream.label());
                }

                @Override
                public void onStreamRemoved(String peerId) {
                    System.out.println("onStreamRemoved " + peerId);
                    streamGone.countDown();
                }

                @Override
                public void onScreenStreamAdded(String peerId, MediaStream stream) {
                    System.out.println("onScreenStreamAdded " + peerId + " label=" + stream.label());
                }

                @Override
                public void onScreenStreamRemoved(String peerId) {
                    System.out.println("onScreenStreamRemoved " + peerId);
                }

                @Override
                public void onShutdown() {
                    System.out.println("onShutdown");
                }

                // This listener method is left empty; candidates are printed by the engine's own
                // onIceCandidateDiscovered override below.
                @Override
                public void onIceCandidateDiscovered(String peerId, SdpCandidate[] candidates) {
                }
            }, new CameraVideoCapturer.CameraEventsHandler() { }, true, true, null);
        }

        @Override
        protected void onEglBaseRecreated(EglBase eglBase) {
            System.out.println("onEglBaseRecreated " + eglBase);
        }

        @Override
        public void onSessionCreated(String id, String type, String description) {
            System.out.println("onSessionCreated " + id + " " + type + ":\n" + description.trim());
        }

        @Override
        public void onIceCandidateDiscovered(String id, SdpCandidate[] candidates) {
            for (SdpCandidate candidate : candidates) {
                System.out.println("onIceCandidateDiscovered " + id + " mid=" + candidate.getSdpMid() + " " + candidate.getSdp());
            }
        }

        /**
         * Opening gatheringDone here lets run go on to the mute and stats steps only once
         * gathering is reported complete.
         */
        @Override
        public void onIceGatheringComplete(String id) {
            System.out.println("onIceGatheringComplete " + id);
            gatheringDone.countDown();
        }
    }

    /** The host's part: the device's front and back cameras. */
    private static void addCamera(Context context, String id, int facing) {
        // Each call registers one camera with Robolectric's CameraManager and reports only its
        // lens facing; the engine chooses among these cameras when it starts video.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Back as 0 and front as 1, so the engine picks the front camera, 1, when it starts with
        // video.
        addCamera(context, "0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera(context, "1", CameraCharacteristics.LENS_FACING_FRONT);

        MediaEngine engine = new ExampleEngine(context);
        System.out.println("engine started, SDP version " + MediaEngine.getSDPVersion());
        // The second argument turns candidate gathering on, so the answer below leads to candidate
        // and gathering-complete callbacks.
        System.out.println("createPeerConnection " + engine.createPeerConnection("remote-peer", true));
        // Prints whether the offer was applied; setPeerDescription returns null when it fails.
        System.out.println("setPeerDescription " + (null != engine.setPeerDescription("remote-peer", 1, "offer", OFFER)));
        streamArrived.await(5, TimeUnit.SECONDS);
        // Binds the remote stream to a sink that ignores frames; if the wait above timed out,
        // remoteStream is still null and this prints false.
        System.out.println("attachMediaStream " + engine.attachMediaStream(new VideoSink() { }, remoteStream));
        System.out.println("createAnswer " + engine.createAnswer("remote-peer"));
        gatheringDone.await(5, TimeUnit.SECONDS);

        // While muted the local level reads 0, and unMute restores it.
        engine.mute();
        System.out.println("muted " + engine.isMuted() + ", local level " + engine.getLocalVuMeter());
        engine.unMute();
        System.out.println("unmuted, local level " + engine.getLocalVuMeter()
                + ", peer level " + engine.getPeerVuMeter("remote-peer"));

        for (AbstractStats stats : engine.getLocalStats("remote-peer").getStats()) {
            System.out.println("stats " + stats.getClass().getSimpleName() + " " + stats.getRawJson());
        }

        // Removing the peer fires onStreamRemoved, which opens streamGone before stop shuts the
        // engine down.
        engine.removePeer("remote-peer");
        streamGone.await(5, TimeUnit.SECONDS);
        engine.stop();
        System.out.println("stopped");
    }
}
