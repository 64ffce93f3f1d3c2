/*
 * Binds the doorbell stream screen's view fields to views found under the supplied layout root,
 * and later releases them. The constructor looks up each id with Butter Knife's
 * Utils.findRequiredViewAsType and stores the result straight into the activity's fields. That
 * call throws at bind time if a view is missing or has a different class. The constructor then
 * loads two drawables through the root's Context. unbind may run once after construction: it drops
 * the held activity and nulls every view field, but leaves both drawables assigned.
 */
package com.bradalia.luna.ui.main.doorbell;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.bradalia.luna.R;
import com.bradalia.luna.ui.animation.LottieLockView;
import com.bradalia.luna.ui.widgets.Mars2FloodlightModal;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class DoorbellStreamActivity_ViewBinding implements Unbinder {
	/**
	 * Held until unbind and null afterwards; unbind relies on this to detect a second call.
	 */
	public DoorbellStreamActivity target;

	@UiThread
	public DoorbellStreamActivity_ViewBinding(DoorbellStreamActivity target, View source) {
		this.target = target;

		// The quoted description is used only in the error message when the id is absent or the
		// view has the wrong class. Removing or retyping one of these ids in the layout therefore
		// fails here, not later inside the activity.
		target.connectingSpinner = Utils.findRequiredViewAsType(source, R.id.connecting_spinner, "field 'connectingSpinner'", LottieAnimationView.class);
		target.connectingText = Utils.findRequiredViewAsType(source, R.id.connecting_text, "field 'connectingText'", TextView.class);
		target.snapshotView = Utils.findRequiredViewAsType(source, R.id.snapshot_view, "field 'snapshotView'", ImageView.class);
		target.floodlightModal = Utils.findRequiredViewAsType(source, R.id.videostream_mars2_floodlight, "field 'floodlightModal'", Mars2FloodlightModal.class);
		target.headerDoorbellName = Utils.findRequiredViewAsType(source, R.id.videostream_doorbell_name, "field 'headerDoorbellName'", TextView.class);
		target.headerHouseName = Utils.findRequiredViewAsType(source, R.id.videostream_house_name, "field 'headerHouseName'", TextView.class);
		target.audioPermissionBanner = Utils.findRequiredViewAsType(source, R.id.microphone_permission, "field 'audioPermissionBanner'", TextView.class);
		target.ringingButtons = Utils.findRequiredViewAsType(source, R.id.ringingButtonsGroup, "field 'ringingButtons'", Group.class);
		target.declineCallButton = Utils.findRequiredViewAsType(source, R.id.decline_call_button, "field 'declineCallButton'", FloatingActionButton.class);
		target.answerCallButton = Utils.findRequiredViewAsType(source, R.id.answer_call_button, "field 'answerCallButton'", FloatingActionButton.class);
		target.sessionButton = Utils.findRequiredViewAsType(source, R.id.sessionButton, "field 'sessionButton'", FloatingActionButton.class);
		target.operateLockLottie = Utils.findRequiredViewAsType(source, R.id.operate_lock, "field 'operateLockLottie'", LottieLockView.class);
		target.fingerprintButton = Utils.findRequiredViewAsType(source, R.id.fingerprint_button, "field 'fingerprintButton'", FloatingActionButton.class);
		target.lockStateText = Utils.findRequiredViewAsType(source, R.id.lock_state, "field 'lockStateText'", TextView.class);
		// The cast check requires the layout's rtcSurface element to be a TextureViewRenderer or a
		// subclass of it.
		target.rtcSurface = Utils.findRequiredViewAsType(source, R.id.rtcSurface, "field 'rtcSurface'", TextureViewRenderer.class);
		target.ivStreamFrameControls = Utils.findRequiredViewAsType(source, R.id.videostream_frame_controls, "field 'ivStreamFrameControls'", FrameLayout.class);
		target.topConstrainLayout = Utils.findRequiredViewAsType(source, R.id.topConstraintLayout, "field 'topConstrainLayout'", androidx.constraintlayout.widget.ConstraintLayout.class);
		target.debugText = Utils.findRequiredViewAsType(source, R.id.debug_text, "field 'debugText'", TextView.class);
		target.micOnButton = Utils.findRequiredViewAsType(source, R.id.mic_on_button, "field 'micOnButton'", FloatingActionButton.class);
		target.micOffButton = Utils.findRequiredViewAsType(source, R.id.mic_off_button, "field 'micOffButton'", FloatingActionButton.class);
		target.surfaceOverview = Utils.findRequiredViewAsType(source, R.id.surface_overview, "field 'surfaceOverview'", ImageView.class);
		target.audioOnlyWarning = Utils.findRequiredViewAsType(source, R.id.audio_only_warning, "field 'audioOnlyWarning'", RelativeLayout.class);
		target.statsContainter = Utils.findRequiredViewAsType(source, R.id.stats_container, "field 'statsContainter'", TableLayout.class);
		target.inboundVideoTextView = Utils.findRequiredViewAsType(source, R.id.inbound_video, "field 'inboundVideoTextView'", TextView.class);
		target.trackVideoTextView = Utils.findRequiredViewAsType(source, R.id.track_video, "field 'trackVideoTextView'", TextView.class);

		// Context.getDrawable resolves these against this context's theme and throws
		// Resources.NotFoundException if a drawable id does not exist.
		Context context = source.getContext();
		target.deviceLockedDrawable = context.getDrawable(R.drawable.ic_lock_black_24dp);
		target.fingerprintDrawable = context.getDrawable(R.drawable.doorbell_fingerprint);
	}

	@Override
	@CallSuper
	public void unbind() {
		// The activity is copied to a local before the field is cleared, so the nulling below can
		// still reach it.
		DoorbellStreamActivity target = this.target;
		// Calling unbind a second time throws, so each binding must be unbound exactly once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling releases the activity's references to the old view tree; deviceLockedDrawable
		// and fingerprintDrawable are not cleared.
		target.connectingSpinner = null;
		target.connectingText = null;
		target.snapshotView = null;
		target.floodlightModal = null;
		target.headerDoorbellName = null;
		target.headerHouseName = null;
		target.audioPermissionBanner = null;
		target.ringingButtons = null;
		target.declineCallButton = null;
		target.answerCallButton = null;
		target.sessionButton = null;
		target.operateLockLottie = null;
		target.fingerprintButton = null;
		target.lockStateText = null;
		target.rtcSurface = null;
		target.ivStreamFrameControls = null;
		target.topConstrainLayout = null;
		target.debugText = null;
		target.micOnButton = null;
		target.micOffButton = null;
		target.surfaceOverview = null;
		target.audioOnlyWarning = null;
		target.statsContainter = null;
		target.inboundVideoTextView = null;
		target.trackVideoTextView = null;
	}
}
