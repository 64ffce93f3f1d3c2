/*
 * Connects the video-stream control fragment to its inflated layout. The constructor looks up each
 * required view by id, stores it on the fragment, and attaches listeners that forward clicks and
 * touches to fragment methods; unbind reverses this. The seven View fields keep the views that
 * carry listeners, so unbind can detach them after it nulls the fragment's fields. The end-call,
 * answer, lock, lock-state and fingerprint views get debounced click listeners, while the
 * microphone button and the active push-to-talk group get raw touch listeners. The constructor
 * must run before unbind, and unbind may run only once.
 */
package com.bradalia.luna.ui.main.doorbell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.animation.LottieLockView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class VideoStreamControlFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind sets this to null and uses that null to detect a second call.
   */
  public VideoStreamControlFragment target;

  /**
   * Kept so unbind can remove the click listener; the typed reference lives on the fragment as
   * hangupButton.
   */
  public View hangupButtonView;

  public View micButtonView;

  public View fingerprintButtonView;

  /**
   * Same view as the fragment's pttActiveGroup, kept here so unbind can clear its touch listener
   * after that field is nulled.
   */
  public View pttActiveGroupView;

  public View answerButtonView;

  public View lockButtonView;

  public View lockStateTextView;

  /**
   * Each lookup throws IllegalStateException naming the field if the id is absent from source, and
   * castView throws if the view has another type. A layout change that drops or retypes any of
   * these views therefore fails here rather than later. ClickableViewAccessibility is suppressed
   * because two touch listeners are set without a performClick call.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public VideoStreamControlFragment_ViewBinding(VideoStreamControlFragment target, View source) {
    this.target = target;

    View view;
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.video_stream_control_end_call, "field 'hangupButton' and method 'onHangupClicked'");
    target.hangupButton = Utils.castView(view, R.id.video_stream_control_end_call, "field 'hangupButton'", FloatingActionButton.class);
    hangupButtonView = view;
    // DebouncingOnClickListener drops a click that arrives before the main thread has run the
    // re-enable it posts after the previous one, so a quick double tap invokes onHangupClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHangupClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_stream_control_answer_call, "field 'answerButton' and method 'onAnswerClick'");
    target.answerButton = Utils.castView(view, R.id.video_stream_control_answer_call, "field 'answerButton'", FloatingActionButton.class);
    answerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This is the only click handler here that receives the clicked view.
        target.onAnswerClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_stream_control_operate_lock, "field 'lockButton' and method 'onLockButtonClicked'");
    target.lockButton = Utils.castView(view, R.id.video_stream_control_operate_lock, "field 'lockButton'", LottieLockView.class);
    lockButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLockButtonClicked();
      }
    });
    // The lock-state text shares onLockButtonClicked with the lock button, so tapping either view
    // runs the same handler.
    view = Utils.findRequiredView(source, R.id.video_stream_control_lock_state, "field 'lockStateText' and method 'onLockButtonClicked'");
    target.lockStateText = Utils.castView(view, R.id.video_stream_control_lock_state, "field 'lockStateText'", TextView.class);
    lockStateTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLockButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_stream_control_mic, "field 'micButton' and method 'onMicrophoneTouch'");
    target.micButton = Utils.castView(view, R.id.video_stream_control_mic, "field 'micButton'", FloatingActionButton.class);
    micButtonView = view;
    // A touch listener rather than a click listener, so the fragment sees every press and release.
    // The handler's boolean is returned as-is; true means the view's own onTouchEvent is skipped
    // for that event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onMicrophoneTouch(event);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_stream_control_fingerprint, "field 'fingerprintButton' and method 'onFingerprintClick'");
    target.fingerprintButton = Utils.castView(view, R.id.video_stream_control_fingerprint, "field 'fingerprintButton'", FloatingActionButton.class);
    fingerprintButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFingerprintClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_stream_control_mic_active, "field 'pttActiveGroup' and method 'onMicrophoneTouch'");
    target.pttActiveGroup = Utils.castView(view, R.id.video_stream_control_mic_active, "field 'pttActiveGroup'", ViewGroup.class);
    pttActiveGroupView = view;
    // Forwards to the same onMicrophoneTouch as the mic button, so touches on either view go to
    // one handler.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onMicrophoneTouch(event);
      }
    });
    target.pttActiveInner = Utils.findRequiredViewAsType(source, R.id.video_stream_control_mic_icon_inner, "field 'pttActiveInner'", ImageView.class);
    target.soundwaveView = Utils.findRequiredViewAsType(source, R.id.video_stream_control_mic_soundwave, "field 'soundwaveView'", SoundwaveView.class);
    target.audioPermissionBanner = Utils.findRequiredViewAsType(source, R.id.video_stream_control_microphone_permission, "field 'audioPermissionBanner'", TextView.class);
    // These resources are loaded through the layout's context rather than found in the view tree,
    // and unbind leaves these three fragment fields set.
    Context context = source.getContext();
    target.fillAnimation = AnimationUtils.loadAnimation(context, R.anim.ptt_fill_animation);
    target.deviceLockedDrawable = context.getDrawable(R.drawable.ic_lock_black_24dp);
    target.fingerprintDrawable = context.getDrawable(R.drawable.fingerprint);
  }

  /**
   * Throws IllegalStateException on a second call. Fragment fields are nulled first. The detach
   * step then uses only this binding's own View fields, so it works even though the fragment's
   * fields are already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    VideoStreamControlFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;
    target.hangupButton = null;
    target.answerButton = null;
    target.lockButton = null;
    target.lockStateText = null;
    target.micButton = null;
    target.fingerprintButton = null;
    target.pttActiveGroup = null;
    target.pttActiveInner = null;
    target.soundwaveView = null;
    target.audioPermissionBanner = null;

    hangupButtonView.setOnClickListener(null);
    hangupButtonView = null;
    answerButtonView.setOnClickListener(null);
    answerButtonView = null;
    lockButtonView.setOnClickListener(null);
    lockButtonView = null;
    lockStateTextView.setOnClickListener(null);
    lockStateTextView = null;
    micButtonView.setOnTouchListener(null);
    micButtonView = null;
    fingerprintButtonView.setOnClickListener(null);
    fingerprintButtonView = null;
    pttActiveGroupView.setOnTouchListener(null);
    pttActiveGroupView = null;
  }
}
