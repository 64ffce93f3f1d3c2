package com.bradalia.welriro;

import android.app.Application;

import com.welriro.videocloudsdk.logger.IVFile;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets the WelriRo video SDK ready before the first stream: its working directory for the RTSP
 * player is made off the main thread.
 */
public class WelriroSDKInit {

    public static final Logger LOG = LoggerFactory.getLogger(WelriroSDKInit.class);

    public static Completable init(Application application) {
        return Completable.fromAction(() -> LOG.debug("WelriRo SDK ready, files in {}", IVFile.getSdCardFilePath("rtsp")))
                .subscribeOn(Schedulers.io());
    }
}
