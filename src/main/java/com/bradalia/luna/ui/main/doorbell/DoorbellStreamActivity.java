/*
 * Drives one doorbell stream session. onCreate resolves the doorbell from the ID in the intent,
 * gets its DoorbellStreamController, and either answers at once or shows the ringing controls.
 * answer starts the call record and streams into rtcSurface, and the controller reports back
 * through the Events methods, which switch to the UI thread before touching views.
 * VideoStreamControlFragment's actions can also answer or end the session. The answered and
 * streamStarted fields carry the session state to onDestroy, which reports the end and stops the
 * stream.
 */
package com.bradalia.luna.ui.main.doorbell;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.system.videostream.DoorbellStreamController;
import com.bradalia.luna.system.videostream.DoorbellStreamController.StreamType;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;
import com.bradalia.luna.ui.animation.LottieLockView;
import com.bradalia.luna.utils.rx.Rx;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webrtc.RTCStatsReport;

/**
 * A doorbell call or live view: rings with answer and decline until answered (button push), then
 * shows the doorbell's video with hang-up and microphone buttons.
 */
public class DoorbellStreamActivity extends BaseActivity implements DoorbellStreamController.Events {
    public static final Logger LOG = LoggerFactory.getLogger(DoorbellStreamActivity.class);
    public static final String EXTRA_DOORBELL = "com.bradalia.luna.extras.doorbell";
    public static final String EXTRA_ANSWERED = "userAnsweredCall";

    @Inject public DoorbellStreamServices doorbellStreamServices;
    @Inject public DeviceCapabilityDao deviceCapabilityDao;

    public LottieAnimationView connectingSpinner;
    public TextView connectingText;
    public ImageView snapshotView;
    /** A Mars2FloodlightModal in the binding. */
    public View floodlightModal;
    public TextView headerDoorbellName;
    public TextView headerHouseName;
    public TextView audioPermissionBanner;
    public Group ringingButtons;
    public FloatingActionButton declineCallButton;
    public FloatingActionButton answerCallButton;
    public FloatingActionButton sessionButton;
    public LottieLockView operateLockLottie;
    public FloatingActionButton fingerprintButton;
    public TextView lockStateText;
    public TextureViewRenderer rtcSurface;
    public FrameLayout ivStreamFrameControls;
    public ConstraintLayout topConstrainLayout;
    public TextView debugText;
    public FloatingActionButton micOnButton;
    public FloatingActionButton micOffButton;
    public ImageView surfaceOverview;
    public RelativeLayout audioOnlyWarning;
    public TableLayout statsContainter;
    public TextView inboundVideoTextView;
    public TextView trackVideoTextView;
    public Drawable deviceLockedDrawable;
    public Drawable fingerprintDrawable;

    public Doorbell doorbell;
    public StreamType streamType;
    public DoorbellStreamController controller;
    /**
     * Set by answer. onDestroy ends the stream only when this is true, so a declined call leaves
     * nothing to close.
     */
    public boolean answered;
    /**
     * Set when the controller reports that video has started. It is passed on when the session
     * ends.
     */
    public boolean streamStarted;
    public boolean muted;

    /**
     * @param userAnsweredCall true when the call was already answered (from the notification), so
     *                         the video starts at once
     */
    public static Intent createIntent(Context context, StreamType streamType, Doorbell doorbell, boolean userAnsweredCall) {
        // Only the doorbell ID and the StreamType ordinal go in the intent, and onCreate looks
        // both up again.
        return new Intent(context, DoorbellStreamActivity.class)
                .putExtra(EXTRA_DOORBELL, doorbell.getID())
                .putExtra(StreamType.EXTRA_TYPE, streamType.ordinal())
                .putExtra(EXTRA_ANSWERED, userAnsweredCall);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.get().inject(this);
        doorbell = Doorbell.getFromDB(getIntent().getStringExtra(EXTRA_DOORBELL));
        // An unknown ID finishes before any view or controller exists. controller stays null,
        // which onDestroy checks for.
        if (doorbell == null) {
            finish();
            return;
        }
        // A missing type extra falls back to 0 for StreamType.from.
        streamType = StreamType.from(getIntent().getIntExtra(StreamType.EXTRA_TYPE, 0));

        setContentView(R.layout.ui_activity_doorbell_stream);
        ButterKnife.bind(this);
        headerDoorbellName.setText(doorbell.getName());
        headerHouseName.setText(doorbell.getHouseName());
        // Everything outside the ringing and video controls starts hidden. micOffButton appears
        // only after setMuted(true) runs.
        floodlightModal.setVisibility(View.GONE);
        operateLockLottie.setVisibility(View.GONE);
        fingerprintButton.setVisibility(View.GONE);
        lockStateText.setVisibility(View.GONE);
        statsContainter.setVisibility(View.GONE);
        audioOnlyWarning.setVisibility(View.GONE);
        audioPermissionBanner.setVisibility(View.GONE);
        micOffButton.setVisibility(View.GONE);

        controller = doorbellStreamServices.getController(doorbell);
        controller.initStream(doorbell, this, this);
        // Snapshot images fill snapshotView until onStreamStarted hides it, and the subscription
        // ends at ON_DESTROY.
        controller.observeSnapshotUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(url -> Glide.with(this).load(url).into(snapshotView),
                        e -> LOG.error("Error loading the snapshot", e));

        answerCallButton.setOnClickListener(v -> answer());
        declineCallButton.setOnClickListener(v -> finish());
        // Decline and hang-up both just finish, and onDestroy then uses answered to decide whether
        // a stream needs ending.
        sessionButton.setOnClickListener(v -> finish());
        micOnButton.setOnClickListener(v -> setMuted(true));
        micOffButton.setOnClickListener(v -> setMuted(false));
        // the microphone button mutes a WebRTC call; on a WelriRo call the controls' push-to-talk is the microphone
        micOnButton.setVisibility(controller.webRtcEnabled ? View.VISIBLE : View.GONE);

        VideoStreamControlFragment controls = VideoStreamControlFragment.createInstance(doorbell, streamType,
                getIntent().getBooleanExtra(EXTRA_ANSWERED, false));
        // commitNow adds the fragment before returning, so it is attached when its action stream
        // is subscribed just below.
        getSupportFragmentManager().beginTransaction().replace(R.id.videostream_frame_controls, controls).commitNow();
        controls.observeAction()
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(action -> {
                    if (action == VideoStreamControlFragment.Action.END) {
                        finish();
                    } else if (!answered) {
                        answer();
                    }
                });

        // Live view never rings. A call with EXTRA_ANSWERED true also goes straight to the video.
        if (streamType == StreamType.LIVE_STREAM || getIntent().getBooleanExtra(EXTRA_ANSWERED, false)) {
            answer();
        } else {
            ringingButtons.setVisibility(View.VISIBLE);
            sessionButton.setVisibility(View.GONE);
            showConnecting(false);
        }
    }

    public final void answer() {
        // Set first, so the control fragment's actions cannot answer a second time and onDestroy
        // knows to end the stream.
        answered = true;
        ringingButtons.setVisibility(View.GONE);
        sessionButton.setVisibility(View.VISIBLE);
        showConnecting(true);
        controller.initCallRecord(streamType);
        controller.startStream(streamType, rtcSurface, this);
    }

    public final void showConnecting(boolean connecting) {
        int visibility = connecting ? View.VISIBLE : View.GONE;
        connectingSpinner.setVisibility(visibility);
        connectingText.setVisibility(visibility);
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
        // The two buttons swap so that the visible one undoes the current state. When muted,
        // micOff shows, and tapping it unmutes.
        controller.toggleOutgoingSound(muted);
        micOnButton.setVisibility(muted ? View.GONE : View.VISIBLE);
        micOffButton.setVisibility(muted ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (controller != null && answered) {
            // Both arguments are whether video ever started. The report is sent before the stream
            // is ended.
            controller.submitEndCallState(streamStarted, streamStarted);
            controller.endStream();
        }
        super.onDestroy();
    }

    @Override
    public void onStreamStarted() {
        // Controller events may arrive off the main thread, so each view change is posted with
        // runOnUiThread.
        runOnUiThread(() -> {
            streamStarted = true;
            showConnecting(false);
            snapshotView.setVisibility(View.GONE);
        });
    }

    @Override
    public void onStreamEnded() {
        // Finishing leads to onDestroy, which also calls endStream for an answered call.
        runOnUiThread(this::finish);
    }

    @Override
    public void onRebuildingStream() {
        // Shows the connecting state again while the stream is rebuilt, and onStreamStarted hides
        // it.
        runOnUiThread(() -> showConnecting(true));
    }

    @Override
    public void onError(String msg, boolean critical) {
        LOG.error("Stream error: {}", msg);
        // A non-critical error is only logged. A critical one shows a toast and closes the screen.
        if (critical) {
            runOnUiThread(() -> {
                Toast.makeText(this, R.string.ui_doorbell_stream_failed, Toast.LENGTH_LONG).show();
                finish();
            });
        }
    }

    @Override
    public void onStats(RTCStatsReport report) {
    }

    @Override
    public void onDebugMessage(String message) {
        // Each debug message replaces the one shown before.
        runOnUiThread(() -> debugText.setText(message));
    }

    @Override
    public void onCustomStreamEvent(String action) {
        LOG.debug("Stream event {}", action);
    }
}
