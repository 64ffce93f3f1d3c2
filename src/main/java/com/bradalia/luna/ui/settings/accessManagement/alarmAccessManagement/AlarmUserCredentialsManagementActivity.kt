/*
 * Hosts the alarm credentials navigation graph and, when opened through createIntent, moves
 * straight to the credentials processing screen. createIntent stores the alarm id, user id and
 * route under the private extra keys, and onCreate reads them back into the fragment's arguments.
 * The route travels as the enum constant's name string.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.StabilityInferred
import androidx.navigation.Navigation
import com.bradalia.luna.R
import com.bradalia.luna.databinding.ActivityAlarmUserCredentialsManagementBinding

@StabilityInferred(parameters = 0)
class AlarmUserCredentialsManagementActivity : AppCompatActivity() {

    lateinit var binding: ActivityAlarmUserCredentialsManagementBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAlarmUserCredentialsManagementBinding.inflate(layoutInflater)

        // ADJUST_RESIZE makes the window resize its content when the soft keyboard opens, so the
        // hosted fragments are laid out above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setContentView(binding.root)

        // Navigation runs only when all three extras are present. Otherwise the nav host stays on
        // its graph's start destination. The fallbacks inside cover extras that exist but hold
        // null: an empty id, or CREATE_ALARM_CODE for the route.
        if (intent.hasExtra(EXTRA_ALARM_ID) && intent.hasExtra(EXTRA_USER_ID) && intent.hasExtra(EXTRA_CREDENTIALS_FLOW_ROUTE)) {
            Navigation.findNavController(this, R.id.alarm_credentials_nav_host).navigate(
                R.id.credentialsProcessingFragment,
                CredentialsProcessingFragmentArgs
                    .Builder(
                        intent.getStringExtra(EXTRA_ALARM_ID) ?: "",
                        intent.getStringExtra(EXTRA_USER_ID) ?: "",
                        intent.getStringExtra(EXTRA_CREDENTIALS_FLOW_ROUTE)
                            ?: CredentialsRoute.CREATE_ALARM_CODE.name
                    ).build().toBundle()
            )
        }
    }

    /**
     * Routes are passed by name, so renaming a constant changes the string the processing fragment
     * receives.
     */
    enum class CredentialsRoute {
        CREATE_ALARM_CODE,
        MANAGE_ALARM_CODE,
        CHANGE_SECURITY_AREA,
        REGISTER_KEY_FOB,
        MANAGE_KEY_FOB
    }

    companion object {
        private const val EXTRA_ALARM_ID = "alarm_id"
        private const val EXTRA_USER_ID = "user_id"
        private const val EXTRA_CREDENTIALS_FLOW_ROUTE = "credentials_route"
        fun createIntent(context: Context, alarmId: String, userId: String, route: CredentialsRoute): Intent {
            return Intent(context, AlarmUserCredentialsManagementActivity::class.java)
                .putExtra(EXTRA_ALARM_ID, alarmId)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_CREDENTIALS_FLOW_ROUTE, route.name)
        }
    }
}
