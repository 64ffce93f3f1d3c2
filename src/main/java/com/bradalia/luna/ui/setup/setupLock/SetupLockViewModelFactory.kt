/*
 * Builds SetupLockViewModel from caller-supplied capabilities and NFC flag, adding an injected
 * LockRepository and the shared dispatcher. create ignores modelClass and casts the result to T.
 */
package com.bradalia.luna.ui.setup.setupLock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.model.capability.CapabilitiesInput
import com.bradalia.luna.model.capability.LockCapabilities
import javax.inject.Inject
import unnamed.DispatcherProvider
import unnamed.InjectorHolder
import unnamed.LockRepository

class SetupLockViewModelFactory(
    private val lockCapabilities: LockCapabilities?,
    private val capabilitiesInput: CapabilitiesInput,
    private val nfcSupported: Boolean
) : ViewModelProvider.Factory {

    @Inject
    lateinit var lockRepository: LockRepository

    /**
     * Injection must finish before create reads the lateinit repository.
     */
    init {
        InjectorHolder.component().inject(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SetupLockViewModel(
            lockRepository,
            lockCapabilities,
            capabilitiesInput,
            DispatcherProvider.dispatcher(),
            nfcSupported
        ) as T
    }
}
