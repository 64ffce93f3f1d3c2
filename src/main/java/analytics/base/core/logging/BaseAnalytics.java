package analytics.base.core.logging;

import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the app's analytics helpers: writes each event with its fields to the analytics log.
 */
public class BaseAnalytics {
    public static final Logger logger = LoggerFactory.getLogger("analytics");

    public static void logAnalytic(String event, Map<String, String> data) {
        logger.info("{} {}", event, data);
    }

    public static void logAnalytic(String event, JSONObject data) {
        logger.info("{} {}", event, data);
    }
}
