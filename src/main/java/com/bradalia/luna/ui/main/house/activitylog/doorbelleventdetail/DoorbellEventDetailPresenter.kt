/*
 * Drives a doorbell event detail screen: it loads the event and its doorbell, decides whether the
 * doorbell has an active subscription, fills in the header and then picks a DVR display state from
 * the clip's progress code. start launches one coroutine that runs this sequence: load event, load
 * doorbell, check subscriptions, show the header, then call pollForUpdates, which fetches the clip
 * status once and hands it to selectDisplayState. updateDisplayState2 records the chosen state,
 * tells the view, and then, depending on the state, loads the video, sets the trial banner, sets
 * the message text or shows the download button. The fields doorbellEvent, doorbell, paid,
 * currentDisplayState and dvrVideoEvent are written by this load path and read by the click
 * handlers and the text helpers. stop cancels the load job.
 */
package com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail

import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.bradalia.luna.R
import com.bradalia.luna.analytics.FireAnalytics
import com.bradalia.luna.model.Doorbell
import com.bradalia.luna.model.utility.Event
import com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail.DoorbellEventDetailFragment.DisplayState
import com.bradalia.luna.utils.AugustUtils
import com.google.common.base.Preconditions
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Duration
import org.joda.time.Minutes
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Both dispatchers default to Main and IO; passing other dispatchers changes where the UI updates
 * and the doorbell lookup run.
 */
class DoorbellEventDetailPresenter(
    private val doorbellEventId: String,
    dataSource: DoorbellEventDetailDataSource,
    view: DoorbellEventDetailContract.View,
    val uiDispatcher: CoroutineDispatcher = Dispatchers.Main,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) : DoorbellEventDetailContract.Presenter {


    /**
     * Stays null until start loads it or invokeDoorbellEvent sets it; the click handlers and
     * setDvrContent force-unwrap it.
     */
    private var doorbellEvent: Event.DoorbellEvent? = null
    private var doorbell: Doorbell? = null
    /**
     * Becomes true only when a subscription whose deviceID equals the doorbell's id is active;
     * each start resets it first.
     */
    private var paid = false
    /**
     * Null until the first updateDisplayState2 call. updateTrialCta and updateMessageText branch
     * on this field, not on their arguments.
     */
    private var currentDisplayState: DoorbellEventDetailFragment.DisplayState? = null
    /**
     * Set by selectDisplayState and setDvrContent; onFullscreenClick needs it to be non-null.
     */
    private var dvrVideoEvent: DvrVideoEvent? = null
    private var loadJob: Job? = null

    private val dataSource: DoorbellEventDetailDataSource = Preconditions.checkNotNull(dataSource)
    private val view: DoorbellEventDetailContract.View = Preconditions.checkNotNull(view)

    companion object {
        internal val LOG: Logger = LoggerFactory.getLogger(DoorbellEventDetailPresenter::class.java)
    }

    init {
        // Registers itself in init, so the view holds its presenter before start is ever called.
        this.view.setPresenter(this)
    }

    override fun start() {
        // The job runs in GlobalScope on uiDispatcher and is tied to no lifecycle, so only stop
        // cancels it. The handler prints any uncaught failure, such as a failed !! further down,
        // instead of letting it propagate.
        loadJob = GlobalScope.launch ((uiDispatcher + CoroutineExceptionHandler{_, throwable -> println("Caught $throwable with suppressed ${throwable.suppressed.contentToString()}") })) {

            doorbellEvent = getDoorbellEvent(doorbellEventId)
            // If the event is null or has no device id, doorbell stays null, so paid stays false
            // and pollForUpdates fetches nothing.
            doorbell =  doorbellEvent?.getDeviceID()?.let { getDoorbell(it) }

            //determine whether or not user has a subscription for this doorbell

            val mydoorbellsubscriptions = dataSource.getSubscriptions().orEmpty()

                    paid = false

                    for (subscription in mydoorbellsubscriptions) {
                        val deviceID = subscription.deviceID
                        // Example: the subscriptions are [device A inactive, device A active] and
                        // doorbell A is loaded; the first entry fails on isActive, the second sets
                        // paid and the loop stops.
                        if (doorbell != null && deviceID == doorbell!!.id && subscription.isActive) {
                            paid = true
                            break
                        }
                    }

                    //if the display state has a non-subscription related value, but user now has a subscription
                    //insure the display state is right
                    if (currentDisplayState != null && paid) {
                        // Reached only when a state was already shown, for example on a second
                        // start. Each Unpaid state is moved to its Paid counterpart and shown
                        // again; Paid states fall through unchanged.
                        when (currentDisplayState) {
                            DisplayState.Unpaid_VideoAvailable_Grandfathered, DisplayState.Unpaid_VideoAvailable -> currentDisplayState = DisplayState.Paid_VideoAvailable
                            DisplayState.Unpaid_VideoExpired -> currentDisplayState = DisplayState.Paid_VideoExpired
                            DisplayState.Unpaid_VideoProgress -> currentDisplayState = DisplayState.Paid_VideoProgress
                            DisplayState.Unpaid_VideoError -> currentDisplayState = DisplayState.Paid_VideoError
                            else -> {}
                        }
                        updateDisplayState2(currentDisplayState, dvrVideoEvent, doorbell)
                    }

                    // A local copy of the field lets the lambda below use it as non-null.
                    val doorbellEvent = this@DoorbellEventDetailPresenter.doorbellEvent
                    if (doorbellEvent != null) {
                        val thumbnailUrl = doorbellEvent.user?.thumbnailUrl
                        withContext(uiDispatcher){
                                val bigIconWidth = doorbellEvent.bigIconWidth
                                val bigIconHeight = doorbellEvent.bigIconHeight
                                // The aspect ratio is only passed on when both dimensions are
                                // positive; zero or negative values leave the view as it is.
                                if (bigIconWidth > 0 && bigIconHeight > 0) {
                                    this@DoorbellEventDetailPresenter.view
                                            .setIconAspectRation(bigIconWidth, bigIconHeight)
                                }

                                doorbellEvent.detailAction?.let { detailAction -> view.setAction(detailAction) }
                                // Called even when the user or the thumbnail URL is null, so the
                                // view receives null in that case.
                                view.showThumbnail(thumbnailUrl)

                                doorbellEvent.bigIconUrl?.let { bigIconUrl -> view.showBigIcon(bigIconUrl) }
                            }
                        }

                    // Runs after the header is filled in; the clip status is fetched once for each
                    // start.
                    pollForUpdates()

        }
    }


    override fun stop() {
        // Clearing the reference after cancelling keeps a later stop from touching the old job.
        loadJob?.cancel()
        loadJob = null

    }

    private suspend fun pollForUpdates() {

         LOG.debug("poll for updates called")

        // The clip is fetched only when the doorbell id, the event and its dvrid are all present;
        // otherwise event stays null and no display state is chosen.
        val id = doorbell?.id
       val dvrid = doorbellEvent?.dvrid
       var event:DvrVideoEvent? = null
        if (id != null && doorbellEvent != null && dvrid != null){
            event = dataSource.getDoorbellDvrUrl(id, dvrid)
        }
        if (event != null) {
            // Analytics sees the status exactly as the API returned it, before the in-progress
            // check below changes it.
            reportVideoAvailability(doorbell, doorbellEvent?.dvrid, event, doorbellEvent?.dateTime)
        }
        LOG.debug("got dvrVideoEvent from API: {}", event)

        if (event != null) {


            // a clip still in progress long after it ended is treated as failed
            if (event.progress == 1) {
                // -1 means the clip is treated as failed; it changes to 1 only when one of the
                // checks below says the clip can still be processing.
                var started = -1
                val infoJson = doorbellEvent!!.rawData.getAsJsonObject("info")
                if (infoJson.has("ended")) {
                    val endTime = infoJson["ended"].asLong
                    val startMs = System.currentTimeMillis()
                    val deltaMs = Duration(endTime, startMs)
                    // Example: info.ended was 6 minutes ago, so standardMinutes is 6 > 5 and
                    // started stays -1. At 3 minutes ago, started becomes 1 and the clip stays in
                    // progress.
                    if (deltaMs.standardMinutes > 5) {
                        LOG.debug("Longer than 5 min after end-time - not started")
                    } else {
                        started = 1
                    }
                }
                else if (AugustUtils.jsonHas(infoJson, "videoUploadProgress", "not_started")) {
                    // With no end time but an upload marked not_started, the age of the event
                    // decides. Example: an event 10 minutes old gives 10 > 0 and 10 > 5, so the
                    // empty branch keeps -1; an event 2 minutes old sets started to 1.
                    val minutes = Minutes.minutesBetween(doorbellEvent!!.dateTime, DateTime.now())
                    if (minutes.getValue(0) > 0 && minutes.isGreaterThan(Minutes.minutes(5))) {
                    } else {
                        started = 1
                    }
                } else {
                    // Any other info contents keep the clip in progress.
                    started = 1
                }

                if (started != 1) {
                     // Rebuilt with progress -1 while keeping the URL and expiration, so
                     // selectDisplayState shows an error state.
                     event = DvrVideoEvent(started, event.url, event.videoExpiration)
                }
            }
                // Progress codes other than 1 reach this line unchanged.
                selectDisplayState(event)
            }
        }

    override fun onFullscreenClick() {
        // Fails if it is called before a clip has been loaded.
        view.fullscreen(doorbellEvent!!, dvrVideoEvent!!)
    }

    override fun onDownloadClick() {
        view.download(doorbellEvent!!)
    }

    override suspend fun setDvrContent() {
        // Fetches the DVR URL again, using the event's deviceID rather than doorbell.id. It throws
        // if the ids, the response or the URL are null.
        val deviceID = doorbellEvent!!.deviceID!!
        val dvrid = doorbellEvent!!.dvrid!!
        val event: DvrVideoEvent = dataSource.getDoorbellDvrUrl(deviceID, dvrid)!!
        LOG.debug("DVR Event: {}", event)
        view.setDvrContent(event.url!!)
        // The cached clip is replaced only after the view has accepted the URL.
        dvrVideoEvent = event
    }

    private suspend fun selectDisplayState(dvrVideoEvent: DvrVideoEvent) {
        this.dvrVideoEvent = dvrVideoEvent
        // Progress codes: -1 error, 1 processing, 2 available, 3 expired (always the unpaid form),
        // 4 expired (the form chosen by paid). Any other code leaves the display unchanged.
        when (dvrVideoEvent.progress) {
            -1 -> //error
                updateDisplayState2(
                        if (paid) DoorbellEventDetailFragment.DisplayState.Paid_VideoError else DoorbellEventDetailFragment.DisplayState.Unpaid_VideoError,
                        dvrVideoEvent,
                        doorbell)

            1 -> //in progress
                updateDisplayState2(
                        if (paid) DoorbellEventDetailFragment.DisplayState.Paid_VideoProgress else DoorbellEventDetailFragment.DisplayState.Unpaid_VideoProgress,
                        dvrVideoEvent,
                        doorbell)

            2 -> //video available
                if (paid) {
                    updateDisplayState2(
                            DisplayState.Paid_VideoAvailable, dvrVideoEvent, doorbell)
                } else {
                    //unpaid: Hydra and newer doorbells get the regular unpaid state
                    if (doorbell!!.doorbellType.isAtLeast(Doorbell.DoorbellType.Hydra)) {
                        updateDisplayState2(
                                DisplayState.Unpaid_VideoAvailable, dvrVideoEvent, doorbell)
                    } else {
                        //older doorbells are grandfathered
                        updateDisplayState2(
                                DisplayState.Unpaid_VideoAvailable_Grandfathered,
                                dvrVideoEvent,
                                doorbell)
                    }
                }

            3 -> //expired
                updateDisplayState2(
                        DisplayState.Unpaid_VideoExpired, dvrVideoEvent, doorbell)

            4 ->
                updateDisplayState2(if (paid) DisplayState.Paid_VideoExpired else DisplayState.Unpaid_VideoExpired,
                                dvrVideoEvent,
                                doorbell)
        }
    }

   private suspend fun updateDisplayState2(
        state: DoorbellEventDetailFragment.DisplayState?,
        event: DvrVideoEvent?,
        doorbell: Doorbell?,
    ) {

        // The state is set before the UI block so that updateTrialCta and updateMessageText read
        // the new value.
        currentDisplayState = state;

        withContext(uiDispatcher) {

            LOG.debug("updating display state to: {}", state)
            // Throws when event or doorbell is null, including through invokeUpdateDisplayState.
            view.updateDisplayState(state, event!!, doorbell!!)

            when (state) {
                DisplayState.Paid_VideoAvailable -> {
                    // All three available states load the video with a fresh fetch; only the
                    // unpaid ones also set the trial banner.
                    setDvrContent()
                    showDownloadButton(doorbell)
                }

                DisplayState.Unpaid_VideoAvailable -> {
                    setDvrContent()
                    updateTrialCta(event!!)
                    showDownloadButton(doorbell)
                }

                DisplayState.Unpaid_VideoAvailable_Grandfathered -> {
                    setDvrContent()
                    updateTrialCta(event)
                    showDownloadButton(doorbell)
                }

                // Paid states without video show only a message; they never change the trial
                // banner.
                DisplayState.Paid_VideoError, DisplayState.Paid_VideoProgress, DisplayState.Paid_VideoExpired -> {
                    updateMessageText(event)
                    view.hideDvrContent()
                }

                // The unpaid error state also reaches updateTrialCta, which hides the banner for
                // that state.
                DisplayState.Unpaid_VideoError, DisplayState.Unpaid_VideoProgress -> {
                    updateMessageText(event!!)
                    updateTrialCta(event)
                    view.hideDvrContent()
                }

                DisplayState.Unpaid_VideoExpired -> {
                    updateMessageText(event!!)
                    view.hideDvrContent()
                }

                else -> {}
            }
        }
    }

    private fun showDownloadButton(doorbell: Doorbell?) {
        // The argument is not read, so the button is always made visible.
        view.downloadButtonVisibility(true)
    }

    private fun updateTrialCta(dvrVideoEvent: DvrVideoEvent) {
        // An unpaid error hides the banner; every other state shows it.
        if (currentDisplayState == DisplayState.Unpaid_VideoError) {
            view.setTrialCtaVisibility(false)
        } else {
            view.setTrialCtaVisibility(true)
            if (dvrVideoEvent.videoExpiration.isAfterNow()) {
                val d = Duration(DateTime.now(), dvrVideoEvent.videoExpiration)
                val durationString: String
                // Example: an expiration 2 days 3 hours ahead gives standardDays 2, so the days
                // plural is used with 2. At 5 hours ahead, standardDays is 0, so the text is built
                // from the whole Duration.
                if (d.standardDays >= 1) {
                    durationString =
                            StringFactory(view.context())
                                    .create(R.plurals.duration_days, d.standardDays.toInt())
                } else {
                    durationString = StringFactory(view.context()).create(d)
                }
                view.trialCTABannerText(
                        StringFactory(view.context())
                                .create(R.string.dvr_detail_unpaid_expiring_upsell, durationString))
            } else {
                // An expiration at or before now gets the alternate wording, which takes no
                // duration.
                view.trialCTABannerText(
                        StringFactory(view.context())
                                .create(R.string.dvr_detail_unpaid_expiring_upsell_alternate))
            }
        }
    }

    private fun updateMessageText(dvrVideoEvent: DvrVideoEvent) =

        when (currentDisplayState) {
            DisplayState.Unpaid_VideoError, DisplayState.Paid_VideoError -> view.setMessageText(
                    StringFactory(view.context()).create(R.string.dvr_detail_error))

            DisplayState.Unpaid_VideoProgress, DisplayState.Paid_VideoProgress -> view.setMessageText(
                    StringFactory(view.context()).create(R.string.dvr_detail_processing))

            DisplayState.Unpaid_VideoExpired -> {
                // Counts the days since the clip expired. Example: 10 days ago gives 10 <= 30, so
                // the unpaid expired text is used; 40 days ago uses the paid expired text.
                val days = Days.daysBetween(dvrVideoEvent.videoExpiration, DateTime.now())
                if (days.days <= 30) {
                    view.setMessageText(StringFactory(view.context()).create(R.string.dvr_detail_unpaid_expired))
                } else {
                    view.setMessageText(StringFactory(view.context()).create(R.string.dvr_detail_paid_expired))
                }
            }

            DisplayState.Paid_VideoExpired -> view.setMessageText(
                    StringFactory(view.context()).create(R.string.dvr_detail_paid_expired))

            else -> view.setMessageText(StringFactory(view.context()).create(0))
        }

    private  fun reportVideoAvailability(
            doorbell: Doorbell?, dvrIdString: String?, dvrVideoEvent: DvrVideoEvent, time: DateTime?) {
        val availabilityString = if (TextUtils.isEmpty(dvrVideoEvent.url)) "unavailable" else "available"
        // An expired clip is reported as "expired" even when its URL is present; otherwise the
        // report depends on whether the URL is empty.
        val statusString =
                if (dvrVideoEvent.videoExpiration.isBeforeNow) "expired" else availabilityString
        FireAnalytics.reportVideoAvailability(doorbell, dvrIdString, statusString, time)
    }

    suspend fun getDoorbell(doorbellId: String): Doorbell? {
       // Only the doorbell lookup is moved to ioDispatcher; the event and subscription lookups run
       // in the caller's context.
       return withContext(ioDispatcher) {
            dataSource.getDoorbell(doorbellId)
        }
    }

    suspend fun getDoorbellEvent(doorbellEventId: String): Event.DoorbellEvent? {
        return dataSource.getDoorbellEvent(doorbellEventId)
    }

    @VisibleForTesting
    internal fun invokeDoorbellEvent(doorbellEvent: Event.DoorbellEvent?) {
        // Lets tests set the event without running start.
        this.doorbellEvent = doorbellEvent
    }

    @VisibleForTesting
    internal suspend fun invokeUpdateDisplayState(
            updatedState: DoorbellEventDetailFragment.DisplayState?,
            dvrVideoEvent: DvrVideoEvent?,
            doorbell: Doorbell?
    ) {
        // Lets tests drive the state dispatch directly, including the error that null arguments
        // cause at the view update.
        updateDisplayState2(updatedState, dvrVideoEvent, doorbell)
    }

}
