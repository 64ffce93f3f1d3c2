/*
 * Drives the on-screen controls for a doorbell call: answering and hanging up, hold-to-talk audio,
 * unlocking the phone, and operating a bridge-connected lock. onCreate reads the arguments from
 * createInstance and loads the doorbell and lock. It must run before onCreateView, which binds the
 * views and relies on streamType, lockHasBridge and keyguardManager. Video stream states from
 * onViewCreated and user taps both lead into setDisplayState. setDisplayState copies the
 * constraints of a per-state layout onto the one bound layout, then updates the mic, the unlock
 * prompt or the lock status. The host learns of answer or hang-up through observeAction, and of
 * the phone's lock state through observeDeviceUnlock.
 */
package com.bradalia.luna.ui.main.doorbell;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.transition.TransitionManager;

import butterknife.BindAnim;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.welriro.PushToTalkController;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.model.Bridge;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.bridge.RemoteLockStatus;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.bridge.LunaBridgeController;
import com.bradalia.luna.system.videostream.DoorbellStreamController.StreamType;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;
import com.bradalia.luna.system.videostream.welriro.IVStreamController.IVStreamState;
import com.bradalia.luna.ui.animation.LottieLockView;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.Truss;
import com.bradalia.luna.utils.rx.Rx;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welriro.videocloudsdk.p2pmanagement.P2PManagementFacade;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static android.Manifest.permission.RECORD_AUDIO;

public class VideoStreamControlFragment extends Fragment {

    public static final Logger logger = LoggerFactory.getLogger(VideoStreamControlFragment.class);

    /**
     * Values sent on actionSubject: ANSWER from onAnswerClick and END from onHangupClicked.
     */
    public enum Action { ANSWER, END }

    /** The various visual states the UI can be in for any given call.
     * Note: do NOT reorder these, unless you want to fix {@link #updateAudioStream()}. */
    public enum DisplayState {
        // call is ringing and has not been answered yet
        RINGING,
        // call answered, waiting for the video stream
        CONNECTING,
        // streaming, a bridge-connected lock exists but the device is locked
        STREAMING_LOCKED,
        // streaming, the device is unlocked
        // now the user can press the lock
        STREAMING_UNLOCKED,
        // streaming, no bridge-connected lock
        STREAMING_NO_BRIDGE;

        /**
         * Compares by declaration order, e.g. STREAMING_NO_BRIDGE (ordinal 4) is at least
         * STREAMING_LOCKED (ordinal 2) but CONNECTING (ordinal 1) is not; updateAudioStream uses
         * this to treat all three streaming states alike.
         */
        public boolean isAtLeast(@NonNull DisplayState state) {
            return compareTo(state) >= 0;
        }
    }

    // A series of observables that coerce the UI
    public PublishSubject<Action> actionSubject = PublishSubject.create();
    /**
     * Emits whether the phone counts as unlocked: one value from onCreateView and true after a
     * confirmed credential prompt; completed in onDestroyView.
     */
    public PublishSubject<Boolean> deviceUnlockSubject = PublishSubject.create();
    /**
     * Views hidden while push-to-talk is held and shown again afterwards; the fingerprint button
     * is left out when the device is not secured, or dropped once the user unlocks.
     */
    public Set<View> animatedViews;
    /**
     * Keyed by view id, holds each animated view's visibility from before push-to-talk hid it;
     * stopPttAnimation reads and clears each entry.
     */
    public SparseIntArray savedVisibilities;

    // UI
    @BindDrawable(R.drawable.fingerprint) public Drawable fingerprintDrawable;
    @BindDrawable(R.drawable.ic_lock_black_24dp) public Drawable deviceLockedDrawable;
    @BindAnim(R.anim.ptt_fill_animation) public Animation fillAnimation;
    @BindView(R.id.constraintLayout) public ConstraintLayout constraintLayout;
    @BindView(R.id.video_stream_control_answer_call) public FloatingActionButton answerButton;
    @BindView(R.id.video_stream_control_end_call) public FloatingActionButton hangupButton;
    @BindView(R.id.video_stream_control_mic) public FloatingActionButton micButton;
    @BindView(R.id.video_stream_control_microphone_permission) public TextView audioPermissionBanner;
    @BindView(R.id.video_stream_control_mic_active) public ViewGroup pttActiveGroup;
    @BindView(R.id.video_stream_control_fingerprint) public FloatingActionButton fingerprintButton;
    @BindView(R.id.video_stream_control_lock_state) public TextView lockStateText;
    @BindView(R.id.video_stream_control_operate_lock) public LottieLockView lockButton;
    @BindView(R.id.video_stream_control_mic_icon_inner) public ImageView pttActiveInner;
    @BindView(R.id.video_stream_control_mic_soundwave) public SoundwaveView soundwaveView;

    /**
     * Reused for every state change: loaded from a state's layout, then applied to the bound
     * constraintLayout.
     */
    public ConstraintSet constraintSet;
    /**
     * Released in onDestroyView.
     */
    public Unbinder unbinder;

    // data
    public Doorbell doorbell;
    public Lock lock;
    public StreamType streamType;
    /**
     * Null until the first setDisplayState call; setDisplayState compares against it to skip a
     * repeated state.
     */
    public DisplayState displayState;
    /**
     * Latest value from the video stream; stays null until the first emission, which onAnswerClick
     * checks for.
     */
    public IVStreamState streamState;
    public KeyguardManager keyguardManager;

    /**
     * Makes openAudioStream run at most once per fragment, since nothing resets it.
     */
    public boolean audioStreamOpened;
    /**
     * Flipped by toggleMute on each press and on each release of the mic.
     */
    public boolean muted;
    /**
     * Set only by refreshMicPermission; onMicrophoneTouch and updateAudioStream gate audio on it.
     */
    public boolean hasAudioPermission;
    /**
     * Comes from the arguments and becomes true in onAnswerClick; together with streamType it
     * decides whether stream states change the UI.
     */
    public boolean userAnsweredCall = false;

    // mandatory dependencies
    @Inject public DoorbellStreamServices streamServices;

    /**
     * Request code sent with the credential intent and matched in onActivityResult.
     */
    private static final int REQUEST_UNLOCK_PHONE = 8438;

    /**
     * Request code sent by requestMicPermission and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_MICROPHONE = 112;
    // an optional ringtone
    @Nullable public MediaPlayer ringingMedia;
    /**
     * Set in onCreate; picks the streaming state in showStreamingState and decides whether lock
     * views hide during push-to-talk.
     */
    public boolean lockHasBridge = false; // defaults to false, just to be clear

    /**
     * Puts the doorbell id, stream type and answered flag into arguments under the keys onCreate
     * reads back, so the values survive the fragment being recreated.
     */
    public static VideoStreamControlFragment createInstance(@NonNull Doorbell doorbell,
                                                           StreamType streamType,
                                                           boolean userAnsweredCall) {

        Bundle args = new Bundle(3);
        args.putString("com.bradalia.luna.extras.doorbell", doorbell.getID());
        // Stored as the enum ordinal; onCreate turns it back with StreamType.from and a default of
        // 0.
        args.putInt("extra.streamType", streamType.ordinal());
        args.putBoolean("userAnsweredCall", userAnsweredCall);
        VideoStreamControlFragment fragment = new VideoStreamControlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Call this to turn on PTT/audio push to talk */
    public final void startPushToTalkAudio() {
        // Permission is granted on this path, so the banner asking for it is hidden.
        audioPermissionBanner.setVisibility(View.GONE);

        PushToTalkController pushToTalkController = PushToTalkController.getInstance();
        // The flag is true only for a button push the user has not answered, e.g. BUTTON_PUSH with
        // userAnsweredCall false gives true and LIVE_STREAM gives false. The listener divides each
        // amplitude by ten, so 40 reaches the soundwave view as 4.0.
        pushToTalkController.setupAudio(getActivity(),
                streamType == StreamType.BUTTON_PUSH && !userAnsweredCall,
                frameCapturedListener);
        enableMic();
    }

    /**
     * Fires when PTT records a frame of audio, and updates the VU meter.
     */
    public PushToTalkController.OnFrameCapturedListener frameCapturedListener
            = (frame, amplitude) -> soundwaveView.setAmplitude(amplitude / 10d);

    /**
     * Follows the doorbell's video stream state for the whole fragment. distinctUntilChanged skips
     * repeats, results arrive on the main thread because they change views, and the subscription
     * is disposed at ON_DESTROY.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        streamServices.getController(doorbell).observeVideoStream()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(s -> {
                    streamState = s;
                    // STREAMING_VIDEO shows a streaming state for a live stream or an answered
                    // call. Any other state shows CONNECTING, except on an unanswered button push,
                    // where nothing changes. For example, BUTTON_PUSH, not answered,
                    // STREAMING_VIDEO matches neither branch, so the ringing layout stays.
                    if (s == IVStreamState.STREAMING_VIDEO && (streamType == StreamType.LIVE_STREAM || userAnsweredCall)) {
                        showStreamingState();
                    } else if (streamType != StreamType.BUTTON_PUSH || userAnsweredCall) {
                        setDisplayState(DisplayState.CONNECTING);
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills streamServices through the members injector; onViewCreated and onAnswerClick need
        // it.
        Injector.get().inject(this);

        // Expects the arguments put in place by createInstance.
        Bundle args = getArguments();
        // getFromDB may give null; the lock lookup below checks for that.
        doorbell = Doorbell.getFromDB(args.getString("com.bradalia.luna.extras.doorbell"));
        streamType = StreamType.from(args.getInt("extra.streamType", 0));
        userAnsweredCall = args.getBoolean("userAnsweredCall", false);

        // Used by isDeviceSecured and to build the credential prompt in onFingerprintClick.
        keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);

        if (doorbell != null && doorbell.hasLock()) {
            lock = Lock.getFromDB(doorbell.lockID);
            // A lock id that finds no lock counts as no bridge.
            lockHasBridge = lock == null ? false : lock.hasBridge();
        } else {
            lockHasBridge = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound only from the ringing layout; the other state layouts are inflated later
        // just to read their constraints.
        View rootView = inflater.inflate(R.layout.fragment_video_stream_control_ringing, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        constraintSet = new ConstraintSet();
        // Start from the current constraints; setDisplayState replaces them from the chosen
        // state's layout.
        constraintSet.clone(constraintLayout);

        // A live stream skips ringing and shows CONNECTING before any stream state arrives.
        if (streamType == StreamType.LIVE_STREAM) {
            setDisplayState(DisplayState.CONNECTING);
        }

        animatedViews = new HashSet<>(4);
        savedVisibilities = new SparseIntArray(4);

        animatedViews.add(hangupButton);
        animatedViews.add(micButton);
        animatedViews.add(fingerprintButton);

        // Lock controls exist to hide only when a bridged lock is shown.
        if (lockHasBridge) {
            animatedViews.add(lockButton);
            animatedViews.add(lockStateText);
        }

        // With no device lock, the fingerprint button is not brought back after push-to-talk.
        if (!isDeviceSecured()) {
            animatedViews.remove(fingerprintButton);
        }

        // The meter starts flat and draws in white.
        soundwaveView.setAmplitude(0f);
        soundwaveView.setBlipColor(Color.WHITE);

        // find out if we need access to the microphone
        refreshMicPermission();

        // report whether the device still has to be unlocked:
        // only a button push with a lock on a secured device needs it
        boolean isLive = streamType == StreamType.BUTTON_PUSH;
        // For example, a button push for a doorbell with a lock on a secured phone emits false; a
        // live stream always emits true. A PublishSubject passes this only to observers already
        // subscribed.
        boolean passedLockScreen = isLive && doorbell != null && doorbell.hasLock() && isDeviceSecured();
        deviceUnlockSubject.onNext(!passedLockScreen);

        if (userAnsweredCall || streamType == StreamType.LIVE_STREAM) {
            // answer immediately
            onAnswerClick(null);
        }
        // When the call is answered at once, onAnswerClick has already sent ANSWER before the view
        // is returned.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops ringtone and vibration and releases push-to-talk audio before the views are
        // unbound.
        stopRinging();

        PushToTalkController.getInstance().teardownAudio();

        // actionSubject is completed and set to null here, so the check keeps a second pass from
        // failing.
        if (actionSubject != null) {
            actionSubject.onComplete();
            actionSubject = null;
        }

        AugustUtils.safeUnbind(unbinder);
        // Completed but kept, unlike actionSubject, so observeDeviceUnlock still returns the
        // finished subject.
        deviceUnlockSubject.onComplete();
        super.onDestroyView();
    }

    // -----------------------------------------------------------------
    // region <><><> overrides <><><>
    // -----------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Checks the permission again rather than reading grantResults: if granted, push-to-talk
        // audio starts; if not, the banner is shown again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_MICROPHONE) {
            refreshMicPermission();
        }
    }

    /**
     * The result obtained from the unlock prompt intent. This notifies whether
     * the lock/device screen was successfully unlocked
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNLOCK_PHONE) {
            if (resultCode == Activity.RESULT_OK) {
                // user has unlocked their phone
                logger.debug("User has unlocked their device.");
                // Tells observers the phone is unlocked and keeps push-to-talk from bringing the
                // fingerprint button back. Only STREAMING_LOCKED moves to STREAMING_UNLOCKED,
                // which starts the lock status updates.
                deviceUnlockSubject.onNext(true);
                animatedViews.remove(fingerprintButton);
                if (displayState == DisplayState.STREAMING_LOCKED) {
                    setDisplayState(DisplayState.STREAMING_UNLOCKED);
                }
            } else {
                // The state stays as it was, so the user can tap the fingerprint button again.
                logger.warn("User failed the password prompt");
            }
        }
    }

    // -----------------------------------------------------------------
    // endregion <><><> overrides <><><>
    // -----------------------------------------------------------------


    @OnClick(R.id.video_stream_control_end_call)
    public void onHangupClicked() {
        // Sends END, then completes, so observers of observeAction get no more values.
        stopRinging();
        actionSubject.onNext(Action.END);
        actionSubject.onComplete();
    }

    /**
     * The view is null when onCreateView answers in code; such calls always run, while a second
     * tap on the button is ignored once the call is answered.
     */
    @OnClick(R.id.video_stream_control_answer_call)
    public void onAnswerClick(View v) {
        stopRinging();

        if (!userAnsweredCall || v == null) {
            userAnsweredCall = true;

            actionSubject.onNext(Action.ANSWER);

            // Relies on IVStreamState order: STREAMING_VIDEO or any later state counts as
            // streaming, and a null state shows CONNECTING.
            if (streamState != null && streamState.compareTo(IVStreamState.STREAMING_VIDEO) >= 0) {
                showStreamingState();
            } else {
                setDisplayState(DisplayState.CONNECTING);
            }

            // The call record starts only once, when the answer is first handled.
            streamServices.getController(doorbell).initCallRecord(streamType);
        }
    }


    /**
     * Sets an optional ringtone that is stopped once the call is answered or ended.
     */
    public void setRingingMedia(@Nullable MediaPlayer ringingMedia) {
        // stopRinging stops and releases the player and clears the field, so the fragment takes
        // ownership of it.
        this.ringingMedia = ringingMedia;
    }

    /**
     * Runs from onCreateView, each setDisplayState, the permission result and a mic touch without
     * permission; when granted, each call sets up push-to-talk audio again.
     */
    public final void refreshMicPermission() {
        hasAudioPermission = ContextCompat.checkSelfPermission(getActivity(), RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;

        if (hasAudioPermission) {
            startPushToTalkAudio();
        } else {
            disableMic();
            audioPermissionBanner.setVisibility(View.VISIBLE);

            // Banner text is the first string, a space, then the second string in teal and
            // underlined, marking the part to tap.
            CharSequence span = new Truss()
                    .append(getString(R.string.microphone_disabled_1))
                    .append(' ')
                    .pushSpan(new ForegroundColorSpan(getResources().getColor(R.color.augTeal)))
                    .pushSpan(new UnderlineSpan())
                    .append(getString(R.string.microphone_disabled_2_call_ui))
                    .build();
            audioPermissionBanner.setText(span);
            // Tapping opens an explaining dialog before the system permission prompt.
            audioPermissionBanner.setOnClickListener(v -> showMicPermissionDialog());
        }
    }

    /**
     * Only the positive button asks for the permission; cancel just closes the dialog.
     */
    public final void showMicPermissionDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(requireContext())
                .title(R.string.videostream_mircophone_access)
                .content(R.string.videostream_enable_microphone)
                .negativeText(R.string.all_cancel)
                .positiveText(R.string.grant_access)
                .onPositive((dialog, which) -> requestMicPermission());
        builder.show();
    }

    public final void requestMicPermission() {
        String[] permissions = new String[] {
                RECORD_AUDIO
        };
        // Asked through the fragment so the result reaches this fragment's
        // onRequestPermissionsResult.
        requestPermissions(permissions, PERMISSIONS_REQUEST_MICROPHONE);
    }

    /**
     * True while the keyguard reports the device as locked; this drives the fingerprint button,
     * the unlock prompt and the locked/unlocked streaming state.
     */
    public final boolean isDeviceSecured() {
        return keyguardManager.isDeviceLocked();
    }

    // -----------------------------------------------------------------
    // <><><><> Audio stream UI stuff <><><><>
    // -----------------------------------------------------------------
    public final void disableMic() {
        // Dimmed to 20% opacity and made unclickable.
        micButton.setAlpha(.2f);
        micButton.setEnabled(false);
    }

    public final void enableMic() {
        micButton.setAlpha(1f);
        micButton.setEnabled(true);
    }

    /**
     * Without permission, the check runs again and false leaves the touch unused. Mute is toggled
     * on press and again on release, whether or not recording started. From unmuted: press sends
     * handleSpeakerMute(true), release sends false, so the speaker is muted only while held.
     */
    @OnTouch({R.id.video_stream_control_mic, R.id.video_stream_control_mic_active})
    public boolean onMicrophoneTouch(MotionEvent event) {
        if (!hasAudioPermission) {
            refreshMicPermission();
            return false;
        }
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startPushToTalk();
                toggleMute();
                return true;

            case MotionEvent.ACTION_MOVE:
                // we MUST return true otherwise we don't receive ACTION_UP
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopPttAnimation();
                toggleMute();
                return true;

            default:
                return false;
        }
    }

    /** Enables the microphone and opens the audio stream once streaming,
     * otherwise disables the microphone and stops PTT. */
    public void updateAudioStream() {
        // Covers STREAMING_LOCKED, STREAMING_UNLOCKED and STREAMING_NO_BRIDGE through enum order;
        // RINGING and CONNECTING take the else branch.
        if (displayState.isAtLeast(DisplayState.STREAMING_LOCKED)) {
            // we have a stream and a pipe! set the audio source
            if (userAnsweredCall && hasAudioPermission) {
                // In a streaming state without an answer or permission, the mic keeps whatever
                // refreshMicPermission set just before.
                enableMic();

                if (!audioStreamOpened) {
                    audioStreamOpened = true;
                    PushToTalkController.getInstance().openAudioStream(doorbell, getActivity());
                }
            }
        } else {
            disableMic();
            // Stops any push-to-talk for this doorbell's device before streaming.
            P2PManagementFacade.getInstance().stopPTT(doorbell.getIVDeviceID());
        }
    }

    /**
     * On a secured phone, shows the fingerprint icon when hardware is found and a fingerprint is
     * enrolled, else a lock icon; an exception from the check counts as no support. Otherwise the
     * locked stage is skipped.
     */
    public void showFingerprintUnlock() {
        if (isDeviceSecured()) {
            FingerprintManagerCompat mgr = FingerprintManagerCompat.from(getActivity());
            boolean supportsFP = false;
            try {
                supportsFP = mgr.isHardwareDetected() && mgr.hasEnrolledFingerprints();
            } catch (Exception ce) {
                logger.error("I bet this error is logged on a Samsung phone!", ce);
            }
            fingerprintButton.setImageDrawable(supportsFP ? fingerprintDrawable : deviceLockedDrawable);
            fingerprintButton.setBackgroundColor(Color.BLACK);
            lockStateText.setText(getString(R.string.doorbell_locked_device_tap_to_unlock));
        } else {
            // immediately unlocked
            setDisplayState(DisplayState.STREAMING_UNLOCKED);
        }
    }

    /**
     * Runs each time STREAMING_UNLOCKED is entered; a detached fragment returns early since the
     * view updates would have no host.
     */
    public void observeLockStatus() {
        logger.debug("Doorbell {} is associated with lock {}. Displaying lock button", doorbell, lock);
        if (AugustUtils.isFragmentDetached(this)) {
            return;
        }

        LunaBridgeController controller = LunaBridgeController.getInstance();
        // Shows the first reply to a STATUS command, then every later lock state from the bridge
        // controller, until ON_DESTROY.
        controller.sendRemoteCommand(lock, Bridge.BridgeOperation.STATUS)
                .take(1)
                .concatWith(controller.observeRemoteLockState(lock))
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(status -> {
                    logger.debug("Got a lock status to display from the bridge service.");
                    updateLockStatus(status);
                }, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }

    /**
     * The lock animation and the label both come from the same remote status.
     */
    public void updateLockStatus(RemoteLockStatus remoteStatus) {
        lockButton.setStateFromRemote(remoteStatus);
        String state = lockButton.getStateString(remoteStatus.getLockState());
        lockStateText.setText(state);
    }

    @OnClick({R.id.video_stream_control_operate_lock, R.id.video_stream_control_lock_state})
    public void onLockButtonClicked() {
        // The lock field is set whenever the doorbell has a lock that was found, even without a
        // bridge.
        if (lock == null) {
            logger.warn("Warning: user clicked lock button, but there's no bridge-associated lock!");
            return;
        }

        RemoteLockStatus status = LunaBridgeController.getInstance().getCurrentStatus(lock);
        Bridge.BridgeOperation op;
        // Flips the last status the bridge controller holds: LOCKED sends UNLOCK, UNLOCKED sends
        // LOCK, and any other state only asks for STATUS.
        switch (status.getLockState()) {
            case LOCKED:
                op = Bridge.BridgeOperation.UNLOCK;
                break;
            case UNLOCKED:
                op = Bridge.BridgeOperation.LOCK;
                break;
            default:
                op = Bridge.BridgeOperation.STATUS;
                logger.warn("User attempted to operate lock in state {}.", status.getLockState());
                break;
        }
        logger.info("Sending action {} using Remote Bridge", op);

        LunaBridgeController controller = LunaBridgeController.getInstance();
        // Only the first reply is shown here; other updates come through observeLockStatus.
        controller.sendRemoteCommand(lock, op)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(this::updateLockStatus, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }

    /**
     * Opens the system credential screen only for a button push on a secured phone; the outcome
     * reaches onActivityResult under REQUEST_UNLOCK_PHONE.
     */
    @OnClick(R.id.video_stream_control_fingerprint)
    public void onFingerprintClick() {
        if (streamType == StreamType.BUTTON_PUSH && isDeviceSecured()) {
            Intent reauthIntent = keyguardManager.createConfirmDeviceCredentialIntent(
                    getString(R.string.unlock_your_phone_tocontinue),
                    getString(R.string.security_unlock_phone_to_operate_lock));
            startActivityForResult(reauthIntent, REQUEST_UNLOCK_PHONE);
        }
    }

    /**
     * Picks the streaming state: a bridged lock on a secured phone gives STREAMING_LOCKED, a
     * bridged lock otherwise gives STREAMING_UNLOCKED, and no bridge gives STREAMING_NO_BRIDGE.
     */
    public void showStreamingState() {
        if (lockHasBridge) {
            boolean isDeviceSecured = isDeviceSecured();
            if (isDeviceSecured) {
                setDisplayState(DisplayState.STREAMING_LOCKED);
            } else {
                setDisplayState(DisplayState.STREAMING_UNLOCKED);
            }
        } else {
            setDisplayState(DisplayState.STREAMING_NO_BRIDGE);
        }
    }


    /**
     * Sets the display to one of the pre-set visual states.
     */
    public void setDisplayState(DisplayState state) {
        logger.debug("updating display state to: {}", state);
        // A repeated state returns early, so its side effects, such as starting lock observation,
        // run once per change.
        if (displayState == state) {
            logger.debug("state is already {}; ignoring", state);
            return;
        }

        // inflate the new view early
        View inflated = LayoutInflater.from(getActivity()).inflate(layoutForState(state), null);
        ConstraintLayout newLayout = inflated.findViewById(R.id.constraintLayout);

        constraintSet.clone(newLayout);

        // Set before the switch because updateAudioStream reads displayState.
        displayState = state;

        // Starting the transition before applying the constraints animates the move from the old
        // layout to the new one.
        TransitionManager.beginDelayedTransition(constraintLayout);
        constraintSet.applyTo(constraintLayout);

        // Rechecked on every state change, so the banner and mic reflect the current permission.
        refreshMicPermission();

        switch (state) {
            case RINGING:
                break;

            case CONNECTING:
                updateAudioStream();
                break;

            case STREAMING_LOCKED:
                updateAudioStream();
                showFingerprintUnlock();
                break;

            case STREAMING_UNLOCKED:
                updateAudioStream();
                observeLockStatus();
                break;

            case STREAMING_NO_BRIDGE:
                updateAudioStream();
                break;
        }
    }

    /**
     * Hands out the subject itself; observers get ANSWER and END, and completion after hang-up or
     * onDestroyView.
     */
    public Observable<Action> observeAction() {
        return actionSubject;
    }

    public Observable<Boolean> observeDeviceUnlock() {
        return deviceUnlockSubject;
    }

    /**
     * Each state has its own layout, used only for its constraints; the default also gives the
     * ringing layout.
     */
    @LayoutRes
    public static int layoutForState(DisplayState state) {
        switch (state) {
            case RINGING:
                return R.layout.fragment_video_stream_control_ringing;
            case CONNECTING:
                return R.layout.fragment_video_stream_control_connecting;
            case STREAMING_LOCKED:
                return R.layout.fragment_video_stream_control_streaming_locked;
            case STREAMING_UNLOCKED:
                return R.layout.fragment_video_stream_control_streaming_unlocked;
            case STREAMING_NO_BRIDGE:
                return R.layout.fragment_video_stream_control_streaming_no_bridge;
            default:
                return R.layout.fragment_video_stream_control_ringing;
        }
    }


    /**
     * Called on mic press; ringing stops even if recording does not start.
     */
    public void startPushToTalk() {
        stopRinging();

        // only start recording once the P2P stream reports status 2
        int p2PStreamStatus = P2PManagementFacade.getInstance().getP2PStreamStatusForCamID(doorbell.getIVDeviceID());
        // Recording goes ahead only when the P2P stream status for this device equals 2; otherwise
        // the press records nothing.
        if (p2PStreamStatus != 2) {
            logger.error("Error establishing P2P connection ", p2PStreamStatus);
            return;
        }

        PushToTalkController pushToTalkController = PushToTalkController.getInstance();
        boolean isRecording = pushToTalkController.isRecording();
        if (!isRecording) {
            boolean recordingStarted = false;
            try {
                // A false result or a runtime exception leaves recordingStarted false, so the
                // views are not animated.
                recordingStarted = pushToTalkController.startRecording();
            } catch (RuntimeException ex) {
                logger.error("Audio Failed to record.", ex);
            }

            // don't animate audio badge if something's wrong with mic
            if (!recordingStarted) return;

            pttActiveGroup.setVisibility(View.VISIBLE);
            // Runs for 250 ms, and fillAfter holds the filled frame until the shrink animation
            // replaces it.
            fillAnimation.setDuration(250);
            fillAnimation.setFillAfter(true);
            fillAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    soundwaveView.animate().alpha(1f).start();
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    for (View v : animatedViews) {
                        // Visibility is saved before hiding so stopPttAnimation brings back only
                        // views that were visible.
                        savedVisibilities.put(v.getId(), v.getVisibility());
                        AugustUtils.animateOut(v);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            pttActiveInner.startAnimation(fillAnimation);

        } else {
            // Recording was already running, so no new animation starts.
            logger.warn("PTT is recording, but not intentionally!");
        }
    }

    /**
     * Called on release or cancel; stops recording if it is running, then plays the shrink
     * animation.
     */
    public void stopPttAnimation() {
        // if the user is recording a PTT, stop it
        boolean isRecording = PushToTalkController.getInstance().isRecording();
        if (isRecording) {
            PushToTalkController.getInstance().stopRecording();
        }
        Animation shrinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.ptt_shrink_animation);
        shrinkAnimation.setDuration(250);
        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                pttActiveGroup.setVisibility(View.GONE);
                // The answer button is also hidden once push-to-talk ends.
                answerButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                soundwaveView.animate().alpha(0f).start();
                for (View v : animatedViews) {
                    // Views with no saved entry default to INVISIBLE and stay hidden, e.g. when
                    // recording never started for this press.
                    int previousVis = savedVisibilities.get(v.getId(), View.INVISIBLE);
                    if (previousVis == View.VISIBLE) {
                        AugustUtils.animateIn(v);
                    }
                    // always remove them.
                    savedVisibilities.delete(v.getId());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        pttActiveInner.startAnimation(shrinkAnimation);

    }

    /**
     * Runs on answer, hang-up, push-to-talk and onDestroyView; the player is released and cleared
     * on the first call, so later calls only cancel vibration.
     */
    public final void stopRinging() {
        // stop vibrating, and stop and release the ringtone
        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        if (ringingMedia != null) {
            ringingMedia.stop();
            ringingMedia.release();
            ringingMedia = null;
        }
    }


    /**
     * toggle mute on microphone
     */
    public final void toggleMute() {
        logger.debug(muted ? "unmuting audio" : "muting audio");

        // The new value is passed before the flag flips: with muted false, handleSpeakerMute(true)
        // is sent and muted becomes true.
        PushToTalkController.getInstance().handleSpeakerMute(!muted);
        muted = !muted;
    }
}
