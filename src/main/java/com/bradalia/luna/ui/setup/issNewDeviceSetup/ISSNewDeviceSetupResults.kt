package com.bradalia.luna.ui.setup.issNewDeviceSetup

import android.app.Activity
import android.content.Intent
import com.bradalia.luna.ui.main.keychain.KeychainActivity
import com.bradalia.luna.ui.setup.issNewDeviceSetup.ISSNewDeviceSetupActivity.ISSNewDeviceSetupResultData
import unnamed.NavigationHelper

/** What a device's setup handed back, if anything. */
fun parseResultData(data: Intent?): ISSNewDeviceSetupResultData? =
    data?.getSerializableExtra(ISSNewDeviceSetupActivity.EXTRA_RESULT_DATA) as? ISSNewDeviceSetupResultData

/** A device set up: the keychain opens, synced, to show it. */
private fun showSetUpDevice(host: Activity) = host.startActivity(KeychainActivity.createIntent(host, true))

fun handleLockSetup(host: Activity, data: ISSNewDeviceSetupResultData.LockSetupData, helper: NavigationHelper) = showSetUpDevice(host)

fun handleBridgeSetup(host: Activity, data: ISSNewDeviceSetupResultData.BridgeSetupData, helper: NavigationHelper) = showSetUpDevice(host)

fun handleKeypadSetup(host: Activity, data: ISSNewDeviceSetupResultData.KeypadSetupData, helper: NavigationHelper) = showSetUpDevice(host)

/** Setup left: nothing more opens. */
fun handleExitSetup(host: Activity) = Unit
