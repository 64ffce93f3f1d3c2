/*
 * Decides when a video stream should reconnect and reports the decision through a MaybeSubject,
 * which delivers at most one ReconnectInfo or a completion. RTSP state changes drive it: setup
 * states restart a 10-second timer, streaming cancels the timer and records the first frame time,
 * closing completes the subject, and errors emit type 2. The timer firing emits type 1,
 * notifyProxyUpdate emits type 3 with the new proxy info, and a lagging timestamp feed emits type
 * 0. Once the subject has ended, later signals have no effect, so only the first cause is
 * reported.
 */
package com.bradalia.luna.system.videostream.welriro;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.videostream.welriro.IVStreamController.DoorbellProxyInfo;
import com.bradalia.luna.utils.AugustUtils;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.MaybeSubject;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IVStreamWatcher {

    public static final Logger logger = LoggerFactory.getLogger(IVStreamWatcher.class);

    /**
     * Holds the single reconnect outcome; whichever signal reaches it first is the one observers
     * receive.
     */
    public MaybeSubject<ReconnectInfo> reconnectSubject = MaybeSubject.create();
    public Disposable reconnectTimerSubscription = null;
    public Disposable timestampSubscription;
    /**
     * Wall-clock time of the first STREAMING state, or -1 before it; the timestamp check compares
     * elapsed time against it.
     */
    public long firstFrameTime = -1L;

    public static class ReconnectInfo {

        @Nullable
        public final DoorbellProxyInfo proxyInfo;
        public final int type;

        /**
         * ReconnectInfo without proxy info is used for the timer (1), error (2) and lag (0)
         * signals.
         */
        public ReconnectInfo(int type) {
            this.type = type;
            proxyInfo = null;
        }

        public ReconnectInfo(int type, @NonNull DoorbellProxyInfo proxyInfo) {
            this.type = type;
            this.proxyInfo = proxyInfo;
        }

        @Nullable
        public DoorbellProxyInfo getProxyInfo() {
            return proxyInfo;
        }
    }

    public IVStreamWatcher() {
        logger.debug("Created new IVStreamWatcher");
    }

    public final void cancelReconnectTimer() {
        AugustUtils.safeUnsubscribe(reconnectTimerSubscription);
    }

    /**
     * Cancelling the previous timer first means each setup state restarts the full 10 seconds, and
     * type 1 fires only if STREAMING does not follow in time.
     */
    public final void scheduleReconnect() {
        AugustUtils.safeUnsubscribe(reconnectTimerSubscription);
        reconnectTimerSubscription = Completable.timer(10L, TimeUnit.SECONDS)
                .subscribe(() -> reconnectSubject.onSuccess(new ReconnectInfo(1)));
    }

    public void destroy() {
        logger.debug("tearing down IVStreamWatcher");
        // The subject is completed and dropped only when someone is observing it; timers and the
        // timestamp subscription are always disposed.
        if (reconnectSubject != null && reconnectSubject.hasObservers()) {
            reconnectSubject.onComplete();
            reconnectSubject = null;
        }

        cancelReconnectTimer();
        AugustUtils.safeUnsubscribe(timestampSubscription);
    }

    public void notifyProxyUpdate(DoorbellProxyInfo dpi) {
        logger.debug("Got new proxy info: {}", dpi);
        reconnectSubject.onSuccess(new ReconnectInfo(3, dpi));
    }

    public Maybe<ReconnectInfo> observeReconnectSignal() {
        return reconnectSubject.hide().doOnSuccess(s -> logger.error("Sending reconnect message: {}", s.type));
    }

    public void onStateChanged(RtspClient.StreamState state) {
        switch (state) {
            case INIT:
            case AWAITING_FRAMES:
            case OPENING_STREAM:
            case STARTING_PROXY:
            case PROXY_STARTED:
            case STREAM_OPENED:
            case START_STREAMING:
                scheduleReconnect();
                break;
            case STREAMING:
                // Only the first STREAMING state sets the time, so a later return to STREAMING
                // keeps the original start.
                if (firstFrameTime < 0L) {
                    logger.debug("marking RIGHT NOW as the first time that frames have been received");
                    firstFrameTime = System.currentTimeMillis();
                }

                cancelReconnectTimer();
                break;
            case STREAM_CLOSED:
                reconnectSubject.onComplete();
                break;
            case PROXY_ERROR:
            case STREAM_ERROR:
                reconnectSubject.onSuccess(new ReconnectInfo(2));
                break;
            default:
                break;
        }
    }

    public void setTimestampObservable(Observable<Long> timestampObservable) {
        timestampSubscription = timestampObservable
                .takeUntil(reconnectSubject.toObservable()) // Don't proceed if we're destroyed/reconnecting (especially with an 'old' timestamp)
                .filter(unused -> this.firstFrameTime >= 0L) // Wait for first frame to be received
                .map(timestamp -> {
                    // toSeconds truncates, so 25999 ms since the first frame gives 25. With a
                    // timestamp of 12, the difference is 13, which is above 10, so a type 0
                    // reconnect is emitted.
                    long currentDuration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - this.firstFrameTime);
                    long difference = currentDuration - timestamp;
                    if (difference > 10L) {
                        logger.warn("duration: {} \t | timestamp: {} \t | diff: {}", currentDuration, timestamp, difference);
                        return true;
                    }

                    return false;
                })
                .filter(bothFeedsDelayed -> bothFeedsDelayed)
                .subscribe(bothFeedsDelayed -> reconnectSubject.onSuccess(new ReconnectInfo(0)),
                        AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }
}
