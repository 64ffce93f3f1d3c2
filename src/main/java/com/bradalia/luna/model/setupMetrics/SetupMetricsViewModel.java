package com.bradalia.luna.model.setupMetrics;

import androidx.lifecycle.ViewModel;

import com.bradalia.luna.analytics.LunaEvent;

/**
 * Times the steps of a device setup, shared by the setup screens of one activity: a step starts
 * with setCurrentEvent, and each logNextSetupEvent logs its result and time, then times the next
 * attempt.
 */
public class SetupMetricsViewModel extends ViewModel {

    public String currentEvent;
    public long eventStartMillis = System.currentTimeMillis();

    public void setCurrentEvent(String event) {
        currentEvent = event;
        eventStartMillis = System.currentTimeMillis();
    }

    public void logNextSetupEvent(String result) {
        long now = System.currentTimeMillis();
        new LunaEvent("Setup")
                .putCustomAttribute("Step", currentEvent)
                .putCustomAttribute("Result", result)
                .putCustomAttribute("Duration", (now - eventStartMillis) / 1000f)
                .logThis();
        eventStartMillis = now;
    }
}
