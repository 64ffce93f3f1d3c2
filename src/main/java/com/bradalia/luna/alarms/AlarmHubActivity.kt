/*
 * Builds its only view in code: a FragmentContainerView holding a navigation host whose start
 * screen depends on the launching intent. An intent from createSettingsIntent carries a hub id, so
 * the settings view model is told which hub to read and the graph starts at the hub settings. An
 * intent from createSetupIntent has no hub id, so the graph starts at hub creation. In both cases
 * the intent extras become the start destination's arguments.
 */
package com.bradalia.luna.alarms

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.bradalia.luna.R
import com.bradalia.luna.alarms.deviceSettings.AlarmDeviceSettingsViewModel
import com.bradalia.luna.alarms.deviceSettings.AlarmDeviceSettingsViewModelFactory
import com.bradalia.luna.alarms.devices.AlarmDeviceSetupDataViewModel

/** Hosts the alarm hub screens: setting a hub up in a house, or a hub's settings and factory reset. */
class AlarmHubActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment transaction below replaces into this id, so the container must carry it.
        setContentView(FragmentContainerView(this).apply { id = R.id.alarm_hub_nav_host })
        val hubId = intent.getStringExtra(EXTRA_HUB_ID)
        // This runs on every create, recreation included; selectHub stores the id and starts
        // reading the hub.
        if (hubId != null) {
            ViewModelProvider(this, AlarmDeviceSettingsViewModelFactory())[AlarmDeviceSettingsViewModel::class.java].selectHub(hubId)
        }
        // After recreation the fragment manager restores the host and its graph, so they are built
        // only on first creation.
        if (savedInstanceState == null) {
            val host = NavHostFragment()
            // commitNow attaches the host at once, so its navController is usable on the next
            // lines.
            supportFragmentManager.beginTransaction().replace(R.id.alarm_hub_nav_host, host).setPrimaryNavigationFragment(host).commitNow()
            val graph = host.navController.navInflater.inflate(R.xml.alarm_hub_navigation_graph)
            // The start destination is chosen before setGraph, since setGraph navigates to it
            // straight away.
            graph.setStartDestination(if (hubId != null) R.id.alarmDeviceSettingsHubSettings else R.id.createAlarmHub)
            host.navController.setGraph(graph, intent.extras)
        }
    }

    companion object {
        private const val EXTRA_HUB_ID = "alarm_hub_id"

        /** Sets the hub with this serial, and its devices, up in the house. */
        fun createSetupIntent(context: Context, houseId: String, houseName: String, hubSerial: String, deviceSerials: ArrayList<String>): Intent =
            Intent(context, AlarmHubActivity::class.java)
                .putExtra("houseId", houseId)
                .putExtra("houseName", houseName)
                .putExtra(AlarmDeviceSetupDataViewModel.EXTRA_HUB_SERIAL, hubSerial)
                .putStringArrayListExtra(AlarmDeviceSetupDataViewModel.EXTRA_DEVICE_SERIALS, deviceSerials)

        fun createSettingsIntent(context: Context, hubId: String): Intent =
            Intent(context, AlarmHubActivity::class.java).putExtra(EXTRA_HUB_ID, hubId)
    }
}
