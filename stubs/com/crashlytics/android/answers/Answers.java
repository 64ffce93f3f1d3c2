// Stand-in of Crashlytics Answers (com.crashlytics.android.answers, not served by the Maven registry): the event reporter; writes each custom event to the "answers" log.
package com.crashlytics.android.answers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Answers {
    private static final Answers INSTANCE = new Answers();
    private static final Logger logger = LoggerFactory.getLogger("answers");

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        logger.info("{}", event);
    }
}
