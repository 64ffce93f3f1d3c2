/*
 * Shows a lock that is integrated with another system, watches its status, and offers a factory
 * reset once the lock reports LOCKED or UNLOCKED. The lock ID travels from newInstance through the
 * fragment arguments into the view model factory, and onCreate copies it back from the view model.
 * While the fragment is resumed it is registered on the event bus, so onFirmwareUpdateEvent only
 * runs between onResume and onPause. During a firmware update it shows an announcement dialog
 * once, a progress bar and a screen wake lock. The wake lock is released when the update finishes
 * or in onStop.
 */
package com.bradalia.luna.ui.main.house.lock.integrationMode

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bradalia.luna.R
import com.bradalia.luna.databinding.FragmentLockIntegrationModeBinding
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.intermediary.AppFeaturesModel
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.main.keychain.KeychainActivity
import com.bradalia.luna.ui.setup.lock.MandatoryLockUpdateActivity
import com.bradalia.luna.utils.viewmodel.Resource
import com.bradalia.luna.utils.viewmodel.ResourceUtils
import com.bradalia.luna.constants.Urls
import com.bradalia.luna.utils.libextensions.LunaBus
import com.bradalia.luna.ble2.CheckAndInstallFirmwareUpdates
import com.bradalia.luna.utils.busEvents.FirmwareUpdateEvent
import com.bradalia.luna.utils.AugustUtils
import com.bradalia.luna.utils.LockIdUtils
import org.slf4j.LoggerFactory
import com.squareup.otto.Subscribe

class LockIntegrationModeFragment : BaseFragment() {


    lateinit var binding: FragmentLockIntegrationModeBinding
    /**
     * Set in onCreate from the view model and later used to decide whether the mandatory update
     * screen can be opened.
     */
    private lateinit var integratedLockID: String


    /**
     * Built lazily through createViewModelFactory, which needs the fragment arguments, so first
     * access must come after the arguments are set.
     */
    val viewModel by viewModels<LockIntegrationModeViewModel> { createViewModelFactory() }


    private val eventBus = LunaBus.getInstance()
    /**
     * Non-null only while a firmware update wake lock is held; both release paths set it back to
     * null.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Makes sure the announcement dialog is shown at most once per fragment instance, however many
     * progress events arrive.
     */
    private var dialogShown: Boolean = false
    /**
     * Non-null while the announcement dialog is on screen; the dismiss listener clears it.
     */
    private var firmwareDialog: MaterialDialog? = null


    private fun onLockStatusChanged(resource: Resource<Lock.LockStatus>) {
        // Success and Cached both yield a status, while Error is logged and yields null, so
        // nothing below runs.
        val status = when (resource) {
            is Resource.Success -> resource.data
            is Resource.Cached -> ResourceUtils.dataOf(resource)
            is Resource.Error -> {
                LOG.error(resource.error.localizedMessage)
                null
            }
        }

        status?.let {
            when (status) {
                // On the first LOCKED or UNLOCKED status the reset dialog is shown and the
                // observer removes itself, so later updates do not stack more dialogs.
                Lock.LockStatus.LOCKED, Lock.LockStatus.UNLOCKED -> {
                    showResetConfirmDialog()
                    viewModel.statusLiveData.removeObserver(lockStatusObserver)
                }

                Lock.LockStatus.INTEGRATED_OTHER_SYSTEM -> {
                    binding.lockmanLockStatusTextview.setText(R.string.lock_status_lock_integrated_description_3_1)
                }

                else -> Unit
            }
        }
    }

    private fun onFirmwareDialogDismissed(di: DialogInterface) {
        firmwareDialog = null
    }

    private fun onAnnounceOkClicked(dialog: MaterialDialog, action: DialogAction) {
        LOG.debug("User clicked the OK button in the 'Announce Firmware Update' dialog")
        dialog.dismiss()
    }

    private fun onAnnounceLearnMoreClicked(dialog: MaterialDialog, action: DialogAction) {
        LOG.debug("User clicked the LEARN MORE button in the 'Announce Firmware Update' dialog")
        startActivity(viewModel.brandedUrlCreator.getBrandedIntent(Urls.LOCK_FIRMWARE_UPDATE))
        dialog.dismiss()
    }

    private fun onResetNegativeClicked(dialog: MaterialDialog, action: DialogAction) {
        // Goes back to the keychain screen, but unlike onResetResultReceived it does not finish
        // the host activity.
        startActivity(
            KeychainActivity.createIntent(
                requireContext(), Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_NEW_TASK
            )
        )
    }

    private fun onResetPositiveClicked(dialog: MaterialDialog, action: DialogAction) {
        // cancelable(false) only blocks back presses and outside touches, so the dialog still has
        // to be closed here in code before the reset starts.
        dialog.cancel()
        viewModel.factoryResetIntegratedLock().observe(viewLifecycleOwner){
            onResetResultReceived(it)
        }
    }

    /**
     * Success and failure both lead to the same navigation; the result only changes what is
     * logged.
     */
    private fun onResetResultReceived(result: Resource<*>) {
        if (result is Resource.Success) {
            LOG.info("Successfully reset integrated lock")
        } else {
            LOG.warn("Failed to reset integrated lock")
        }

        startActivity(
            KeychainActivity.createIntent(
                requireContext(), Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_NEW_TASK
            )
        )
        // Finishing keeps this activity from staying in the back stack behind the keychain screen.
        requireActivity().finish()
    }


    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val lockId =
            requireArguments().getString("com.bradalia.lock_extras_key")!!
        return LockIntegrationModeViewModelFactory(lockId)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading viewModel here is the first access, which creates the view model through the
        // factory.
        integratedLockID = viewModel.lockId
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentLockIntegrationModeBinding.inflate(inflater)
        return binding.root
    }


    @Subscribe
    fun onFirmwareUpdateEvent(firmwareUpdateEvent: FirmwareUpdateEvent) {
        // Events that arrive while no activity is attached are dropped quietly.
        val activity: Context = getActivity() ?: return
        /*If this event is not for our lock, ignore it. Technically, we shouldn't get events for other locks,
         * but let's be defensive.
         */
        if (!firmwareUpdateEvent.lockId.equals(viewModel.lock?.id, ignoreCase = true)) {
            //IJ says this can be null (!!)
            return
        }
        /*If this fragment is detached from its activity we will get "fragment not attached to activity"
         * exceptions if we try to show a dialog.
         */
        if (AugustUtils.isFragmentDetached(this)) {
            return
        }
        // Not done means the update is still running, so the progress UI is shown and the screen
        // is kept on.
        if (!firmwareUpdateEvent.progressEvent.isDone) {
            //If we need to enforce it then we need to go into the OTA screen
            if (AppFeaturesModel.enforceOTA() && LockIdUtils.isValidLockId(integratedLockID)) {
                // When OTA is enforced and the ID is valid, the mandatory update screen replaces
                // the in-screen progress, and the early return skips the dialog, bar and wake
                // lock.
                startActivity(
                    MandatoryLockUpdateActivity.createIntent(activity, integratedLockID, false)
                )
                return
            }
            if (!dialogShown) {
                showAnnouncementDialog()
                // Set even if showAnnouncementDialog found a dialog already open, so no later
                // event opens another.
                dialogShown = true
            }
            //The update isn't done. Update the user
            binding.lockmanFirmwareProgressLayout.visibility = View.VISIBLE
            // The fraction is scaled to a whole percent and rounded down, e.g. 0.457 becomes 45.7
            // and then 45 on a bar whose max is 100.
            val updatePercent = Math.floor(100 * firmwareUpdateEvent.progressEvent.getProgress().toDouble()).toInt()
            LOG.debug("Setting firmware update progress bar to {}%", updatePercent)
            binding.lockmanFirmwareProgressBar.max = 100
            binding.lockmanFirmwareProgressBar.progress = updatePercent

            //Might as well update the text!
            binding.lockmanFirmwareProgressText.setText(R.string.lockman_update_in_progress_text)


            //If the update is still in progress, make sure that we keep the screen on by adding a WakeLock
            val power = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Repeated progress events reuse one wake lock. It is acquired without a timeout, so
            // it is held until the done branch or onStop releases it.
            if (wakeLock == null) {
                LOG.debug("Acquiring wake lock for firmware update")
                wakeLock =
                    power.newWakeLock(PowerManager.FULL_WAKE_LOCK, "August Firmware Update")
                wakeLock?.acquire()
            } else {
                LOG.debug("Already Acquired Wake Lock")
            }

        } else {
            //The update is done. Dismiss the dialog
            if (firmwareDialog != null) {
                // Dismissing fires the dismiss listener, which sets firmwareDialog back to null.
                firmwareDialog?.dismiss()
            }
            if (binding.lockmanFirmwareProgressBar != null) {
                // Hides the progress UI and drops the wake lock before the result dialog is shown.
                binding.lockmanFirmwareProgressLayout.visibility = View.GONE
                //The update is done. Release the wake lock
                wakeLock?.let {
                    it.release()
                    wakeLock = null
                }

                //If we present any of the dialogs based on the result, we need to pass in an Activity context.
                when (firmwareUpdateEvent.result) {
                    // A plain informational dialog; the positive button only closes it.
                    CheckAndInstallFirmwareUpdates.Result.Success -> MaterialDialog.Builder(activity)
                        .title(R.string.lockman_update_success_dialog_title)
                        .content(getString(R.string.lockman_update_success_dialog_description))
                        .positiveText(R.string.lockman_update_success_dialog_action)
                        .show()

                    CheckAndInstallFirmwareUpdates.Result.Failed -> MaterialDialog.Builder(requireActivity())
                        .title(R.string.lockman_update_failed_dialog_title)
                        .content(R.string.lockman_update_failed_dialog_description)
                        .positiveText(R.string.lockman_update_failed_dialog_action).show()

                    // A done event that still says NotFinished does not match, so it is only
                    // logged and no dialog is shown.
                    CheckAndInstallFirmwareUpdates.Result.NotFinished -> LOG.error("Inside onFirmwareUpdateEvent, FirmwareUpdateEvent.isDone() = true BUT result = NotFinished. Something is fishy. Perhaps we forgot to set the result? Or maybe the progress.Calculator is malfunctioning")
                    // No dialog is needed when the lock was already up to date.
                    CheckAndInstallFirmwareUpdates.Result.NoUpdateNeeded -> Unit
                    else -> LOG.warn(
                        "LockManagerFragment doesn't know how to handle firmware update result '{}'",
                        firmwareUpdateEvent.result
                    )
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the register in onResume, so bus events are not delivered while the fragment
        // is paused.
        eventBus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        eventBus.register(this)
    }

    override fun onStop() {
        super.onStop()
        //Release the wake lock. We need this here to handle the case where the user exits while the firmware update is still going
        wakeLock?.let {
            it.release()
            // Clearing the field lets a later in-progress event take a fresh wake lock.
            wakeLock = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        // Sets the initial integrated-state UI before any status arrives from the view model.
        binding.lockmanLockButtonLottie.setLockState(Lock.LockStatus.INTEGRATED_OTHER_SYSTEM)
        binding.lockmanLockStatusTextview.setText(R.string.lock_status_int_2)
        binding.lockmanLockNameTextview.text = viewModel.lock?.name

        //Watch LockStatus
        lockStatusObserver = Observer { it ->
            onLockStatusChanged(it)
        }
        // Tied to the view lifecycle, so the observer also stops when the view is destroyed, not
        // only when it removes itself.
        viewModel.statusLiveData.observe(
            viewLifecycleOwner,
            lockStatusObserver
        )
    }


    /**
     * Assigned in onViewCreated before it is observed, so onLockStatusChanged can rely on it being
     * set when it removes the observer.
     */
    lateinit var lockStatusObserver: Observer<Resource<Lock.LockStatus>>

    private fun showAnnouncementDialog() {
        // Guards against a second announcement dialog; when no activity is attached, nothing is
        // shown.
        if (firmwareDialog == null) {
            val activity = getActivity()
            if (activity != null) {
                firmwareDialog = MaterialDialog.Builder(activity)
                    .title(R.string.lockman_update_announce_dialog_title)
                    .content(R.string.lockman_update_announce_dialog_description)
                    .positiveText(R.string.ok).neutralText(R.string.learn_more)
                    .dismissListener { di -> onFirmwareDialogDismissed(di) }
                    .onPositive { dialog, action -> onAnnounceOkClicked(dialog, action) }
                    .onNeutral { dialog, action -> onAnnounceLearnMoreClicked(dialog, action) }
                    .show()
            }
        }
    }

    private fun showResetConfirmDialog() {
        // Non-cancelable, so the user must pick reset or close and cannot dismiss it by pressing
        // back.
        MaterialDialog.Builder(requireContext())
            .title(R.string.lock_status_lock_integrated_description_1)
            .content(R.string.lock_status_lock_integrated_description_2)
            .positiveText(R.string.feedback_position_action)
            .negativeText(R.string.close).cancelable(false)
            .onNegative { dialog, action -> onResetNegativeClicked(dialog, action) }
            .onPositive { dialog, action -> onResetPositiveClicked(dialog, action) }.show()
    }


    companion object Factory {
        val LOG = LoggerFactory.getLogger(LockIntegrationModeFragment::class.java)

        /**
         * Stores the lock ID under the key that createViewModelFactory reads back.
         */
        fun newInstance(lockID: String): LockIntegrationModeFragment {
            val args = Bundle()
            args.putString("com.bradalia.lock_extras_key", lockID)
            val frag = LockIntegrationModeFragment()
            frag.arguments = args
            return frag

        }
    }


}
