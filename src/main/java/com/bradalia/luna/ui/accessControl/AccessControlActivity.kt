package com.bradalia.luna.ui.accessControl

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.viewModels
import com.bradalia.luna.R
import com.bradalia.luna.framework.BaseActivity

/**
 * The host of a house's access-control screen (started by its Intent with the house id): it holds
 * the house's AccessControlViewModel and shows AccessControlMainFragment.
 */
class AccessControlActivity : BaseActivity(), AccessControlViewModelOwner {
    private val houseId: String by lazy { requireNotNull(intent.getStringExtra(EXTRA_HOUSE_ID)) }

    override val accessControlViewModel: AccessControlViewModel by viewModels {
        AccessControlViewModel.Factory(houseId, savedStateRegistryOwner = this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.access_control_container })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.access_control_container, AccessControlMainFragment.newInstance(houseId))
                .commit()
        }
    }

    companion object {
        const val EXTRA_HOUSE_ID = "houseId"
    }
}
