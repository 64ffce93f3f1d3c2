/*
 * Declares both sides of the doorbell event detail screen. The view receives its presenter through
 * setPresenter. The presenter drives what is shown through the view's setters and visibility
 * calls. The view hands fullscreen and download taps back to the presenter.
 */
package com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail

import android.content.Context
import com.bradalia.luna.model.Doorbell
import com.bradalia.luna.model.utility.Event
import com.bradalia.luna.ui.main.house.activitylog.BasePresenter
import com.bradalia.luna.ui.main.house.activitylog.BaseView

interface DoorbellEventDetailContract {
    interface View : BaseView<Presenter> {
        fun context(): Context
        fun showThumbnail(imageUrl: String?)
        /**
         * displayState may be null, but the DVR event and the doorbell must both be loaded before
         * this is called.
         */
        fun updateDisplayState(
            displayState: DoorbellEventDetailFragment.DisplayState?,
            dvrVideoEvent: DvrVideoEvent,
            doorbell: Doorbell
        )
        fun hideDvrContent()
        fun showBigIcon(url: String)
        fun setMessageText(text: String)
        fun setAction(actionText: String)
        fun trialCTABannerText(text: String)
        fun setTrialCtaVisibility(isVisible: Boolean)
        fun downloadButtonVisibility(showIt: Boolean)
        /**
         * Fullscreen needs the event and its DvrVideoEvent, while download takes only the event.
         */
        fun fullscreen(event: Event.DoorbellEvent, dvrVideoEvent: DvrVideoEvent)
        fun download(event: Event.DoorbellEvent)
        fun setDvrContent(videoDvrUrl: String)
        fun setIconAspectRation(width: Float, height: Float)
    }

    interface Presenter : BasePresenter {
        /**
         * This is the only suspending member, so unlike start and stop it must run inside a
         * coroutine.
         */
        suspend fun setDvrContent()
        fun onFullscreenClick()
        fun onDownloadClick()
        /**
         * BasePresenter only declares start, so the matching teardown call is added here.
         */
        fun stop()
    }
}
