/*
 * Shows device picker entries as cards in a RecyclerView and turns a tap into one of two outcomes.
 * When a serial number was supplied, a tap only picks a lock setup flow and publishes it through
 * the flowType LiveData for an observer to act on. Otherwise a tap either navigates to the
 * generation picker for a grouped entry or builds a setup intent with a numeric device code and
 * hands it to the listener. Binding loads the background and device images with Glide and switches
 * the labels to black when a sampled background pixel is light.
 */
package com.bradalia.luna.ui.firstRun.onboarding.newDevicePicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.MutableLiveData
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.bradalia.luna.R
import com.bradalia.luna.model.capability.CapabilitiesInput
import com.bradalia.luna.model.devicePicker.DevicePickerDevice
import com.bradalia.luna.ui.setup.issNewDeviceSetup.ISSNewDeviceSetupActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import unnamed.DeviceSelectionListener
import unnamed.LockFlowType
import unnamed.UniversalDeviceId

internal class NewDeviceSelectionAdapter constructor(
  val context: Context,
  private val serialNumber: String?,
  devicesList: ArrayList<DevicePickerDevice>,
  private var listener: DeviceSelectionListener?
) : RecyclerView.Adapter<NewDeviceSelectionAdapter.DeviceViewHolder>() {
  /**
   * Read directly by getItemCount and onBindViewHolder, and assigning a new list does not notify
   * the adapter by itself.
   */
  var devices: ArrayList<DevicePickerDevice> = devicesList
  /**
   * Set only by selectLockFlow, and an ID that matches none of its prefixes leaves the value
   * unchanged.
   */
  internal val flowType = MutableLiveData<LockFlowType>()

  /**
   * Gives an empty list, no serial number and no listener, so taps go to navigateToSetup and any
   * setup intent built there is dropped.
   */
  constructor(context: Context) : this(context, null, arrayListOf(), null)

  override fun getItemCount(): Int {
    return devices.size
  }

  /**
   * Maps a universal device ID to the numeric code passed to the setup activity. Null and unknown
   * IDs fall through to the else branch, so a null ID yields 230.
   */
  private fun getDeviceCode(universalDeviceID: String?): Int {
    return when (universalDeviceID) {
      UniversalDeviceId.MARS1.value -> {
        221
      }

      UniversalDeviceId.MARS2.value -> {
        222
      }

      UniversalDeviceId.HYDRA.value -> {
        223
      }

      UniversalDeviceId.MERCURY.value -> {
        227
      }

      UniversalDeviceId.VENUS.value -> {
        229
      }

      UniversalDeviceId.CORONADO.value -> {
        232
      }

      UniversalDeviceId.NIX.value -> {
        228
      }

      UniversalDeviceId.WINDOW_ACTUATOR_HUB.value -> {
        233
      }

      else -> {
        230
      }
    }
  }

  override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
    // Indexes by adapterPosition, which the asynchronous image callback below checks again to
    // detect a recycled holder.
    val device = devices[holder.adapterPosition]
    holder.displayName.text = device.displayName
    holder.actionType.text = device.actionText
    // Both labels are reset to white on every bind, because a recycled holder may still show black
    // text from an earlier light background.
    holder.displayName.setTextColor(Color.WHITE)
    holder.actionType.setTextColor(Color.WHITE)

    val address = device.backgroundImage
    Glide.with(context).asBitmap().placeholder(R.drawable.onboard_asl_light_bg).load(address).into(object : CustomTarget<Bitmap>() {
      override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The callback runs after loading finishes. It applies only while the holder still shows
        // this same device object, compared by identity, so a holder rebound to another entry is
        // left alone.
        if (holder.adapterPosition == holder.layoutPosition && devices.getOrNull(holder.adapterPosition) === device) {//ensure no recycling happened before executing action
          holder.backgroundImage.setImageBitmap(resource)
          val pixel = resource.getPixel(100, 100)
          // A sampled lightness of 0.8 switches both labels to black, while 0.3 keeps the white
          // set during binding.
          if (getPixelLightness(pixel) >= 0.50) {
            holder.displayName.setTextColor(Color.BLACK)
            holder.actionType.setTextColor(Color.BLACK)
          }
        }
      }

      override fun onLoadCleared(placeholder: Drawable?) {
      }
    })

    val deviceRequestOptions = RequestOptions.placeholderOf(R.drawable.europa)
    Glide.with(context).asBitmap().placeholder(R.drawable.europa)
        .load(device.deviceImage)
        .apply(deviceRequestOptions)
        .into(holder.deviceImage)

    // serialNumber is fixed at construction, so every tap in one adapter takes the same branch.
    holder.itemView.setOnClickListener {
      if (serialNumber != null) {
       selectLockFlow(device)
      } else {
        navigateToSetup(device, holder)
      }
    }
  }

  /**
   * RGBToHSL fills hue, saturation and lightness, and index 2 holds lightness in 0..1. Pure white
   * gives 1.0 and pure black gives 0.0.
   */
  private fun getPixelLightness(pixel: Int): Float {
    val r = Color.red(pixel)
    val g = Color.green(pixel)
    val b = Color.blue(pixel)
    val hsv = FloatArray(3)
    ColorUtils.RGBToHSL(r, g, b, hsv)
    return hsv[2]
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
    return DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_onboard_choose_device, parent, false))
  }

  internal class DeviceViewHolder(itemView: View) :
      RecyclerView.ViewHolder(itemView) {
    @BindView(R.id.onboarding_choose_device_background)
    lateinit var backgroundImage: ImageView

    @BindView(R.id.onboarding_choose_device_image)
    lateinit var deviceImage: ImageView

    @BindView(R.id.onboarding_choose_device_title)
    lateinit var actionType: TextView

    @BindView(R.id.onboarding_choose_device_subtitle)
    lateinit var displayName: TextView

    init {
      ButterKnife.bind(this, itemView)
    }
  }

  /**
   * opens the generation picker when the selected entry groups several devices,
   * otherwise hands the setup intent for the selected device to the listener
   */
  private fun navigateToSetup(selectedDevice: DevicePickerDevice, holder: DeviceViewHolder) {
    // An entry counts as a group only if it has no ID of its own and has nested devices. An entry
    // with both an ID and children goes to the setup branch.
    if ((selectedDevice.universalDeviceID.isNullOrEmpty() &&
                    !selectedDevice.devices.isNullOrEmpty())) {
      val navController = Navigation.findNavController(holder.itemView)
      val completeDevice = selectedDevice.devices.toTypedArray()
      navController.navigate(OnboardNewDeviceFragmentDirections.actionNewDeviceToChooseGenerationType(
        null, completeDevice))
    } else {
      // An ID starting with the EMTEK value is replaced by the UNITY value in the capabilities,
      // while getDeviceCode still receives the ID as the entry gave it.
      var universalDeviceID = selectedDevice.universalDeviceID
      if (selectedDevice.universalDeviceID?.startsWith(UniversalDeviceId.EMTEK.value) == true) {
        universalDeviceID = UniversalDeviceId.UNITY.value
      }
      val intent = ISSNewDeviceSetupActivity.createIntent(
        context,
        getDeviceCode(selectedDevice.universalDeviceID),
        CapabilitiesInput(
          selectedDevice.type,
          serialNumber = null,
          universalDeviceID = universalDeviceID
        )
      )
      // With a null listener the intent is built and then discarded.
      listener?.onSetupIntent(intent)
    }
  }

  private fun selectLockFlow(selectedDevice: DevicePickerDevice) {
    // selects lock setup flow from the selected device
    when {
      // Branches are checked in order and the first prefix match wins.
      selectedDevice.universalDeviceID?.startsWith(UniversalDeviceId.UNITY.value) == true -> {
        flowType.value = LockFlowType.YALE_LOCK_FLOW
      }
      selectedDevice.universalDeviceID?.startsWith(UniversalDeviceId.UNITY2.value) == true -> {
        flowType.value = LockFlowType.YALE_LOCK_FLOW
      }
      selectedDevice.universalDeviceID?.startsWith(UniversalDeviceId.EMTEKDEVPICKERV2.value) == true -> {
        flowType.value = LockFlowType.EMTEK_LOCK_FLOW
      }
    }
  }
}
