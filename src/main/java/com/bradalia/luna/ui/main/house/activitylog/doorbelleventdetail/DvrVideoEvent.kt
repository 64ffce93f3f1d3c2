/*
 * Holds a doorbell DVR video's upload progress and its URL, which may be null. The expiration
 * defaults to thirty days after the object is created.
 */
package com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail

import com.bradalia.luna.model.utility.Event
import org.joda.time.DateTime

class DvrVideoEvent(@Event.DoorbellEvent.VideoUploadProgress val progress: Int,
                    val url: String?,
                    var videoExpiration: DateTime = DateTime.now().plusDays(30)) {

    /**
     * The URL is wrapped in single quotes, and a null URL prints as the word null.
     */
    override fun toString(): String {
        return "DvrVideoEvent{" +
                "progress=" + progress +
                ", url='" + url + '\''.toString() +
                ", expiration=" + videoExpiration +
                '}'.toString()
    }
}
