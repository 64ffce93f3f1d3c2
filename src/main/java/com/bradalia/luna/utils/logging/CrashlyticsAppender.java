/*
 * Logback appender that formats each event with the configured encoder's layout and sends the
 * resulting text to Crashlytics.log; it only starts once an encoder with a layout is set.
 */
package com.bradalia.luna.utils.logging;

import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsAppender extends AppenderBase<ILoggingEvent> {
    private PatternLayoutEncoder encoder;

    @SuppressWarnings("unused")
    public void setEncoder(PatternLayoutEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void start() {
        // Without a layout append would have nothing to format with, so the appender stays stopped
        // and reports the problem through logback's status messages.
        if (this.encoder == null || this.encoder.getLayout() == null) {
            addError("No layout set for the appender named [" + name + "].");
            return;
        }

        super.start();
    }

    @Override
    protected void append(ILoggingEvent e) {
        if (!isStarted()) {
            return;
        }
        String message = this.encoder.getLayout().doLayout(e);
        Crashlytics.log(message);
    }
}
