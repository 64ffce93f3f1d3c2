/*
 * Custom Crashlytics Answers event that stamps every instance with the SDK level, device model,
 * manufacturer and app version, and caps string attributes at 100 characters.
 */
package com.bradalia.luna.analytics;

import android.os.Build;

import com.bradalia.luna.BuildConfig;
import com.bradalia.luna.utils.AugustUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LunaEvent extends CustomEvent {
	public Logger logger = LoggerFactory.getLogger(LunaEvent.class);

	public LunaEvent(String eventName) {
		super(eventName);
		// These calls go through the overriding method below. The logger field is already
		// initialised at this point, because field initialisers run before the rest of the
		// constructor body.
		putCustomAttribute("Android SDK",Integer.toString(Build.VERSION.SDK_INT));
		putCustomAttribute("Device", Build.MODEL);
		putCustomAttribute("Manufacturer", Build.MANUFACTURER);
		putCustomAttribute("App Version", BuildConfig.VERSION_NAME);
	}

	@Override
	public LunaEvent putCustomAttribute(String key, String value) {
		// Over-long values are logged in full and then cut to their first 100 characters. For
		// example, a 150-character value keeps characters 0–99. A null value throws here.
		if (value.length() > 100) {
			logger.error("Error - string is too long, will truncate to 100 chars. Logging full here:");
			AugustUtils.logLargeString(logger, value);
			value = value.substring(0, 100);
		}
		super.putCustomAttribute(key, value);
		return this;
	}

	@Override
	public LunaEvent putCustomAttribute(String key, Number value) {
		super.putCustomAttribute(key, value);
		return this;
	}

	/**
	 * Hands the event to the shared Answers instance for sending.
	 */
	public void logThis() {
		Answers.getInstance().logCustom(this);
	}
}
