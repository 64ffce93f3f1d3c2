/*
 * Plays one doorbell's live video by starting a P2P proxy session and opening its URL in a native
 * player, and publishes each stream state to subscribers. The constructor sets the session
 * credentials, starts the P2P session, initializes the player with a main-thread Handler and
 * registers a P2P event listener. startStreaming then attaches a view and either resumes an opened
 * stream or asks the facade to start proxy streaming. P2P events reach the listener, where event
 * 461 leads to openStream, while player events arrive as Handler messages that move the state
 * through opened, playing and rendering. Every transition goes through setState, which feeds a
 * PublishSubject that stopStreaming completes while it tears down the listener, view, player,
 * handler and session.
 */
package com.bradalia.luna.system.videostream.welriro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import androidx.annotation.UiThread;

import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.AugustUtils;
import com.google.gson.JsonObject;
import com.welriro.IVVideoPlayer.IVVideoPlayer;
import com.welriro.IVVideoPlayer.IVZoomTextureView;
import com.welriro.ivp2p.IVP2P;
import com.welriro.videocloudsdk.datamodels.IVServerSettings;
import com.welriro.videocloudsdk.datamodels.IVSessionData;
import com.welriro.videocloudsdk.devicemanagement.DeviceManagementFacade;
import com.welriro.videocloudsdk.eventnotification.IEventListener;
import com.welriro.videocloudsdk.eventnotification.NotifierFactory;
import com.welriro.videocloudsdk.logger.IVFile;
import com.welriro.videocloudsdk.p2pmanagement.P2PManagementFacade;
import com.welriro.videocloudsdk.sessionmanagement.SessionManagementFacade;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives one doorbell stream through the WelriRo P2P proxy and player. The usual state path
 * is STARTING_PROXY, PROXY_STARTED (P2P event 461), OPENING_STREAM, STREAM_OPENED (player open
 * event), AWAITING_FRAMES (player play event), then STREAMING. START_STREAMING is used only when
 * resuming a stream that is already STREAM_OPENED.
 */
public class RtspClient {
    private static final Logger logger = LoggerFactory.getLogger(RtspClient.class);
    /**
     * Last state set through setState; resumeOrStartProxy reads it to choose between resuming
     * playback and restarting the proxy.
     */
    private StreamState state = StreamState.INIT;
    /**
     * Built lazily by getEventListener and kept so that stopStreaming can unregister the same
     * instance it registered.
     */
    private IEventListener eventListener;
    /**
     * Assigned inside the constructor's setOpt(4, ...) call; stopStreaming clears its pending
     * messages and nulls it.
     */
    private Handler handler;
    private final String deviceId;
    private IVVideoPlayer player;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by stopStreaming so a second stop only logs, and so that P2P failure events after
     * teardown do not change state or retry the proxy.
     */
    private boolean stopped = false;
    /**
     * A PublishSubject, so a subscriber sees only the states emitted after it subscribes;
     * stopStreaming completes it and sets it to null.
     */
    private PublishSubject<StreamState> stateSubject = PublishSubject.create();
    private IVZoomTextureView textureView;
    /**
     * Needed by resumeOrStartProxy to start the proxy; while it is null, that method logs and
     * returns without a request.
     */
    private IVStreamController.DoorbellProxyInfo proxyInfo;
    /**
     * Built on the first observePlayerTimestamp call and handed back unchanged on later calls.
     */
    private Observable<Long> timestampObservable = null;

    public enum StreamState {
        INIT,
        STARTING_PROXY,
        PROXY_STARTED,
        OPENING_STREAM,
        STREAM_OPENED,
        START_STREAMING,
        AWAITING_FRAMES,
        STREAMING,
        STREAM_CLOSED,
        PROXY_ERROR,
        STREAM_ERROR
    }

    @UiThread
    public RtspClient(Doorbell doorbell, AugustAPIClient.DoorbellCallCredentials credentials) {
        this.deviceId = doorbell.getIVDeviceID();
        DeviceManagementFacade facade = DeviceManagementFacade.getInstance();
        facade.getDeviceDetails(deviceId);

        IVServerSettings.getInstance().setPartnerId(credentials.partnerID);


        SessionManagementFacade.getInstance().setSessionParams(credentials.customerID, credentials.sessionKey, credentials.sessionSecret, credentials.localID);
        IVSessionData.getInstance().setRefreshToken(credentials.refreshToken);

        P2PManagementFacade.getInstance().startSession(deviceId);
        player = new IVVideoPlayer();

        // player options are set by numeric option id
        player.setOpt(0, IVFile.getSdCardFilePath("rtsp"));
        player.setOpt(2, false);
        player.setOpt(3, true);
        player.setOpt(4, handler = createHandler());
        player.setOpt(7, true);
        player.setOpt(8, 300);
        player.setOpt(10, false);
        player.setOpt(11, false);
        player.init();
        // Registered here, before startStreaming can call startProxyStreaming, so the proxy's
        // success or failure events reach the listener.
        NotifierFactory.getInstance().getNotifier(5).registerListener(getEventListener(), 1000);
        player.sendEvent(1);
    }

    /**
     * With no player, which is the case after stopStreaming, only the "status" key is returned.
     * The duration is truncated to whole seconds, so 65999 ms becomes 65.
     */
    public JsonObject getOngoingCallStats(long millis) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("status", "ongoing_call_stats");
        if (player == null) {
            return jsonObject;
        }

        jsonObject.addProperty("video_packet_loss_count", player.getVideoPacketLostCount());
        jsonObject.addProperty("audio_packet_loss_count", player.getAudioPacketLostCount());
        jsonObject.addProperty("average_time_diff_millis", player.getAudioVideoDiff());
        jsonObject.addProperty("playback_timestamp", player.getPlayBackCurrentTimestamp());
        jsonObject.addProperty("video_average_bitrate", player.getVideoBitRate());
        jsonObject.addProperty("audio_average_bitrate", player.getAudioBitRate());
        jsonObject.addProperty("audio_fps", player.getAudioFps());
        jsonObject.addProperty("video_fps", player.getVideoFps());
        jsonObject.addProperty("video_average_decode_time", player.getAvgVideoDecodeTime());
        jsonObject.addProperty("audio_average_decode_time", player.getAvgAudioDecodeTime());
        jsonObject.addProperty("video_rendered_fps", player.getVideoRenderFps());
        jsonObject.addProperty("audio_rendered_fps", player.getAudioRenderFps());
        jsonObject.addProperty("duration_seconds", TimeUnit.MILLISECONDS.toSeconds(millis));

        return jsonObject;
    }

    /**
     * Ticks once a second from the first subscription, skips ticks while the player is null and
     * maps each tick to the player's playback timestamp. publish().autoConnect() shares one timer
     * among all subscribers.
     */
    public Observable<Long> observePlayerTimestamp() {
        if (timestampObservable == null) {

            timestampObservable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .filter(v -> player != null)
                    .map(v -> player.getPlayBackCurrentTimestamp())
                    .publish()
                    .autoConnect();
        } else {
            logger.error("error - called ObservePlayerTimestamp too many times!");
        }

        return timestampObservable;
    }

    /**
     * Clears the stopped flag, binds the player to the new surface, then resumes or starts the
     * proxy. hide() hands callers a read-only view of the state subject.
     */
    public Observable<StreamState> startStreaming(IVZoomTextureView surface, IVStreamController.DoorbellProxyInfo proxyInfo) {
        logger.debug("starting the stream using {}", Integer.toHexString(System.identityHashCode(surface)));
        this.textureView = surface;
        this.proxyInfo = proxyInfo;
        stopped = false;
        player.sendEvent(2);
        player.setView(surface);

        resumeOrStartProxy();
        return stateSubject.hide();
    }


    /**
     * Steps run in this order: the listener is unregistered first so P2P events cannot set state
     * mid-teardown; the subject is completed so later setState calls only log; the player is
     * detached, stopped and closed; then the P2P stream and session are closed.
     */
    public void stopStreaming() {
        logger.debug("stopping the stream - {}", Thread.currentThread());

        if (stopped) {
            logger.error("error - rtsp client dead, but called anyway");
            new Throwable().printStackTrace();
            return;
        }
        stopped = true;

        //unregister listener
        NotifierFactory.getInstance().getNotifier(5).unRegisterListener(eventListener);
        eventListener = null;

        if (stateSubject != null) {
            stateSubject.onComplete();
            stateSubject = null;
        }
        
        //unregister listener
        if(textureView != null) {
            textureView.setSurfaceTextureListener(null);
            textureView = null;
        }
        
        if (player != null) {
            player.setView((SurfaceView) null);
            player.stop();
            player.sendEvent(3);
            player.close();
            // Clears the Handler option that the constructor set, before the player reference is
            // dropped.
            player.setOpt(4, null);
            player = null;
        }

        // Drops queued message types 1 and 2; createHandler acts only on type 1.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler = null;
        P2PManagementFacade.getInstance().stopStreaming(deviceId);
        P2PManagementFacade.getInstance().closeSession(deviceId);
    }


    /**
     * Opens the facade's P2P URL for this device. A result of 0 means the open was accepted and
     * the outcome will arrive as the Handler's open event. Any other result goes back to
     * STARTING_PROXY, and because the state is no longer STREAM_OPENED, resumeOrStartProxy
     * requests the proxy again.
     */
    private void openStream() {
        String url = P2PManagementFacade.getInstance().getP2PUrl(deviceId);
        logger.debug("URL to play: {}", url);

        int res = player.openURL(url);
        logger.debug("openURL responded with: {}", res);

        if (res == 0) {
            setState(StreamState.OPENING_STREAM);
        } else {
            setState(StreamState.STARTING_PROXY);
            resumeOrStartProxy();
        }
    }

    /**
     * Polls every 200 ms, starting at once, until the player reports a positive width and height,
     * then takes only that first match. Observable.interval runs on RxJava's computation
     * scheduler, so the subscriber runs off the main thread. The subscription sits in disposables,
     * so the stop event's disposeSubscriptions cancels a poll that is still running.
     */
    private void awaitFrames() {
        setState(StreamState.AWAITING_FRAMES);
        disposables.add(Observable.interval(0, 200, TimeUnit.MILLISECONDS)
                .filter(v -> player != null && player.getStreamHeight() > 0 && player.getStreamWidth() > 0)
                .firstElement()
                .subscribe(v -> {
                    int height = player.getStreamHeight();
                    int width = player.getStreamWidth();
                    // The dimensions are read again after the filter and checked before STREAMING
                    // is set.
                    if (height > 0 && width > 0) {
                        setState(StreamState.STREAMING);
                    }
                    player.setDisplayAspectRatio(3);
                }, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR));
    }

    /**
     * When the stream is already STREAM_OPENED, only play is called and the Handler's play event
     * takes over. Otherwise startProxyStreaming is asked for a new proxy, whose result arrives at
     * the listener as event 461, 462, 463 or 475.
     */
    private void resumeOrStartProxy() {
        if (this.state == StreamState.STREAM_OPENED) {
            setState(StreamState.START_STREAMING);
            player.play();
        } else {

            if (proxyInfo == null) {
                logger.debug("Proxy Info is null inside RTSPClient");
                new Throwable().printStackTrace();
                return;
            }
            setState(StreamState.STARTING_PROXY);
            P2PManagementFacade.getInstance().startProxyStreaming(
                    deviceId,
                    proxyInfo.session,
                    proxyInfo.proxyIP,
                    proxyInfo.deviceIP
            );
        }
    }

    private void disposeSubscriptions() {
        AugustUtils.safeUnsubscribe(disposables);
    }

    @UiThread
    private Handler createHandler() {
        // Bound to the main looper, so state changes and player calls made from player messages
        // run on the UI thread. Only messages with what == 1 are handled.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        // the player puts the event under key "0" and its status under key "1"
                        int event = msg.getData().getInt("0");
                        int status = msg.getData().getInt("1");

                        // A status of 0 counts as success; any other value logs as FAIL.
                        logger.debug("Got handler status: {}", status == 0 ? "OK" : "FAIL");

                        switch (event) {

                            case 10: {
                                logger.error("Got Handler Event: {}", "PlayerEvent.EVENT_UNKNOWN");
                                break;
                            }

                            case 0: {
                                logger.debug("Got Handler Event: {}", "PlayerEvent.EVENT_OPEN");
                                // An open failure becomes PROXY_ERROR with no retry from here.
                                if (status == 0) {
                                    setState(StreamState.STREAM_OPENED);
                                    player.sendEvent(1);
                                    player.play();
                                } else {
                                    setState(StreamState.PROXY_ERROR);
                                }
                                break;
                            }
                            case 1: {
                                logger.debug("Got Handler Event: {}", "PlayerEvent.EVENT_PLAY");
                                // A play failure calls openStream, which reopens the URL or falls
                                // back to restarting the proxy.
                                if (status == 0) {
                                    player.sendEvent(2);
                                    setState(StreamState.AWAITING_FRAMES);
                                    awaitFrames();
                                } else {
                                    openStream();
                                }
                                break;
                            }
                            case 2: {
                                logger.debug("Got Handler Event: {}", "PlayerEvent.EVENT_PAUSE");
                                break;
                            }
                            case 5: {
                                logger.error("Got Handler Event: {}", "PlayerEvent.EVENT_VIDEO_BUFFERING");
                                break;
                            }
                            case 7: {
                                logger.error("Got Handler Event: {}", "PlayerEvent.EVENT_DECODE_BOTTLENECK");
                                break;
                            }
                            case 9: {
                                logger.error("Got Handler Event: {}", "PlayerEvent.EVENT_RENDERER_BOTTLENECK");
                                break;
                            }
                            case 3: {
                                logger.error("Got Handler Event: {}", "PlayerEvent.EVENT_STOP");
                                setState(StreamState.STREAM_CLOSED);
                                String stopReason;
                                // The status is mapped to a label only for the log below; a status
                                // not listed gives a null label.
                                switch (status) {
                                    case -1:
                                        stopReason = "ERROR_UNKOWN";
                                        break;
                                    case 3:
                                        stopReason = "RTSP_RESPONSE_TIMEOUT";
                                        break;
                                    case 0:
                                        stopReason = "SUCCESS";
                                        break;
                                    case 2:
                                        stopReason = "NO_FRAME_RECEIVED";
                                        break;
                                    case 1:
                                        stopReason = "OUT_OF_SYNC";
                                        break;
                                    case 6:
                                        stopReason = "AVC_MAX_SIZE";
                                        break;
                                    case 5:
                                        stopReason = "RENDERER_QUEUE_OVERFLOW";
                                        break;
                                    case 4:
                                        stopReason = "NO_AUDIO_RENDER";
                                        break;
                                    default:
                                        stopReason = null;
                                }
                                logger.error("Event stop error: {}", stopReason);
                                // Cancels the frame poll started by awaitFrames, if one is still
                                // running.
                                disposeSubscriptions();
                                break;
                            }
                            case 6: {
                                logger.debug("Got Handler Event: {}", "PlayerEvent.EVENT_LIBCLOSE");
                                setState(StreamState.STREAM_CLOSED);
                                break;
                            }
                            case 8: {
                                logger.error("Got Handler Event: {}", "PlayerEvent.EVENT_BUFFER_TOMAINTAINLATENCY");
                                break;
                            }
                            case 4: {
                                logger.debug("Got Handler Event: {}", "PlayerEvent.EVENT_RENDERING_STARTED");
                                // Both this event and awaitFrames can set STREAMING, so
                                // subscribers may receive STREAMING twice.
                                IVStreamMetrics.setFirstFrameSeen();
                                IVStreamMetrics.setProxyType(IVP2P.ConnType.toString(P2PManagementFacade.getInstance().getP2PConnectionType(deviceId)));
                                setState(StreamState.STREAMING);
                                player.setDisplayAspectRatio(3);
                                // Resizes the view to the stream's reported width and height.
                                textureView.update(player.getStreamWidth(), player.getStreamHeight(), true);
                                break;
                            }

                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Builds the listener once and caches it in the field, so the instance registered in the
     * constructor is the same one stopStreaming unregisters. Every event returns 2.
     */
    private IEventListener getEventListener() {
        if (eventListener != null) {
            return eventListener;
        }
        return eventListener = (event, params) -> {
            switch (event) {
                case 461: {
                    logger.debug("Got IVEvent: {}", "EventTypes.P2P_START_STREAMING_SUCCESS");
                    setState(StreamState.PROXY_STARTED);
                    // The proxy is up, so the player can now open the P2P URL.
                    openStream();
                    break;
                }
                case 463: {
                    logger.debug("Got IVEvent: {}", "EventTypes.P2P_START_STREAMING_FAILED_INVALID_PROXY_PARAMS");
                    // An invalid-proxy failure is reported as PROXY_ERROR unless the client is
                    // stopped, and the proxy is not retried.
                    if (!stopped) {
                        setState(StreamState.PROXY_ERROR);
                    }
                    break;
                }
                // There is no break here, so event 462 falls through into the 475 branch and gets
                // the same error-and-retry handling.
                case 462: {
                    logger.debug("Got IVEvent: {}", "EventTypes.P2P_START_STREAMING_FAILED");
                }
                case 475: {
                    if (event == 475) {
                        logger.debug("Got IVEvent: {}", "EventTypes.P2P_STREAMING_STOPPED");
                    }

                    // After a failed start or a stopped stream, PROXY_ERROR is emitted and a new
                    // proxy is requested, since the state is no longer STREAM_OPENED.
                    if (!stopped) {
                        setState(StreamState.PROXY_ERROR);
                        resumeOrStartProxy();
                    }
                    break;
                }
                case 464: {
                    logger.debug("Got IVEvent: {}", "EventTypes.PTT_STARTED");
                    break;
                }
                case 465: {
                    logger.debug("Got IVEvent: {}", "EventTypes.PTT_STOPPED");
                    // When push-to-talk stops and the device cannot take audio data, push-to-talk
                    // is started again, but only while the client is running.
                    if (!stopped && !P2PManagementFacade.getInstance().canSendAudioData(deviceId)) {
                        P2PManagementFacade.getInstance().startPTT(deviceId);
                    }
                    break;
                }
            }
            return 2;
        };
    }

    /**
     * The state field is updated even after stop, so resumeOrStartProxy always sees the latest
     * state. Emission is skipped once the subject is null or completed, because calling onNext on
     * a completed subject would be dropped anyway.
     */
    private void setState(StreamState newState) {
        logger.debug("updating client state to: {}", newState);
        this.state = newState;

        if (stateSubject == null || stateSubject.hasComplete()) {
            logger.error("Error - RTSP client is null/completed, but we wanted to send status {}", newState);
            return;
        }
        stateSubject.onNext(this.state);
    }

}
