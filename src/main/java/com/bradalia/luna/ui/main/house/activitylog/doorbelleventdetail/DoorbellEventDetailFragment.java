/*
 * Acts as the view for one doorbell event's detail, driven by a presenter. onCreateView builds a
 * DoorbellEventDetailPresenter from the event id in the arguments, the repository, this view, and
 * the main and IO dispatchers. It hides the clip content and the trial offer, then starts the
 * presenter. The presenter's calls then fill in the pictures, title, message, clip and buttons.
 * Download and fullscreen clicks go back to the presenter, while play and the subscription banner
 * are handled here. onDestroyView stops the presenter before unbinding the views.
 */
package com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.constants.Urls;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.utility.Event;
import com.bradalia.luna.system.VideoDownloadService;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.ui.main.house.activitylog.Injection;
import com.bumptech.glide.Glide;

import java.util.List;

import kotlinx.coroutines.Dispatchers;

/**
 * One doorbell event's detail: its picture, and its recorded clip when the clip is available (and
 * paid for, or grandfathered), else a message on the clip's state and the subscription offer.
 */
public class DoorbellEventDetailFragment extends BaseFragment implements DoorbellEventDetailContract.View {
    private static final String ARG_EVENT_ID = "eventID";

    /** Paid or not, with the state of the event's clip. */
    public enum DisplayState {
        Paid_VideoAvailable, Paid_VideoProgress, Paid_VideoError, Paid_VideoExpired,
        Unpaid_VideoAvailable, Unpaid_VideoAvailable_Grandfathered, Unpaid_VideoProgress,
        Unpaid_VideoError, Unpaid_VideoExpired
    }

    public NestedScrollView parentScrollContainer;
    public CoordinatorLayout coordinatorLayout;
    public ConstraintLayout constraintLayout;
    public VideoView videoView;
    public ImageButton playButton;
    public ViewGroup imageContainer;
    public ImageView snapshotView;
    public ImageView userpicView;
    public TextView titleTextView;
    public FrameLayout trialCTAContainer;
    public TextView trialCTABannerText;
    public View overlay;
    public TextView messageText;
    public View downloadButton;
    /**
     * hideDvrContent iterates this group, so it must be non-null once the views are bound.
     */
    public List<View> dvrContentGroup;
    public int animateTime;

    public DoorbellEventDetailContract.Presenter presenter;
    /**
     * Holds the last state passed to updateDisplayState, and is null until the first call.
     */
    public DisplayState displayState;
    public Unbinder unbinder;

    public static DoorbellEventDetailFragment newInstance(String eventID) {
        // The bundle is sized for its single argument, the event id.
        Bundle args = new Bundle(1);
        args.putString(ARG_EVENT_ID, eventID);
        DoorbellEventDetailFragment fragment = new DoorbellEventDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_doorbell_event_detail, container, false);
        unbinder = ButterKnife.bind(this, root);
        // The new presenter is not stored here and reaches the presenter field only through
        // setPresenter. presenter.start below therefore depends on that constructor calling
        // setPresenter.
        new DoorbellEventDetailPresenter(requireArguments().getString(ARG_EVENT_ID),
                Injection.provideTasksRepository(requireContext()), this, Dispatchers.getMain(), Dispatchers.getIO());
        // The clip views and the trial offer start hidden, so nothing shows before the presenter
        // reports the event's state.
        hideDvrContent();
        setTrialCtaVisibility(false);
        presenter.start();
        return root;
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped while the views are still bound, because after unbind the bound
        // fields no longer point at views.
        presenter.stop();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void setPresenter(DoorbellEventDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context context() {
        return requireContext();
    }

    @Override
    public void showThumbnail(String imageUrl) {
        // A null url leaves the userpic as the layout set it.
        if (imageUrl != null) {
            Glide.with(this).load(imageUrl).into(userpicView);
        }
    }

    @Override
    public void updateDisplayState(DisplayState displayState, @NonNull DvrVideoEvent dvrVideoEvent, @NonNull Doorbell doorbell) {
        // Each call hides the message, so a message appears only when setMessageText runs after
        // this call.
        this.displayState = displayState;
        titleTextView.setText(doorbell.getName());
        messageText.setVisibility(View.GONE);
    }

    @Override
    public void hideDvrContent() {
        for (View view : dvrContentGroup) {
            view.setVisibility(View.GONE);
        }
        videoView.setVisibility(View.GONE);
    }

    @Override
    public void showBigIcon(@NonNull String url) {
        Glide.with(this).load(url).into(snapshotView);
    }

    @Override
    public void setMessageText(@NonNull String text) {
        messageText.setText(text);
        messageText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setAction(@NonNull String actionText) {
        titleTextView.setText(actionText);
    }

    @Override
    public void trialCTABannerText(@NonNull String text) {
        trialCTABannerText.setText(text);
    }

    @Override
    public void setTrialCtaVisibility(boolean isVisible) {
        trialCTAContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void downloadButtonVisibility(boolean showIt) {
        downloadButton.setVisibility(showIt ? View.VISIBLE : View.GONE);
    }

    @Override
    public void fullscreen(@NonNull Event.DoorbellEvent event, @NonNull DvrVideoEvent dvrVideoEvent) {
        // The clip URL is handed to any app that plays video/mp4. With no such app installed,
        // startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(dvrVideoEvent.getUrl()), "video/mp4"));
    }

    @Override
    public void download(@NonNull Event.DoorbellEvent event) {
        // The download service is started with the event's device id, DVR id and time.
        requireContext().startService(VideoDownloadService.createIntent(requireContext(), event.deviceID, event.dvrid, event.dateTime));
    }

    @Override
    public void setDvrContent(@NonNull String videoDvrUrl) {
        // Only the source is set here, and playback waits for the play button.
        videoView.setVideoURI(Uri.parse(videoDvrUrl));
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setIconAspectRation(float width, float height) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageContainer.getLayoutParams();
        // For example, 16 and 9 give "16.0:9.0", which ConstraintLayout reads as width to height
        // for the image container.
        params.dimensionRatio = width + ":" + height;
        imageContainer.setLayoutParams(params);
    }

    public void OnPlayButtonClick() {
        // The video view replaces the button and plays the URI set by setDvrContent.
        videoView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        videoView.start();
    }

    /** The subscription offer: the help page on recorded video plans. */
    public void onCTABannerClick() {
        startActivity(Injector.get().brandedUrlCreator().getBrandedIntent(Urls.PREMIUM_FAQ));
    }

    public void onDownloadClick() {
        presenter.onDownloadClick();
    }

    public void onFullscreenClick() {
        presenter.onFullscreenClick();
    }
}
