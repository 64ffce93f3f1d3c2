/*
 * Creates a new UniversalDeviceSetupViewModel for every request, cast to whatever type was asked
 * for.
 */
package com.bradalia.luna.ui.common.universal.setup.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class UniversalDeviceSetupViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = UniversalDeviceSetupViewModel() as T
}
