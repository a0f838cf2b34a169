/*
 * Drives a native call engine for peer audio and video, and controls where Android plays the
 * call's sound. The full constructor sets up audio receivers, a worker HandlerThread, a Bluetooth
 * headset proxy and, when video is requested, a front camera capturer, then calls native Init and
 * undoes all of it if Init fails. Offer, answer and answer-import requests return at once and run
 * on the worker thread, where WaitForSdpMessage registers a pending operation that
 * onSessionCreated or onIceComplete later unlocks. Speaker, wired and Bluetooth changes pass
 * through setSpeakerMode or setBluetooth, and both end in checkOutputRoute, which broadcasts the
 * resulting route. stop() sets mStopped, which the queued steps check at several points before
 * they call into native code.
 */
package com.calvofen.android.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.android.media.peer.PendingPeerCallback;
import com.calvofen.android.media.peer.PendingPeerOperation;
import com.calvofen.android.media.peer.SdpCandidate;
import com.calvofen.android.media.peer.SdpCandidates;
import com.calvofen.android.media.peer.SdpDescription;
import com.calvofen.android.media.peer.SdpMessage;
import com.calvofen.android.media.peer.Type;
import com.calvofen.android.media.settings.AudioSettings;
import com.calvofen.android.media.video.CameraEnumerationAndroid;
import com.calvofen.android.media.video.EglBase;
import com.calvofen.android.media.video.EglBase14;
import com.calvofen.android.media.video.VideoCapturerAndroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.voiceengine.WebRtcAudioUtils;

public class Media {
    public static final String TAG = Media.class.getSimpleName();
    /**
     * Action of the broadcast that checkOutputRoute sends; its int extra "route" holds
     * AudioRoute.value() of the current route.
     */
    public static final String MEDIA_OUPUT_ROUTE_INTENT = "media-output-route-intent";
    /**
     * Shared by every instance, so Register and UnRegister call the native functions only when the
     * state actually changes.
     */
    private static AtomicBoolean registered = new AtomicBoolean(false);
    
    
    /**
     * Runs once, when the class is first initialized. Load failures are logged and not rethrown,
     * so the class still loads, and a later call to any native method then throws
     * UnsatisfiedLinkError.
     */
    static
    {
        try
        {
            System.loadLibrary("media-jni");
        }
        catch(Exception e)
        {
            Log.e(TAG, e.getMessage()); 
        }
        catch (UnsatisfiedLinkError e)
        {
            // UnsatisfiedLinkError is an Error, not an Exception, so the first catch cannot take
            // it and it needs its own clause.
            log("unsupported device architecture");
            Log.e(TAG, e.getMessage());
        }
    }
    
    /**
     * Written by stop() on the caller's thread and read by tasks on the worker thread; volatile
     * makes the new value visible to those tasks.
     */
    private volatile boolean mStopped = false;
    /**
     * Only the full constructor creates the worker thread and this Handler. Runnables posted here
     * run one at a time, in the order they were posted.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;


    /**
     * The int values are the ones placed in the route broadcast. valueOf(int) maps those ints back
     * to routes.
     */
    public enum AudioRoute {
        ROUTE_HEADSET(0),
        ROUTE_PHONE(1),
        ROUTE_SPEAKER(2),
        ROUTE_BLUETOOTH(3);

        private int value;

        private AudioRoute(int value){
            this.value = value;
        }

        public int value(){
            return value;
        }

        /**
         * Overloads the enum's built-in valueOf(String). Any unknown number falls back to the
         * speaker, so valueOf(7) and valueOf(-1) both return ROUTE_SPEAKER.
         */
        public static AudioRoute valueOf(int value){
            switch (value){
                case 0:
                    return ROUTE_HEADSET;
                case 1:
                    return ROUTE_PHONE;
                case 2:
                    return ROUTE_SPEAKER;
                case 3:
                    return ROUTE_BLUETOOTH;
                default:
                    return ROUTE_SPEAKER;
            }
        }
    }

    public interface MediaStateListener {
        void OnSpeakerChanged(boolean isOnSpeaker);
        void onHeadsetStateChange(boolean isOnHeadset);
        void onBluetoothHeadsetStateChange(boolean isOnBluetooth);
    }
    
    public interface MediaStreamListener {
        void onStreamAdded(String peer, MediaStream stream);
        void onStreamUpdated(String peer, MediaStream stream);
        void onStreamRemoved(String peer);
        void onScreenStreamAdded(String peer, MediaStream stream);
        void onScreenStreamRemoved(String peer);
    }

    /**
     * Reacts to wired headset plug events. A "state" of 0 (unplugged) turns the speaker on, and 1
     * (plugged) turns it off. A missing extra reads as -1 and is ignored. The listener hears of
     * the headset change before setSpeakerMode runs, so its OnSpeakerChanged call comes second.
     */
    private class HeadsetStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if(Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())){
                switch (intent.getIntExtra("state", -1)) {
                    case 0:
                        if(mediaStateListener != null){
                            mediaStateListener.onHeadsetStateChange(false);
                        }
                        setSpeakerMode(true);
                        break;
                    case 1:
                        if(mediaStateListener != null) {
                            mediaStateListener.onHeadsetStateChange(true);
                        }
                        setSpeakerMode(false);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Only reports Bluetooth headset connect and disconnect to the listener and leaves the audio
     * route unchanged. Intermediate states such as connecting fall to the empty default and are
     * ignored.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())){
                if(mediaStateListener == null){
                    return;
                }

                switch (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)){
                    case BluetoothProfile.STATE_CONNECTED:
                        mediaStateListener.onBluetoothHeadsetStateChange(true);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        mediaStateListener.onBluetoothHeadsetStateChange(false);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * getProfileProxy delivers the proxy here asynchronously. Until onServiceConnected runs,
     * bluetoothHeadset stays null and isBluetoothHeadsetOn returns false.
     */
    private class BluetoothHeadsetListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            bluetoothHeadset = (BluetoothHeadset) proxy;
            if(mediaStateListener != null){
                mediaStateListener.onBluetoothHeadsetStateChange(isBluetoothHeadsetOn());
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            bluetoothHeadset = null;
            if(mediaStateListener != null){
                mediaStateListener.onBluetoothHeadsetStateChange(false);
            }
            // SCO is stopped whatever the flag says, and the flag is then cleared so that a later
            // setBluetooth(true) starts it again. The route is recomputed and broadcast
            // afterwards.
            audioManager.stopBluetoothSco();
            bluetoothScoStarted = false;
            checkOutputRoute();
        }
    }

    /**
     * Only logs the outcome of a camera switch.
     */
    private VideoCapturerAndroid.CameraSwitchHandler mDefaultCameraSwitchHandler = new VideoCapturerAndroid.CameraSwitchHandler() {
        @Override
        public void onCameraSwitchDone(boolean isFrontCamera) {
            log("onCameraSwitchDone: " + isFrontCamera);
        }

        @Override
        public void onCameraSwitchError(String errorDescription) {
            log("onCameraSwitchError: " + errorDescription);
        }
    };

    /**
     * Used as the events handler by startVideo(String). Like the constructor's own handler, it
     * only logs.
     */
    private VideoCapturerAndroid.CameraEventsHandler mDefaultCameraHandler = new VideoCapturerAndroid.CameraEventsHandler() {
        @Override
        public void onCameraError(String errorDescription) {
            log("onCameraError: " + errorDescription);
        }

        @Override
        public void onCameraFreezed(String errorDescription) {
            log("onCameraFreezed: " + errorDescription);
        }

        @Override
        public void onCameraOpening(int cameraId) {
            log("onCameraOpening: " + cameraId);
        }

        @Override
        public void onFirstFrameAvailable() {
            log("onFirstFrameAvailable: ");
        }

        @Override
        public void onCameraClosed() {
            log("onCameraClosed: ");
        }
    };

    /**
     * operationLock guards peerOperations and candidateLock guards peerCandidates. onIceComplete
     * holds operationLock while onSessionCreated reaches unlockPeerOperation, which takes the same
     * lock again. This works because Java monitors are reentrant.
     */
    private Object operationLock = new Object();
    private Object candidateLock = new Object();

    /**
     * This context is shared by all instances, and the most recently constructed instance
     * overwrites it. checkOutputRoute() and calibrate() use it.
     */
    private static Context context;
    private AudioManager audioManager;
    /**
     * Static, so it applies to every instance. WaitForSdpMessage reads it when its queued task
     * runs, so a new value affects any wait that has not yet started.
     */
    private static long sDescriptionTimeout = 2000;

    private AudioSettings settings;
    private String peer;
    /**
     * Each entry pairs a Type with a peer ID. createPeerOperation uses contains() to refuse a
     * second entry equal to an existing one, and unlockPeerOperation removes an entry once it is
     * unlocked.
     */
    private List<PendingPeerOperation> peerOperations;
    private SdpCandidates peerCandidates;
    /**
     * getMapOfStreams reads this map while synchronized on the map itself.
     */
    private HashMap<String, MediaStream> streams;

    private MediaPowerManager powerManager;
    private MediaStateListener mediaStateListener;
    private MediaStreamListener mediaStreamListener;
    private HeadsetStateReceiver headsetStateReceiver;
    private Context receiverContext;
    private BluetoothHeadsetListener bluetoothHeadsetListener;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothHeadset bluetoothHeadset;
    /**
     * Stays null until checkOutputRoute first runs. When the full constructor succeeds, it calls
     * setSpeakerMode at its end, so the route is set by the time the constructor returns.
     */
    private AudioRoute outputRoute;
    /**
     * Holds one VideoRenderer per callbacks object. Lookups compare callbacks by identity, not
     * equals.
     */
    private List<VideoRenderer> renderers;
    private VideoRenderer screenShareVideoRenderer = null;
    /**
     * True only between this instance's startBluetoothSco and stopBluetoothSco calls.
     * checkOutputRoute gives it top priority when choosing the route.
     */
    private boolean bluetoothScoStarted;
    private boolean isMuted = false;
    private boolean video = false;
    private boolean microphone = false;

    /**
     * Sets the timeout for obtaining an SDP (offer or answer)
     *
     * @param timeout timeout in milliseconds
     */
    public static void setDescriptionTimeout(long timeout) {
        sDescriptionTimeout = timeout;
    }

    /**
     * Created in a field initializer, so both constructors create one. It is released by stop() or
     * by the constructor's failure path.
     */
    private EglBase eglBase = EglBase14.create();
    private VideoCapturerAndroid videoCapturer = null;


    /**
     * Returns the context set by whichever instance was constructed last, or null if no instance
     * has been built yet.
     */
    public static Context context() {
        return context;
    }

    /**
     * Only stores the shared context. It skips native Init, the receivers, the worker thread and
     * the capturer.
     */
    public Media(Context context) {
        Media.context = context;
    }


    /**
     * Instantiate the Media object and initialize it.
     *
     * @param peer       your own Peer ID
     * @param context    your android Context instance
     * @param settings   sound settings
     */
    public Media(String peer, Context context, boolean video, boolean microphone, AudioSettings settings) throws MediaException {
        // The steps run in this order: plain fields, power lock, receivers, worker thread,
        // Bluetooth proxy request, sample rate, optional capturer, then native Init.
        streams = new HashMap<String, MediaStream>();

        this.peer = peer;
        this.video = video;
        this.microphone = microphone;
        this.settings = settings;

        this.mediaStateListener = null;
        this.mediaStreamListener = null;
        Media.context = context;
        this.powerManager = new MediaPowerManager(context, this);
        this.headsetStateReceiver = new HeadsetStateReceiver();
        this.bluetoothHeadsetListener = new BluetoothHeadsetListener();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.bluetoothHeadset = null;
        bluetoothScoStarted = false;

        // Released again either in stop() or on the Init failure path below.
        powerManager.acquire();
        this.peerOperations = new ArrayList<PendingPeerOperation>();
        this.peerCandidates = new SdpCandidates();
        this.renderers = new ArrayList<>();

        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The context used for registering is kept so that stop() unregisters the receiver on that
        // same context, even after the static context has been replaced.
        context.registerReceiver(headsetStateReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        receiverContext = context;

        mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        // This request is asynchronous. The proxy usually arrives later through
        // BluetoothHeadsetListener, which is why the failure path and stop() check
        // bluetoothHeadset for null.
        bluetoothAdapter.getProfileProxy(context, bluetoothHeadsetListener, BluetoothProfile.HEADSET);

        // Sets WebRTC's default audio sample rate to 16000 Hz before Init builds the native audio
        // path.
        WebRtcAudioUtils.setDefaultSampleRateHz(16000);


        // With video requested, the front camera capturer is created before Init and handed to it.
        // Otherwise Init receives null.
        if (video) {
            videoCapturer = VideoCapturerAndroid.create(
                    CameraEnumerationAndroid.getNameOfFrontFacingDevice(),
                    new VideoCapturerAndroid.CameraEventsHandler() {
                        @Override
                        public void onCameraError(String errorDescription) {
                            log("onCameraError: " + errorDescription);
                        }

                        @Override
                        public void onCameraFreezed(String errorDescription) {
                            log("onCameraFreezed: " + errorDescription);
                        }

                        @Override
                        public void onCameraOpening(int cameraId) {
                            log("onCameraOpening: " + cameraId);
                        }

                        @Override
                        public void onFirstFrameAvailable() {
                            log("onFirstFrameAvailable: ");
                        }

                        @Override
                        public void onCameraClosed() {
                            log("onCameraClosed: ");
                        }
                    });
        }

        if (!Init(peer, eglBase.getEglBaseContext(), videoCapturer, settings)) {
            // Nothing can stop an instance whose constructor threw, so what it took is given back.
            context.unregisterReceiver(headsetStateReceiver);
            // The proxy exists only if onServiceConnected has already run by this point.
            if (bluetoothHeadset != null) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
            }
            powerManager.release();
            if (videoCapturer != null) {
                videoCapturer.dispose();
            }
            eglBase.release();
            mHandlerThread.quit();
            throw new MediaException("An error occurred during init");
        }

        //Speaker is on if there is no headphone jack otherwise no speaker
        if (audioManager.isWiredHeadsetOn()) {
            setSpeakerMode(false);
        } else {
            setSpeakerMode(true);
        }
    }

    /**
     * Releases the audio, video and bluetooth resources held by this instance
     */
    public void stop() {
        // The flag is set first so that worker tasks which check isStopped() skip their native
        // calls while resources are being torn down.
        mStopped = true;
        // Stops SCO if this instance started it, then broadcasts the route while the context is
        // still in use.
        setBluetooth(false);
        receiverContext.unregisterReceiver(headsetStateReceiver);
        if (bluetoothHeadset != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
        }
        powerManager.release();
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }
        // Native Release runs only after the capturer has been stopped and disposed. The EGL base,
        // whose context went into Init, is released after Release.
        Release();
        eglBase.release();
        // Restores the speakerphone and MODE_NORMAL whatever route was active during the call.
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);

        try {
            // quitSafely, on API 18 and above, still runs messages that are already due. quit
            // drops every pending message. Tasks that do run see mStopped set.
            if (Build.VERSION.SDK_INT >= 18) {
                mHandlerThread.quitSafely();
            } else {
                mHandlerThread.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startVideo() {
        startVideo(CameraEnumerationAndroid.getNameOfFrontFacingDevice());
    }

    /**
     * Does nothing while a capturer exists. Otherwise it creates a capturer for the named device
     * with the logging-only events handler and starts native video with it.
     */
    public void startVideo(String deviceName) {
        if (videoCapturer == null) {
            videoCapturer = VideoCapturerAndroid.create(deviceName, mDefaultCameraHandler);
            StartVideo(eglBase.getEglBaseContext(), videoCapturer);
        }
    }

    /**
     * Drops the capturer reference after native StopVideo, so a later startVideo creates a new
     * one. It does nothing when no capturer exists.
     */
    public void stopVideo() {
        if (videoCapturer != null) {
            StopVideo();
            videoCapturer = null;
        }
    }

    /**
     * Will be called to switch to another camera, if the device supports.
     *
     * @param handler will get called when switch is done or fail
     */
    public void switchCamera(VideoCapturerAndroid.CameraSwitchHandler handler) {
        // Without a capturer, the handler is never called.
        if (videoCapturer != null) {
            videoCapturer.switchCamera(handler);
        }
    }

    /**
     * Add a MediaStateListener listener
     *
     * @param mediaStateListener
     */
    public void registerListener(MediaStateListener mediaStateListener) {
        // Holds a single listener, so each call replaces the previous one.
        this.mediaStateListener = mediaStateListener;
    }

    /**
     * Remove the MediaStateListener listener
     */
    public void unregisterListener() {
        mediaStateListener = null;
    }


    /**
     * Append a MediaStreamListener listener
     *
     * @param mediaStreamListener
     */
    public void setMediaStreamListener(MediaStreamListener mediaStreamListener) {
        this.mediaStreamListener = mediaStreamListener;
    }

    public AudioRoute outputRoute(){
        return outputRoute;
    }

    /**
     * Needs both the connected proxy and at least one connected device. Before onServiceConnected
     * it returns false.
     */
    public boolean isBluetoothHeadsetOn() {
        return (bluetoothHeadset != null && !bluetoothHeadset.getConnectedDevices().isEmpty());
    }

    public boolean isWiredHeadsetOn() {
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * The flag makes repeated calls harmless: SCO starts only when not started and stops only when
     * started. A NullPointerException is logged, and the route is recomputed and broadcast in
     * every case.
     */
    public void setBluetooth(boolean isEnabled) {
        try {
            if (isEnabled) {
                if (!bluetoothScoStarted) {
                    audioManager.startBluetoothSco();
                    bluetoothScoStarted = true;
                }
            } else {
                if (bluetoothScoStarted) {
                    audioManager.stopBluetoothSco();
                    bluetoothScoStarted = false;
                }
            }
        } catch (NullPointerException e) {
            log("No bluetooth headset connected");
        }
        checkOutputRoute();
    }

    /**
     * Always drops Bluetooth SCO first, so choosing speaker or earpiece leaves Bluetooth. On
     * devices whose brand is exactly "Samsung" or "samsung", the audio mode changes too:
     * MODE_CURRENT for the speaker or a wired headset, MODE_IN_COMMUNICATION for the earpiece.
     * Other brands only toggle the speakerphone. The listener receives the requested value, not
     * the route measured afterwards.
     */
    public void setSpeakerMode(boolean isEnabled) {
        setBluetooth(false);
        if (Build.BRAND.equals("Samsung") || Build.BRAND.equals("samsung")) {
            if (isEnabled) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_CURRENT);
            } else {
                audioManager.setSpeakerphoneOn(false);
                if (audioManager.isWiredHeadsetOn()) {
                    audioManager.setMode(AudioManager.MODE_CURRENT);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            }
        } else {
            audioManager.setSpeakerphoneOn(isEnabled);
        }
        if (mediaStateListener != null) {
            mediaStateListener.OnSpeakerChanged(isEnabled);
        }
        checkOutputRoute();
    }

    /**
     * Priority runs SCO flag, then speakerphone, then wired headset, then earpiece. With a wired
     * headset plugged in and the speakerphone on, the route is ROUTE_SPEAKER and the broadcast
     * carries route 2. Once SCO is started, it carries 3 whatever else is on.
     */
    protected void checkOutputRoute(){
        if(bluetoothScoStarted){
            outputRoute = AudioRoute.ROUTE_BLUETOOTH;
        }else if(audioManager.isSpeakerphoneOn()){
            outputRoute = AudioRoute.ROUTE_SPEAKER;
        }else if(audioManager.isWiredHeadsetOn()){
            outputRoute = AudioRoute.ROUTE_HEADSET;
        }else{
            outputRoute = AudioRoute.ROUTE_PHONE;
        }
        Intent intent = new Intent(MEDIA_OUPUT_ROUTE_INTENT);
        intent.putExtra("route", outputRoute.value());
        context.sendBroadcast(intent);
    }

    /**
     * HEADSET and PHONE both just turn the speaker off, and checkOutputRoute then reports HEADSET
     * only if a wired headset is present. BLUETOOTH starts SCO without changing the speakerphone,
     * yet reports ROUTE_BLUETOOTH because the SCO flag is checked first. A null route throws
     * NullPointerException from the switch.
     */
    public void setOutputRoute(AudioRoute route){
        switch (route){
            case ROUTE_HEADSET:
            case ROUTE_PHONE:
                setSpeakerMode(false);
                break;
            case ROUTE_SPEAKER:
                setSpeakerMode(true);
                break;
            case ROUTE_BLUETOOTH:
                setBluetooth(true);
                break;
        }
    }

    /**
     * Builds a shallow copy under the map's lock. Callers can iterate it freely, but the
     * MediaStream objects inside are the same instances.
     */
    public HashMap<String, MediaStream> getMapOfStreams() {
        log("getMapOfStreams");

        HashMap<String, MediaStream> streams_copy = new HashMap<>();

        synchronized (streams) {
            for (String key : streams.keySet()) {
                streams_copy.put(key, streams.get(key));
            }
        }

        return streams_copy;
    }

    /**
     * The speaker is always listed first. The headset replaces the earpiece when one is plugged
     * in, and bluetooth is added while a headset is connected. For example, wired plus
     * bluetooth gives [SPEAKER, HEADSET, BLUETOOTH].
     */
    public List<AudioRoute> availableRoutes(){
        final List<AudioRoute> routes = new ArrayList<>();
        routes.add(AudioRoute.ROUTE_SPEAKER);
        if(isWiredHeadsetOn()){
            routes.add(AudioRoute.ROUTE_HEADSET);
        }else{
            routes.add(AudioRoute.ROUTE_PHONE);
        }

        if(isBluetoothHeadsetOn()){
            routes.add(AudioRoute.ROUTE_BLUETOOTH);
        }
        return routes;
    }

    /**
     * Will run the native audio calibration with the given sound
     *
     * @return the delay measured by the calibration
     */
    public int calibrate(String uuid) {
        // Returns the native result unchanged, using the static context of the most recently
        // constructed instance.
        int delay = Calibrate(context, uuid);
        return delay;
    }

    /**
     * Will connect the given VideoRenderer.Callbacks to the MediaStream
     *
     * @param videoCallback  the video callback
     * @param mediaStream    the MediaStream
     */
    public void attachMediaStream(VideoRenderer.Callbacks videoCallback, MediaStream mediaStream) {
        // Reuses the renderer already made for these callbacks, found by identity, or creates and
        // records a new one. After stop(), the renderer is still recorded but the native attach is
        // skipped.
        log("attachMediaStream " + videoCallback + " " + mediaStream);

        VideoRenderer renderer = null;

        for (VideoRenderer r : renderers) {
            if (r.callbacks == videoCallback) {
                renderer = r;
                break;
            }
        }

        if (renderer == null) {
            renderer = new VideoRenderer(videoCallback);
            renderers.add(renderer);
        }

        if (!isStopped()) {
            AttachMediaStream(mediaStream.nativeStream, renderer.nativeVideoRenderer);
        }
    }

    /**
     * Will disconnect the VideoRenderer.Callbacks from the MediaStream
     *
     * @param videoCallback  the video callback
     * @param mediaStream   the MediaStream
     */
    public void unattachMediaStream(VideoRenderer.Callbacks videoCallback, MediaStream mediaStream) {
        // Does nothing for callbacks that were never attached, after stop(), or for a null stream.
        // The renderer stays in the list, so a later attach reuses it.
        log("unattachMediaStream " + videoCallback + " " + mediaStream);

        VideoRenderer renderer = null;

        for (VideoRenderer r : renderers) {
            if (r.callbacks == videoCallback) {
                renderer = r;
                break;
            }
        }

        if (renderer != null) {
            if (!isStopped()) {
                if (mediaStream != null) {
                    UnAttachMediaStream(mediaStream.nativeStream, renderer.nativeVideoRenderer);
                }
            }
        }
    }

    /**
     * Will create an offer for the given peer.
     *
     * @param peerId   the id of the peer
     * @param master   define whether the peer should be treated as the master (caller) or not (callee)
     * @param listener the reference of the listener which will be notified once an offer has been generated for this peer
     */
    public void createOfferForPeer(final String peerId, final boolean master,
                                   final PendingPeerCallback listener) {
        // Returns at once. On the worker thread it creates the connection, asks native code for an
        // offer, then queues the wait. Any failure is only printed, so the listener is never
        // called in that case.
        log("createOfferForPeer " + peerId + " " + master + " " + listener);

        if (isStopped()) {
            Media.log("stopped");
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isStopped()) {
                        return;
                    }

                    createConnection(peerId, master);

                    if (!isStopped()) {
                        if (!CreateOffer(peerId)) {
                            throw new MediaException(String.format("Unable to create offer for Peer: %s", peerId));
                        }
                    }

                    if (!isStopped()) {
                        // WaitForSdpMessage posts another task, so the wait begins after this task
                        // finishes.
                        WaitForSdpMessage(peerId, Type.OFFER, listener);
                    }
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Will create an answer for the given peer.
     *
     * @param peerId          the id of the peer
     * @param ssrc            the ssrc of the remote description
     * @param offer           the remote offer
     * @param offerCandidates the candidates of the remote offer
     * @param isMaster        define wether the peer should be treated in master (caller) mode or not (callee)
     * @param listener        the reference of the listener which will be notified once an answer has been generated for this peer
     */
    public void createAnswerForPeer(final String peerId, final long ssrc,
                                    final SdpDescription offer, final List<SdpCandidate> offerCandidates, final boolean isMaster,
                                    final PendingPeerCallback listener) {

        // The remote offer is applied before its candidates, and the answer is requested last,
        // because the native side receives the candidates only after the remote description is
        // set. The answer step is posted as a separate task, so it runs after any tasks queued in
        // the meantime.
        Media.log("createAnswerForPeer " + peerId + " " + ssrc + " " + offer.getSdp() + " " + offer.getSsrc() + " " + offer.getSdp() + " " + offerCandidates + " " + isMaster + " " + listener);
        Log.d("SDKMEDIA", "createAnswerForPeer " + peerId + " " + ssrc + " " + offer.getSdp() + " " + offer.getSsrc() + " " + offer.getSdp() + " " + offerCandidates + " " + isMaster + " " + listener);
        Media.log("Sending async...");

        if (isStopped()) {
            Media.log("stopped");
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    Timer t1 = new Timer("SDKMEDIA", "createConnection>>");
                    createConnection(peerId, isMaster);
                    t1.stop();


                    t1 = new Timer("SDKMEDIA", "SetPeerDescription>> " + peerId + " " + ssrc + " " + offer.getType() + " " + offer.getSdp() + " " + offer.getSsrc());
                    // Being stopped and a native failure both raise the same exception, which the
                    // outer catch prints.
                    if (isStopped() || !SetPeerDescription(peerId, ssrc, offer.getType(), offer.getSdp())) {
                        throw new MediaException(String.format("Unable set remote SDP for Peer: %s", peerId));
                    }
                    t1.stop();


                    t1 = new Timer("SDKMEDIA", "SetPeerCandidate>>");
                    // SetPeerCandidate results are ignored, and an empty list adds nothing.
                    for (SdpCandidate c : offerCandidates) {

                        SetPeerCandidate(peerId, c.getSdpMid(), c.getSdpMLineIndex(), c.getSdp());
                    }
                    t1.stop();


                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // create an answer
                            if (!isStopped() && CreateAnswer(peerId)) {
                                WaitForSdpMessage(peerId, Type.ANSWER, listener);
                            } else {
                                try {
                                    throw new MediaException(String.format("Unable to create answer for Peer: %s", peerId));
                                } catch (MediaException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                } catch (MediaException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Will add a peer from the an answer and list of candidate.
     *
     * @param peerId
     * @param ssrc
     * @param answer
     * @param candidates
     */
    public void addPeerFromAnswer(final String peerId, final long ssrc, final SdpDescription answer,
                                  final List<SdpCandidate> candidates) throws MediaException {

        // The remote description is set in one task and the candidates in a later one. If the
        // instance is stopped or setting the description fails, the candidates are dropped without
        // any log.
        if (isStopped()) {
            Media.log("stopped");
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                Media.log("addPeerFromAnswer " + peerId + " " + ssrc + " " + answer + " " + candidates);

                if (isStopped() || !SetPeerDescription(peerId, ssrc, answer.getType(), answer.getSdp())) {
                    return;
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isStopped()) {
                            Media.log("stopped");
                            return;
                        }

                        for (SdpCandidate c : candidates) {
                            SetPeerCandidate(peerId, c.getSdpMid(), c.getSdpMLineIndex(), c.getSdp());
                        }
                    }
                });
            }
        });
    }

    /**
     * Will remove the corresponding peer.
     *
     * @param peerId     the ID of the peer to remove
     */
    public void removePeer(String peerId) {
        // Runs on the caller's thread, not the worker. A warning is logged both when stopped and
        // when native code reports failure.
        if (isStopped() || !ClosePeerConnection(peerId)) {
            Log.w(TAG, String.format("Unable to close peer connection for peer: %s", peerId));
        }
    }

    /**
     * Change the position for this peer on the 3d audio stage
     *
     * @param peerId   the id of the peer
     * @param azimuth  the angle of the peer
     * @param distance the distance of the peer
     */
    public void changePeerPosition(String peerId, double azimuth, double distance) {
        // Also runs on the caller's thread. Being stopped and a native failure log the same
        // warning.
        if (isStopped() || !SetPeerPosition(peerId, azimuth, distance)) {
            Log.w(TAG, String.format("Unable to change position for peer: %s", peerId));
        }
    }

    /**
     * Change the position for this peer on the 3d audio stage
     *
     * @param peerId   the id of the peer
     * @param azimuth  the angle of the peer
     * @param distance the distance of the peer
     * @param gain     the gain of the peer input volume
     */
    public void changePeerPosition(String peerId, double azimuth, double distance, float gain) {
        // Same behavior as the three-argument overload, with the peer's input gain passed as well.
        if (isStopped() || !SetPeerPositionGain(peerId, azimuth, distance, gain)) {
            Log.w(TAG, String.format("Unable to change position for peer: %s", peerId));
        }
    }

    /**
     * Change the gain for this peer
     *
     * @param peerId the id of the peer
     * @param gain   the gain of the peer audio stream
     */
    public void changePeerGain(String peerId, float gain) {
        if (isStopped() || !SetPeerGain(peerId, gain)) {
            Log.w(TAG, String.format("Unable to change gain for peer: %s", peerId));
        }
    }

    /**
     * Will mute the microphone
     */
    public void muteRecording() {
        // Always reaches native code, even when already muted. MuteConference, by contrast, skips
        // unchanged states.
        isMuted = true;
        SetMute(true);
    }

    /**
     * Will release the mute of the recording device
     */
    public void unMuteRecording() {
        isMuted = false;
        SetMute(false);
    }

    /**
     * Return the current mute state
     *
     * @return true if currently muted
     */
    public boolean isMuted() {
        return isMuted;
    }

    /**
     * Get the audio input (microphone) level
     *
     * @return the local level
     */
    public int getLocalVuMeter() {
        return GetLocalVuMeter();
    }

    /**
     * Get the audio output level for this peer
     *
     * @return the level of the peer
     */
    public int getPeerVuMeter(String peerId) {
        return GetPeerVuMeter(peerId);
    }

    /**
     * Will set the audio codec quality
     *
     * @param quality the requested quality
     * @return true if the call succeeded
     */
    public boolean setCodecQuality(int quality) {
        return SetCodecQuality(quality);
    }

    /**
     * Will indicate if PSTN is needed
     */
    public boolean pstnNeeded() {
        return PstnNeeded();
    }

    /**
     * Will trigger a reset of the recording and playing device
     *
     * @return
     */
    public boolean resetAudioDevice() {
        return ResetAudioDevice();
    }

    /**
     * Called when a session description has been created for a peer
     *
     * @param peerId
     * @param type
     * @param sdp
     */
    public void onSessionCreated(String peerId, String type, String sdp) {
        // Only the exact lowercase strings "offer" and "answer" are accepted; "OFFER", for
        // example, logs a warning and returns. This can run on any thread, and unlocking a pending
        // operation from here does not wait for the worker thread.
        Media.log("onSessionCreated " + peerId + " " + type + " " + sdp);
        final Type operationType;

        if (type.equals("offer")) {
            operationType = Type.OFFER;
        } else if (type.equals("answer")) {
            operationType = Type.ANSWER;
        } else {
            Log.w(TAG, String.format("Session description received from an unknown type: %s", type));
            return;
        }

        unlockPeerOperation(operationType, peerId, new SdpDescription(type, sdp));
    }

    /**
     * Called when a candidate is discovered for a specific peer
     *
     * @param peerId
     * @param id
     * @param index
     * @param sdp
     */
    public void onIceCandidateDiscovered(String peerId, String id, int index, String sdp) {
        // The candidate is stored under candidateLock before onIceComplete queues its check, so
        // that check sees it.
        Media.log(String.format("onIceCandidateDiscovered ICE candidate discovered for peer: %s with id: %s and SDP: %s", peerId, id, sdp));
        synchronized (candidateLock) {
            peerCandidates.add(peerId, new SdpCandidate(id, index, sdp));
        }
        onIceComplete(peerId);
    }

    /**
     * Called when no more candidate is able to be found for this peer
     *
     * @param peerId
     */
    public void onIceGatheringComplete(String peerId) {
        Media.log(String.format("onIceGatheringComplete ICE candidate gathering complete for peer: %s", peerId));
        onIceComplete(peerId);
    }

    /**
     * Called when either an ice candidate was found or the ice gathering completed
     *
     * @param peerId
     */
    private void onIceComplete(final String peerId) {
        // The queued task copies the peer's candidates. With none, it logs and returns. Otherwise
        // it takes the first candidate and reports it for the first pending operation, in list
        // order, that belongs to this peer. If that peer has no pending operation, nothing
        // happens.
        if (isStopped()) {
            Media.log("stopped");
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SdpCandidate> candidates;
                synchronized (candidateLock) {
                    candidates = peerCandidates.candidates(peerId);
                }

                if (candidates.isEmpty()) {
                    Log.w(TAG, String.format("No ICE candidate gathered for peer: %s", peerId));
                    return;
                }

                synchronized (operationLock) {
                    for (PendingPeerOperation operation : peerOperations) {
                        if (operation.getPeer().equals(peerId)) {
                            Type type = operation.get_type();

                            //only add the first candidate
                            SdpCandidate c = candidates.get(0);
                            onSessionCreated(peerId, type.toString(), c.getSdp());
                            break;
                        }
                    }
                }

            }
        });

    }

    /**
     * This method will be called when a new stream was added to that peer, the UI code can now construct a VideoRenderer
     * around the provided stream.
     *
     * @param peerId The relative peerId who generated the stream
     * @param webrtcMediaStream  The stream
     */
    public void onStreamAdded(String peerId, MediaStream webrtcMediaStream) {
        // The listener is called on whatever thread invokes this method.
        log("Java stream added " + peerId + " " + webrtcMediaStream);
        if (mediaStreamListener != null) {
            mediaStreamListener.onStreamAdded(peerId, webrtcMediaStream);
        }
    }

    public void onStreamUpdated(@NonNull String peerId, @NonNull MediaStream webrtcMediaStream){
        log("Java stream updated " + peerId + " " + webrtcMediaStream);
        if (mediaStreamListener != null) {
            mediaStreamListener.onStreamUpdated(peerId, webrtcMediaStream);
        }
    }

    /**
     * This method will be called when stream removed from conference
     *
     * @param peerId peer ID of the leaving participant
     * @param webrtcMediaStream of the leaving participant
     */
    public void onStreamRemoved(@NonNull String peerId, @NonNull MediaStream webrtcMediaStream){
        // The stream object is only logged; the listener receives just the peer ID.
        log("Java stream removed " + peerId + " " + webrtcMediaStream);
        if (mediaStreamListener != null) {
            mediaStreamListener.onStreamRemoved(peerId);
        }
    }

    public void onScreenStreamAdded(@NonNull String peerId, @NonNull MediaStream webrtcMediaStream) {
        log("onScreenStreamAdded " + peerId + " " + webrtcMediaStream);
        log("Java screen stream added");
        // The stream is flagged as a screen share before the listener sees it.
        webrtcMediaStream.setIsScreenShare(true);
        if (mediaStreamListener != null) {
            mediaStreamListener.onScreenStreamAdded(peerId, webrtcMediaStream);
        }
    }

    public void onScreenStreamRemoved(@NonNull String peerId, @NonNull MediaStream webrtcMediaStream ) {
        log("onScreenStreamRemoved " + peerId + " " + webrtcMediaStream);
        log("Java stream removed");
        if (mediaStreamListener != null) {
            mediaStreamListener.onScreenStreamRemoved(peerId);
        }
    }

    /**
     * This method will try to create a connection with the given peer
     *
     * @param peerId         the id of the peer
     * @param isMasterPeer   define whether the peer should be treated as the master (caller) or not (callee)
     * @throws MediaException in case the media is stopped or the creation of this new connection failed
     */
    private void createConnection(@NonNull String peerId, boolean isMasterPeer) throws MediaException {
        // Turns being stopped and a native failure into the same MediaException. The posted tasks
        // that call this catch it and print it.
        log("createConnection " + peerId + " " + isMasterPeer);

        if (!isStopped() && CreatePeerConnection(peerId, isMasterPeer)) {
            return;
        }

        throw new MediaException(String.format("Unable to create connection with Peer: %s", peerId));
    }

    @Nullable
    private PendingPeerOperation createPeerOperation(@NonNull Type type, @NonNull String peerId, @NonNull PendingPeerCallback listener) {
        log("createPeerOperation " + type + " " + peerId + " " + listener);

        PendingPeerOperation operation = new PendingPeerOperation(type, peerId, listener);
        synchronized (operationLock) {
            if (peerOperations.contains(operation)) {
                Log.e(TAG, String.format("An operation of type: %s is already pending for peer: %s", type.name(), peerId));
                return null;
            }

            peerOperations.add(operation);
        }
        return operation;
    }

    /**
     * Only the first operation that accepts the unlock is removed. The break right after remove()
     * matters: continuing to iterate the ArrayList after a removal would throw
     * ConcurrentModificationException.
     */
    private void unlockPeerOperation(@NonNull Type type, @NonNull String peerId, @NonNull SdpDescription sdp) {
        log("unlockPeerOperation " + type + " " + peerId + " " + sdp);

        boolean isFound = false;

        synchronized (operationLock) {
            for (PendingPeerOperation operation : peerOperations) {
                if (operation.tryUnlock(type, peerId, sdp)) {
                    isFound = true;
                    peerOperations.remove(operation);
                    break;
                }
            }
        }

        if (!isFound) {
            Log.w(TAG, String.format("No pending operation found for peer: %s with type: %s", peerId, type.name()));
        }
    }

    /**
     * The posted task registers the operation and calls waitOperation with the current timeout on
     * the worker thread. Any later task queued to the same Handler, including onIceComplete's,
     * runs only after that call returns.
     */
    private void WaitForSdpMessage(@NonNull final String peerId, @NonNull final Type type, @NonNull final PendingPeerCallback listener) {
        Media.log("Sending async...");

        if (isStopped()) {
            Media.log("stopped");
            return;
        }


        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Media.log("waitForSdpMessage " + peerId + " " + type + " " + listener);

                PendingPeerOperation descriptionOperation = createPeerOperation(type, peerId, new PendingPeerCallback() {
                    @Override
                    public void onMessage(SdpMessage message) {
                        // Suppresses the caller's listener if stop() ran before the result
                        // arrived.
                        if (isStopped()) {
                            Media.log("stopped");
                            return;
                        }
                        listener.onMessage(message);
                        Media.log("WaitForSdpMessage: answer obtained after unlock ");
                    }
                });

                // A null here means an equal operation was already pending, so the caller's
                // listener is not attached for this request.
                if (descriptionOperation != null) {
                    descriptionOperation.waitOperation(sDescriptionTimeout);
                }

            }
        });
    }

    /**
     * Calls native code only when the state changes. For example, calling it with true twice mutes
     * once.
     */
    public void MuteConference(boolean mute) {
        if (isMuted != mute) {
            isMuted = mute;
            SetMute(isMuted);
        }
    }

    //the native parts

    private native boolean Init(String peerId, EglBase.Context context, VideoCapturer videoCapturer, AudioSettings audioSettings);

    private native void Release();

    public static native void register(Context context);

    /**
     * Calls native register only when the flag is false. Calling Register twice therefore reaches
     * native code once, and the flag ends true either way.
     */
    public static void Register(Context context){
        if (!registered.get()){
            register(context);
        }
        registered.set(true);
    }

    public static native void unRegister();

    /**
     * Calls native unRegister only when registered. The flag always ends false.
     */
    public static void UnRegister(){
        if (registered.get()){
            unRegister();
        }
        registered.set(false);
    }

    private native void StartVideo(EglBase.Context context, VideoCapturer videoCapturer);

    private native void StopVideo();

    private native void AttachMediaStream(long mediaStream, long videoRenderer);

    private native void UnAttachMediaStream(long mediaStream, long videoRenderer);

    private native boolean CreatePeerConnection(String peerId, boolean isMasterPeer);

    private native boolean ClosePeerConnection(String peerId);

    private native boolean CreateOffer(String peerId);

    private native boolean CreateAnswer(String peerId);

    private native boolean SetPeerDescription(String peerId, long ssrcId, String type, String sdp);

    private native boolean SetPeerCandidate(String peerId, String sdpMid, int sdpMLineIndex, String sdp);

    private native boolean SetPeerPosition(String peerId, double azimuth, double distance);

    private native boolean SetPeerPositionGain(String peerId, double azimuth, double distance, float gain);

    private native boolean SetPeerGain(String peerId, float gain);

    private native void SetMute(boolean mute);

    private native void SetAudioOptions(boolean EchoCancellation, boolean AutoGainControl, boolean NoiseSuppression, boolean HighPassFilter);

    private native int GetLocalVuMeter();

    private native int GetPeerVuMeter(String peerId);

    private native boolean SetCodecQuality(int quality);

    private native boolean SetOpusCustomProperties(int complexity, int packet_loss_percent);

    private native boolean DecreasePeersQuality();

    private native boolean PstnNeeded();

    /**
     * Public, and takes any context. calibrate() passes the shared static one.
     */
    public native int Calibrate(Context context, String uuid);

    public native boolean ResetAudioDevice();

    /**
     * Every message goes to debug level under TAG with a "log: " prefix.
     */
    private static void log(String message) {
        Log.d(TAG, "log: " + message);
    }

    private boolean isStopped() {
        return mStopped;
    }


}
