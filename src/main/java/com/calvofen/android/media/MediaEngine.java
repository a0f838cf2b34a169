/*
 * Connects an Android app to a native media engine. The static block loads the native libraries.
 * The constructor sets up WebRTC audio and chooses a camera enumerator, then runs native Init on a
 * shared "SDK" handler thread and waits up to 5 seconds for it. Camera capture and screen capture
 * each own a capturer, a SurfaceTextureHelper and a native source handle. initVideoCapturer
 * creates all three together, and stopVideo or stopScreenCapturer tears them down together. The
 * on* methods wrap a peer id and stream handle in a MediaStream and forward it to the
 * StreamListener. stop() ends by releasing the EGL base that capturers and codec factories were
 * built on.
 */
package com.calvofen.android.media;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;
import com.calvofen.android.media.peer.SdpCandidate;
import com.calvofen.android.media.stats.LocalStats;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.video.Camera1Enumerator;
import com.calvofen.android.media.video.Camera2Enumerator;
import com.calvofen.android.media.video.CameraEnumeratorInterface;
import com.calvofen.android.media.video.VideoCapturerConstraintsHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.audio.WebRtcOverrideRecordThread;
import org.webrtc.voiceengine.WebRtcAudioManager;

@SuppressWarnings("unused")
public abstract class MediaEngine {
    public static final String TAG = MediaEngine.class.getSimpleName();
    private static final String VIDEO_CAPTURER_THREAD_NAME = "VideoCapturerThread";
    /**
     * Shared by every instance, and each construction resets it to 640x480 at 25 fps, so values
     * set before constructing an engine are overwritten. Camera capture reads width, height and
     * frame rate from it. Screen capture reads only the frame rate.
     */
    public static final VideoCapturerConstraintsHolder CAPTURER_CONSTRAINTS_HOLDER = new VideoCapturerConstraintsHolder();

    static {
        loadLibrary("c++_shared");
        loadLibrary("MediaEngineJni");
        loadLibrary("dvconference_client");
    }

    /**
     * UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch. Both kinds
     * are logged and swallowed.
     */
    private static void loadLibrary(@NonNull String path) {
        try {
            System.loadLibrary(path);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            Log.d(TAG,"unsupported device architecture");
            Log.e(TAG, e.getMessage());
        }
    }

    private static AtomicBoolean Registered = new AtomicBoolean(false);


    /**
     * Static and public, and overwritten by every constructor. initVideoCapturer hands it to
     * capturers, so with several engines the most recently constructed one's context is used.
     */
    public static Context Context;

    /**
     * Created by the first constructor and reused by every later instance. Init and Release run on
     * it.
     */
    private static HandlerThread SdkThread;

    private CameraVideoCapturer.CameraEventsHandler mCameraListener;
    @NonNull
    protected StreamListener mStreamListener;
    private Handler mHandler;
    private List<VideoSinkWrapper> mRenderers;
    private List<String> mScreenShareIdList = new ArrayList<>();

    /**
     * Java-side copy of the last value passed to SetMute. isMuted() returns it without asking
     * native code.
     */
    private boolean isMuted = false;

    /**
     * The field initializer creates an EGL10 base, which the private constructor normally replaces
     * through resetEglContext. initVideoCapturer may replace it again later.
     */
    @NonNull
    private EglBase eglBase = EglBase.createEgl10(
            EglBase.CONFIG_PIXEL_BUFFER);
    private CameraVideoCapturer videoCapturer = null;
    private SurfaceTextureHelper videoTextureHelper = null;
    /**
     * Native handle of the camera video source, where 0 means none. createVideoCapturer sets it as
     * a side effect, and StartVideo is only called when it is non-zero.
     */
    private long capturerNativeSource = 0;
    private ScreenCapturerAndroid screenCapturer = null;
    private SurfaceTextureHelper screenTextureHelper = null;
    /**
     * Native handle of the screen video source, where 0 means none. It is set by initVideoCapturer
     * and cleared by stopScreenCapturer.
     */
    private long screenNativeSource = 0;

    private CameraEnumeratorInterface cameraEnumerator;

    /**
     * Reached only through this() from the public constructor.
     */
    private MediaEngine() {
        mRenderers = new ArrayList<>();

        // Keeps the field initializer's EGL10 base so it can be released if resetEglContext
        // replaced it. If creation failed there, eglBase is still the same object and is kept.
        EglBase initialEglBase = eglBase;
        resetEglContext();
        if (initialEglBase != eglBase) {
            initialEglBase.release();
        }

        CAPTURER_CONSTRAINTS_HOLDER.setWidth(640)
                .setHeight(480)
                .setFrameRate(25);
    }

    /**
     * Blocks the calling thread for up to 5 seconds while Init runs on the SDK thread. If Init
     * reports failure, the EGL base is released and the exception is rethrown here. If the wait
     * times out first, initError[0] is still null and construction carries on.
     */
    public MediaEngine(@NonNull Context context, @NonNull String peer,
                       @NonNull StreamListener streamListener, @NonNull CameraVideoCapturer.CameraEventsHandler cameraListener, boolean startWithVideo, boolean microphone,
                       @Nullable AbstractNativeMediaCryptoCallback delegate) throws MediaEngineException {
        this();

        Context = context;
        // These WebRTC audio settings are static, so they affect the whole process, not just this
        // engine.
        WebRtcAudioManager.setStereoOutput(true);
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
        WebRtcOverrideRecordThread.activateMicrophone(microphone);
        Context = context;
        mStreamListener = streamListener;
        mCameraListener = cameraListener;

        //Check if can support Camera2
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraEnumerator = new Camera2Enumerator(context);
        } else {
            //if not supported, create Camera1
            cameraEnumerator = new Camera1Enumerator(context);
        }

        if (null == SdkThread) {
            SdkThread = new HandlerThread("SDK");
            SdkThread.start();
        }
        // Every instance posts to the same thread, so Init and Release calls from all engines run
        // one at a time in posting order.
        mHandler = new Handler(SdkThread.getLooper());

        // A one-slot array lets the anonymous Runnable pass an error back, because captured locals
        // must be effectively final.
        final MediaEngineException[] initError = new MediaEngineException[1];
        CountDownLatch latch = new CountDownLatch(1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both codec factories use the same EGL context that capturers later render into.
                // The two true flags are DefaultVideoEncoderFactory's options for Intel VP8 and
                // H.264 high profile.
                if (!Init(context, peer, eglBase.getEglBaseContext(), videoCapturer,
                        new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true),
                        new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()), delegate)) {
                    try {
                        // Thrown and caught at once so its stack trace is printed on the SDK
                        // thread before it is handed back through initError.
                        throw new MediaEngineException("An error occurred during init");
                    } catch (MediaEngineException e) {
                        e.printStackTrace();
                        initError[0] = e;
                    }
                }
                // Counted down whether Init succeeded or failed, so a failed Init does not make
                // the constructor wait the full timeout.
                latch.countDown();
            }
        });
        waitFor(latch);
        if (null != initError[0]) {
            eglBase.release();
            throw initError[0];
        }

        // Prefers the front camera and falls back to the back camera; with neither, no capturer is
        // created. The capturer is created only after Init has finished.
        if (startWithVideo) {
            String deviceName = cameraEnumerator.getNameOfFrontFacingDevice();
            if (null == deviceName) {
                deviceName = cameraEnumerator.getNameOfBackFacingDevice();
            }
            if (null != deviceName) {
                videoCapturer = createVideoCapturer(deviceName, mCameraListener);
            }
            // Non-zero only if createVideoCapturer ran and the native source was created.
            if (capturerNativeSource != 0) {
                StartVideo(capturerNativeSource);
            }
        }
    }

    /**
     * Prefers EGL14 on API 18 and above. If creation throws, eglBase keeps its previous value, and
     * onEglBaseRecreated is still called with that value.
     */
    private void resetEglContext() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                eglBase = EglBase.createEgl14(
                        EglBase.CONFIG_PIXEL_BUFFER);
            } else {
                eglBase = EglBase.createEgl10(
                        EglBase.CONFIG_PIXEL_BUFFER);
            }
        } catch (Exception e) {
            Log.d(TAG, "MediaEngine: error while initializing EGL14. Should not happen, please report");
            e.printStackTrace();
        }

        onEglBaseRecreated(eglBase);
    }

    /**
     * Notify the inheriting instance that a new egl base is available. It can be important in case
     * clients are using eglBase to render something
     */
    protected abstract void onEglBaseRecreated(@NonNull EglBase eglBase);

    /**
     * The listener is told first. Both capturers are then stopped on the calling thread before
     * Release runs on the SDK thread, and the wait is capped at 5 seconds. The EGL base is
     * released last.
     */
    public void stop() {
        final CountDownLatch latch = new CountDownLatch(1);
        mStreamListener.onShutdown();

        stopScreenCapturer();
        stopVideo();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Release();
                latch.countDown();
            }
        });
        waitFor(latch);
        eglBase.release();
    }

    /**
     * Uses the same front-then-back choice as startVideo(null), but makes no call at all when the
     * device has no camera. It still does nothing if a camera capturer is already running.
     */
    public void startVideo() {
        String deviceName = cameraEnumerator.getNameOfFrontFacingDevice();
        if (null == deviceName) {
            deviceName = cameraEnumerator.getNameOfBackFacingDevice();
        }

        if (null != deviceName) {
            startVideo(deviceName);
        }
    }

    /**
     * Requires API 21 for MediaProjection. Below that, or while a screen capture is already
     * running, it does nothing. The projection's onStop callback runs the full teardown, so
     * sharing also stops when the projection is ended outside the app. width and height go
     * straight to the capturer, and the frame rate comes from CAPTURER_CONSTRAINTS_HOLDER.
     */
    public void startScreenCapturer(final Intent mediaProjectionPermissionResultData, final int width, final int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null == screenCapturer) {
                screenCapturer = new ScreenCapturerAndroid(
                        mediaProjectionPermissionResultData, new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        super.onStop();
                        stopScreenCapturer();
                    }
                });

                initVideoCapturer(screenCapturer, true, width, height);
                StartScreenShare(screenNativeSource);
            }
        }
    }

    /**
     * Stops capture, notifies native code, disposes the capturer and clears its handle, then
     * disposes the texture helper. An error from stopCapture is printed and teardown continues. A
     * second call does nothing because screenCapturer is already null.
     */
    public void stopScreenCapturer() {
        if (null != screenCapturer) {
            try {
                screenCapturer.stopCapture();
            } catch (Exception e) {
                e.printStackTrace();
            }

            StopScreenShare();

            screenCapturer.dispose();
            screenCapturer = null;
            screenNativeSource = 0;
            if (null != screenTextureHelper) {
                screenTextureHelper.dispose();
                screenTextureHelper = null;
            }
        }
    }

    /**
     * Creates a texture helper, a native video source and its capturer observer, then initializes
     * the capturer and starts capturing. If helper creation returns null, the EGL base is rebuilt
     * once and creation is retried, and subclasses learn of the new base through
     * onEglBaseRecreated. screenShare selects which helper and source fields receive the results,
     * so camera and screen capture can run side by side.
     */
    private void initVideoCapturer(@NonNull VideoCapturer capturer, boolean screenShare, int width, int height) {
        EglBase.Context renderEglContext = eglBase.getEglBaseContext();
        SurfaceTextureHelper surfaceTextureHelper =
                SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, renderEglContext);
        //check that the surfaceTextureHelper is correctly initialize
        if (null == surfaceTextureHelper) {
            resetEglContext();
            surfaceTextureHelper =
                    SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, eglBase.getEglBaseContext());
        }
        CapturerObserver capturerObserver;

        if (!screenShare) {
            videoTextureHelper = surfaceTextureHelper;
            capturerNativeSource = CreateVideoSource(surfaceTextureHelper, screenShare);
            capturerObserver = new VideoSource(capturerNativeSource).getCapturerObserver();
        } else {
            screenTextureHelper = surfaceTextureHelper;
            screenNativeSource = CreateVideoSource(surfaceTextureHelper, screenShare);
            capturerObserver = new VideoSource(screenNativeSource).getCapturerObserver();
        }

        capturer.initialize(surfaceTextureHelper, MediaEngine.Context, capturerObserver);
        capturer.startCapture(width, height,
                CAPTURER_CONSTRAINTS_HOLDER.getFrameRate());
    }

    /**
     * Also starts capture at the holder's width and height. As side effects it sets
     * videoTextureHelper and capturerNativeSource.
     */
    private CameraVideoCapturer createVideoCapturer(@NonNull String deviceName, CameraVideoCapturer.CameraEventsHandler cameraListener) {
        CameraVideoCapturer cameraVideoCapturer = cameraEnumerator.createCapturer(deviceName, cameraListener);

        initVideoCapturer(cameraVideoCapturer, false,
                CAPTURER_CONSTRAINTS_HOLDER.getWidth(),
                CAPTURER_CONSTRAINTS_HOLDER.getHeight());

        return cameraVideoCapturer;
    }

    /**
     * Does nothing if a camera capturer already exists. A null name falls back to the front
     * camera, then the back camera; with neither, nothing starts.
     */
    public void startVideo(@Nullable String deviceName) {
        if (videoCapturer == null) {
            if (null == deviceName) {
                deviceName = cameraEnumerator.getNameOfFrontFacingDevice();
                if (null == deviceName) {
                    deviceName = cameraEnumerator.getNameOfBackFacingDevice();
                }
            }

            if (null != deviceName) {
                videoCapturer = createVideoCapturer(deviceName, mCameraListener);
            }

            if (capturerNativeSource != 0) {
                StartVideo(capturerNativeSource);
            }
        }
    }

    /**
     * Follows the same teardown order as stopScreenCapturer. Only InterruptedException from
     * stopCapture is caught. Any other exception propagates and skips StopVideo and the disposal.
     */
    public void stopVideo() {
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }

            StopVideo();

            videoCapturer.dispose();
            videoCapturer = null;
            capturerNativeSource = 0;
            if (null != videoTextureHelper) {
                videoTextureHelper.dispose();
                videoTextureHelper = null;
            }
        }
    }

    /**
     * With no active camera capturer nothing happens, and the handler is not called.
     */
    public void switchCamera(@Nullable CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) {
        if (videoCapturer != null) {
            videoCapturer.switchCamera(cameraSwitchHandler);
        }
    }

    /**
     * onShutdown is called first in stop(), before any capturer or native teardown. The stream
     * callbacks receive MediaStream objects built by the engine's on* methods.
     */
    public interface StreamListener {
        void onStreamAdded(@NonNull String peerId, @NonNull MediaStream stream);

        void onStreamUpdated(@NonNull String peerId, @NonNull MediaStream stream);

        void onStreamRemoved(@NonNull String peerId);

        void onScreenStreamAdded(@NonNull String peerId, @NonNull MediaStream stream);
        void onScreenStreamRemoved(@NonNull String peerId);

        void onShutdown();
        void onIceCandidateDiscovered(String peerId, SdpCandidate[] candidates);
    }

    /**
     * Pairs a Java VideoSink with the native renderer handle created for it, so repeated attaches
     * of the same sink reuse one native renderer.
     */
    public class VideoSinkWrapper {
        public long nativeVideoSinkWrapper = 0;
        public VideoSink videoSink = null;

        public VideoSinkWrapper(VideoSink localViewRenderer, long nativeVideoSinkWrapper) {
            this.videoSink = localViewRenderer;
            this.nativeVideoSinkWrapper = nativeVideoSinkWrapper;
        }
    }

    /**
     * Returns false without calling native code when the stream is null or its label or peer id is
     * empty. Sinks are matched by identity (==). For example, attaching one sink to two streams in
     * turn creates one wrapper and calls AttachMediaStream twice with the same handle.
     */
    public boolean attachMediaStream(@NonNull VideoSink localViewRenderer, MediaStream stream) {
        if (null == stream || (TextUtils.isEmpty(stream.label())) || TextUtils.isEmpty(stream.peerId())) {
            Log.d(TAG, "attachMediaStream: invalid attach := " + stream);
            return false;
        }

        VideoSinkWrapper storedLocalViewRenderer = null;
        for (VideoSinkWrapper item : mRenderers) {
            if (item.videoSink == localViewRenderer) {
                storedLocalViewRenderer = item;
                break;
            }
        }

        if (storedLocalViewRenderer == null) {
            storedLocalViewRenderer = new VideoSinkWrapper(localViewRenderer, CreateVideoSinkRenderer(localViewRenderer));
            mRenderers.add(storedLocalViewRenderer);
        }

        AttachMediaStream(stream.peerId(), stream.label(), storedLocalViewRenderer.nativeVideoSinkWrapper);

        return true;
    }

    /**
     * A sink that was never attached is ignored. A known sink's wrapper is always removed, but
     * native code is only told to detach when stream is non-null. The next attach of that sink
     * creates a new native renderer.
     */
    public void unattachMediaStream(@NonNull VideoSink localViewRenderer, MediaStream stream) {
        VideoSinkWrapper storedLocalViewRenderer = null;
        for (VideoSinkWrapper item : mRenderers) {
            if (item.videoSink == localViewRenderer) {
                storedLocalViewRenderer = item;
                break;
            }
        }

        if (storedLocalViewRenderer != null) {
            if (stream != null) {
                UnAttachMediaStream(stream.peerId(),  stream.label(), storedLocalViewRenderer.nativeVideoSinkWrapper);
            }
            mRenderers.remove(storedLocalViewRenderer);
        }
    }

    /**
     * A null peer id is ignored. A failed native close is only logged, and the log line includes
     * the calling looper next to the main looper.
     */
    public void removePeer(@Nullable String peerId) {
        Log.d(TAG, "removePeer: trying to remove peer " + peerId + Looper.myLooper() + " " +Looper.getMainLooper());
        if (null != peerId && !ClosePeerConnection(peerId)) {
            Log.w(TAG, String.format("Unable to close peer connection for peer: %s", peerId));
        }
    }

    /**
     * Azimuth and distance go to native code unchanged. A false result is only logged.
     */
    public void changePeerPosition(String peerId, double azimuth, double distance) {
        if (!SetPeerPosition(peerId, azimuth, distance)) {
            Log.w(TAG, String.format("Unable to change position for peer: %s", peerId));
        }
    }

    public void changePeerPosition(String peerId, double azimuth, double distance, float gain) {
        // gain is not handled
        changePeerPosition(peerId, azimuth, distance);
    }

    public void changePeerGain(String id, float gain) {
        // gain is not handled
    }

    public void mute() {
        isMuted = true;
        SetMute(true);
    }

    public void unMute() {
        isMuted = false;
        SetMute(false);
    }

    public boolean isMuted() {
        return isMuted;
    }

    /**
     * Like the peer, audio and stats methods around it, this calls native code directly on the
     * caller's thread. Only Init and Release are posted to the SDK thread.
     */
    public int getLocalVuMeter()
    {
        return GetLocalVuMeter();
    }

    public double getPeerVuMeter(@NonNull String peerId) {
        return GetPeerVuMeter(peerId);
    }

    @NonNull
    public LocalStats getLocalStats(@NonNull String peerId) {
        return GetLocalStats(peerId);
    }

    public boolean createPeerConnection(String peerId, boolean gathering) throws MediaEngineException {
        return CreatePeerConnection(peerId, gathering);
    }

    public boolean createAnswer(@NonNull String peerId) {
        return CreateAnswer(peerId);
    }

    @Nullable
    public String setPeerDescription(@NonNull String peerId, long callbackId, @NonNull String type, @NonNull String description) {
        return SetPeerDescription(peerId, callbackId, type, description);
    }

    public boolean setPeerCandidate(@NonNull String peerId, @NonNull String candidateSdpMid, int candidateSdpMlineIndex, @NonNull String candidateDescription) {
        return SetPeerCandidate(peerId, candidateSdpMid, candidateSdpMlineIndex, candidateDescription);
    }

    public boolean setAudio3D(boolean isO3D) {
        return SetAudio3D(isO3D);
    }

    public void setCryptoDelegate(@NonNull AbstractNativeMediaCryptoCallback nativeMediaCryptoCallback) {
        SetCryptoDelegate(nativeMediaCryptoCallback);
    }

    /**
     * These three are left to subclasses, while the stream callbacks below have fixed handling
     * that forwards to the StreamListener.
     */
    public abstract void onSessionCreated(String id, String type, String description);

    public abstract void onIceCandidateDiscovered(String id, SdpCandidate[] candidate);

    public abstract void onIceGatheringComplete(String id);

    /**
     * Builds a new MediaStream for each event from the peer id and the native stream handle.
     */
    public void onStreamAdded(String peerId, long streamId) {
        Log.d(TAG, "Java stream added");
        MediaStream stream = new MediaStream(peerId, streamId);
        mStreamListener.onStreamAdded(peerId, stream);
    }

    public void onStreamUpdated(String peerId, long streamId) {
        Log.d(TAG, "Java stream updated");
        MediaStream stream = new MediaStream(peerId, streamId);
        mStreamListener.onStreamUpdated(peerId, stream);
    }

    public void onStreamRemoved(String peerId, long streamId) {
        Log.d(TAG, "Java stream removed");
        new MediaStream(peerId, streamId);
        mStreamListener.onStreamRemoved(peerId);
    }

    /**
     * Tags the stream as ScreenShare so listeners can tell it apart from camera streams of the
     * same peer.
     */
    public void onScreenStreamAdded(String peerId, long streamId) {
        Log.d(TAG, "Java stream added corresponding to screen");
        MediaStream stream = new MediaStream(peerId, streamId, MediaStreamType.ScreenShare);
        mStreamListener.onScreenStreamAdded(peerId, stream);
    }

    public void onScreenStreamRemoved(String peerId, long streamId) {
        Log.d(TAG, "Java stream removed corresponding to screen");
        new MediaStream(peerId, streamId, MediaStreamType.ScreenShare);
        mStreamListener.onScreenStreamRemoved(peerId);
    }

    /**
     * Can return a different instance over time because initVideoCapturer may rebuild the base.
     * onEglBaseRecreated reports each new one.
     */
    @NonNull
    public EglBase getEglBase() {
        return eglBase;
    }

    public native static void setUniquePeer(boolean unique);

    @NonNull
    public native static String getSDPVersion();

    /**
     * Called only from the constructor, on the SDK thread.
     */
    private native boolean Init(@NonNull Context context,
                                @NonNull String managerId,
                                @NonNull EglBase.Context eglBaseContext,
                                @NonNull VideoCapturer videoCapturer,
                                @NonNull VideoEncoderFactory videoEncoderFactory,
                                @NonNull VideoDecoderFactory videoDecoderFactory,
                                @Nullable AbstractNativeMediaCryptoCallback delegate);

    /**
     * Called only from stop(), on the SDK thread, after both capturers are stopped.
     */
    private native boolean Release();

    private native void StartVideo(long nativeSource);

    private native void StopVideo();

    private native void StartScreenShare(long nativeSource);

    private native void StopScreenShare();

    private native boolean SetCryptoDelegate(@NonNull AbstractNativeMediaCryptoCallback nativeMediaCryptoCallback);

    private native long CreateVideoSinkRenderer(@NonNull VideoSink videoSink);

    /**
     * The returned handle is stored in capturerNativeSource or screenNativeSource, and a value of
     * 0 counts as no source.
     */
    private native long CreateVideoSource(@NonNull SurfaceTextureHelper helper, boolean screenShare);

    private native void AttachMediaStream(@NonNull String id, @NonNull String label, long nativeVideoSinkWrapper);

    private native void UnAttachMediaStream(@NonNull String id, @NonNull String label, long nativeVideoSinkWrapper);

    private native boolean CreatePeerConnection(@NonNull String peerId, boolean gathering);

    private native boolean ClosePeerConnection(@NonNull String peerId);

    private native boolean CreateAnswer(@NonNull String peerId);

    @Nullable
    private native String SetPeerDescription(@NonNull String peerId, long callbackId, @NonNull String type, @NonNull String description);

    private native boolean SetPeerCandidate(@NonNull String peerId, @NonNull String candidateSdpMid, int candidateSdpMlineIndex, @NonNull String candidateDescription);

    private native boolean SetPeerPosition(@NonNull String peerId, double azimuth, double distance);

    private native void SetMute(boolean isMuted);

    private native int GetLocalVuMeter();

    private native double GetPeerVuMeter(@NonNull String peerId);

    private native boolean SetAudio3D(boolean isO3D);

    @NonNull
    private native LocalStats GetLocalStats(@NonNull String peerId);

    /**
     * Waits at most 5 seconds and ignores whether the count reached zero. An interrupt is printed
     * and swallowed. Either way the caller continues without knowing whether the posted work
     * finished.
     */
    private void waitFor(@NonNull CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
