package com.bradalia.luna.alarms

import android.content.Context
import android.content.Intent
import com.bradalia.luna.Injector

/** The help pages about alarm hubs. */
enum class HubHelpTopic(val key: String) {
    INSTALLATION_GUIDE("kb-alarm-installation"),
    TROUBLESHOOT("kb-alarm-troubleshooting"),
    TROUBLESHOOTING_PAIRING("kb-alarm-pairing"),
    FACTORY_RESET("kb-alarm-factory-reset"),
}

/** Opens a help page for a hub in the browser, with the hub's serial. */
object HubHelpLauncher {
    fun launch(context: Context, hubSerial: String, topic: HubHelpTopic) {
        val uri = Injector.get().brandedUrlCreator().baseUri.buildUpon()
            .appendPath(topic.key).appendQueryParameter("serial", hubSerial).build()
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
