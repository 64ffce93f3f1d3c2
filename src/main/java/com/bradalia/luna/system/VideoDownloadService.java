/*
 * Handles each start command as one clip download. The intent from createIntent carries the
 * doorbell id, the clip id and the event time. onStartCommand turns the time into a file name and
 * asks the server for the clip. When the server answers, it queues the clip's mp4 address with the
 * system download manager. Every start stops the service by its own start id once the request is
 * queued or has failed.
 */
package com.bradalia.luna.system;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.bradalia.luna.Injector;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.AugustDateFormat;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves a doorbell event's recorded clip (DVR video) to the phone's Downloads: asks the server for
 * the clip's mp4 address, then hands it to the system's download manager, named by the event time.
 */
public class VideoDownloadService extends Service {
    private static final Logger LOG = LoggerFactory.getLogger(VideoDownloadService.class);
    private static final String EXTRA_DOORBELL = "com.bradalia.luna.extras.doorbell";
    private static final String EXTRA_DVR = "dvrID";
    private static final String EXTRA_TIME = "eventTime";

    RxDataStreamMediator dataStream;
    AugustDateFormat dateFormat;

    /**
     * The event time is sent as epoch milliseconds so it fits in a long extra. onStartCommand
     * rebuilds the DateTime from it.
     */
    public static Intent createIntent(Context context, String doorbellID, String dvrID, DateTime eventTime) {
        return new Intent(context, VideoDownloadService.class)
                .putExtra(EXTRA_DOORBELL, doorbellID)
                .putExtra(EXTRA_DVR, dvrID)
                .putExtra(EXTRA_TIME, eventTime.getMillis());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Injector.get().inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the time extra is missing it reads as 0, the epoch, so a name is still formed.
        String name = AugustDateFormat.getFileFormat(new DateTime(intent.getLongExtra(EXTRA_TIME, 0))) + ".mp4";
        AugustAPIClient.requestDVRVideo(intent.getStringExtra(EXTRA_DOORBELL), intent.getStringExtra(EXTRA_DVR))
                .subscribe(json -> {
                    // The answer must hold a string under mp4url. The notification title and the
                    // saved file in Downloads share the same name, the event time in file format
                    // plus ".mp4".
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(json.get("mp4url").getAsString()))
                            .setTitle(name)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
                    getSystemService(DownloadManager.class).enqueue(request);
                    // stopSelf(startId) stops the service only if no later start has arrived, so a
                    // download requested meanwhile is not cut short.
                    stopSelf(startId);
                }, e -> {
                    LOG.error("Could not get the clip's address", e);
                    stopSelf(startId);
                });
        // Not sticky: if the process is killed, the system does not recreate the service with a
        // null intent, so an unfinished request is not replayed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, so binding returns no interface.
        return null;
    }
}
