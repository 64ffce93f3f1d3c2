/*
 * Wires a DoorbellEventDetailFragment to its inflated layout. The constructor looks up each
 * required view under the given root, stores it in the fragment's fields, and attaches debounced
 * click listeners that call the fragment's handlers. The binding keeps its own references to the
 * five clickable views so that unbind can detach their listeners later. Construction runs on the
 * UI thread once the layout exists; unbind then clears every view field it set in the fragment and
 * releases the listeners.
 */
package com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class DoorbellEventDetailFragment_ViewBinding implements Unbinder {

    /**
     * Cleared first thing in unbind; a null value marks the binding as already released, so a
     * second unbind call throws.
     */
    public DoorbellEventDetailFragment target;

    /**
     * Views that have listeners attached are kept here so unbind can remove those listeners. The
     * fullscreen and upgrade-container views get no field in the fragment, so these two fields are
     * the only references to them.
     */
    public View playButtonView;
    public View trialCTAContainerView;
    public View downloadButtonView;
    public View fullscreenButtonView;
    public View upgradeButtonContainerView;

    @UiThread
    public DoorbellEventDetailFragment_ViewBinding(final DoorbellEventDetailFragment target,
                                                   View source) {
        this.target = target;

        // Each required lookup throws if the id is absent or the view is not of the given class.
        // The quoted string names the field in that error message.
        target.parentScrollContainer = Utils.findRequiredViewAsType(source, R.id.motion_scrollview, "field 'parentScrollContainer'", NestedScrollView.class);
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
        target.videoView = Utils.findRequiredViewAsType(source, R.id.motion_doorbell_videoview, "field 'videoView'", VideoView.class);
        // The play button is fetched once as a plain View and then cast, so the fragment field and
        // the click listener share one instance.
        View view = Utils.findRequiredView(source, R.id.motion_doorbell_playbutton, "field 'playButton' and method 'OnPlayButtonClick'");
        target.playButton = Utils.castView(view, R.id.motion_doorbell_playbutton, "field 'playButton'", ImageButton.class);
        playButtonView = view;
        // The debouncing listener drops clicks that arrive before the previous one has been
        // handled, so a burst of taps reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnPlayButtonClick();
            }
        });
        target.imageContainer = Utils.findRequiredViewAsType(source, R.id.motion_doorbell_snapshot_frame, "field 'imageContainer'", ViewGroup.class);
        target.snapshotView = Utils.findRequiredViewAsType(source, R.id.motion_doorbell_snapshot, "field 'snapshotView'", ImageView.class);
        target.userpicView = Utils.findRequiredViewAsType(source, R.id.motion_doorbell_user_pic, "field 'userpicView'", ImageView.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.motion_doorbell_text, "field 'titleTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.motion_doorbell_dvr_trial_cta_container, "field 'trialCTAContainer' and method 'onCTABannerClick'");
        target.trialCTAContainer = Utils.castView(view, R.id.motion_doorbell_dvr_trial_cta_container, "field 'trialCTAContainer'", FrameLayout.class);
        trialCTAContainerView = view;
        // Both the trial container and the upgrade container route to onCTABannerClick, so that
        // handler cannot tell which of the two was tapped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCTABannerClick();
            }
        });
        target.trialCTABannerText = Utils.findRequiredViewAsType(source, R.id.motion_doorbell_dvr_trial_cta, "field 'trialCTABannerText'", TextView.class);
        target.overlay = Utils.findRequiredView(source, R.id.motion_doorbell_overlay, "field 'overlay'");
        target.messageText = Utils.findRequiredViewAsType(source, R.id.motion_message_text, "field 'messageText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.motion_download, "field 'downloadButton' and method 'onDownloadClick'");
        // downloadButton is stored as a plain View with no cast, so any view type at this id is
        // accepted.
        target.downloadButton = view;
        downloadButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDownloadClick();
            }
        });
        // Only a click handler is bound here; the fragment gets no field for this view.
        view = Utils.findRequiredView(source, R.id.motion_fullscreen, "method 'onFullscreenClick'");
        fullscreenButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFullscreenClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.motion_doorbell_upgrade_button_container, "method 'onCTABannerClick'");
        upgradeButtonContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCTABannerClick();
            }
        });
        // Looks up the download, fullscreen and play views again, so the list holds the same three
        // instances already bound above. Required lookups never return null, so the null filter
        // leaves all three in place.
        target.dvrContentGroup = Utils.listFilteringNull(
                Utils.findRequiredView(source, R.id.motion_download, "field 'dvrContentGroup'"),
                Utils.findRequiredView(source, R.id.motion_fullscreen, "field 'dvrContentGroup'"),
                Utils.findRequiredView(source, R.id.motion_doorbell_playbutton, "field 'dvrContentGroup'")
        );
        // Reads the platform's short animation duration in milliseconds from resources, once, at
        // bind time.
        target.animateTime = source.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    @CallSuper
    public void unbind() {
        DoorbellEventDetailFragment target = this.target;
        // Because this.target is nulled just below, before any field is cleared, a repeated unbind
        // always fails at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing these fields means the fragment holds no views from this layout after unbind.
        target.parentScrollContainer = null;
        target.coordinatorLayout = null;
        target.constraintLayout = null;
        target.videoView = null;
        target.playButton = null;
        target.imageContainer = null;
        target.snapshotView = null;
        target.userpicView = null;
        target.titleTextView = null;
        target.trialCTAContainer = null;
        target.trialCTABannerText = null;
        target.overlay = null;
        target.messageText = null;
        target.downloadButton = null;
        target.dvrContentGroup = null;

        // The anonymous listeners capture target, so removing them stops later taps from calling
        // into the fragment.
        playButtonView.setOnClickListener(null);
        playButtonView = null;
        trialCTAContainerView.setOnClickListener(null);
        trialCTAContainerView = null;
        downloadButtonView.setOnClickListener(null);
        downloadButtonView = null;
        fullscreenButtonView.setOnClickListener(null);
        fullscreenButtonView = null;
        upgradeButtonContainerView.setOnClickListener(null);
        upgradeButtonContainerView = null;
    }
}
