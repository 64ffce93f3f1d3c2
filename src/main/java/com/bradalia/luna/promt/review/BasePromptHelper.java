package com.bradalia.luna.promt.review;

import com.bradalia.luna.Injector;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.utils.RemoteConfig;

import javax.inject.Inject;

/**
 * Shared throttle for all rating prompts.
 */
public abstract class BasePromptHelper {

    @Inject
    public RemoteConfig remoteConfig;

    /**
     * Injection runs in the constructor, so remoteConfig is set before any subclass method can
     * call isReadyForReview.
     */
    public BasePromptHelper() {
        Injector.getBackground().inject(this);
    }

    /**
     * @return true if the configured number of days between reviews has passed since the last rating request.
     */
    public boolean isReadyForReview() {
        // Example: with 14 days configured, a request 10 days ago gives false and one 15 days ago
        // gives true.
        return Prefs.getLastRatingRequestDate()
                .plusDays(remoteConfig.daysBetweenReview())
                .isBeforeNow();
    }
}
