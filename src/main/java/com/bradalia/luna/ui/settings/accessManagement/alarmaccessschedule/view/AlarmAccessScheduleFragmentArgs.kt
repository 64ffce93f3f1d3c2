package com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.view

import android.os.Bundle
import androidx.navigation.NavArgs
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.view.AlarmAccessLevelFragmentArgs

/** The arguments of AlarmAccessScheduleFragment: the same as the access level's, the user and the alarm hub. */
class AlarmAccessScheduleFragmentArgs private constructor(args: AlarmAccessLevelFragmentArgs) : NavArgs {
    val userId: String = args.userId
    val alarmHubId: String = args.alarmHubId

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = AlarmAccessScheduleFragmentArgs(AlarmAccessLevelFragmentArgs.fromBundle(bundle))
    }
}
