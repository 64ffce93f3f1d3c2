/*
 * Error handler shaped for Flowable.retryWhen. Each upstream error is logged, then answered with a
 * timer that triggers a resubscription after the delay, or with the error itself once the retry
 * budget is spent. The nested variant retries only IOExceptions.
 */
package com.bradalia.luna.utils.rx;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retry with a delay between retries
 */
public class RetryWithDelay implements Function<Flowable<? extends Throwable>, Flowable<?>> {

    protected static final Logger LOG = LoggerFactory.getLogger(RetryWithDelay.class);

    protected final int maxRetries;
    protected final long retryDelayMillis;
    /**
     * Counts retried errors; it lives on the instance, so every subscription using this instance
     * adds to the same count.
     */
    protected int retryCount;

    public RetryWithDelay(final int maxRetries, final long retryDelay, final TimeUnit timeUnit) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = timeUnit.toMillis(retryDelay);
        this.retryCount = 0;
    }

    @Override
    public Flowable<?> apply(Flowable<? extends Throwable> attempts) throws Exception {
        return attempts.flatMap(throwable -> {
            LOG.error("Error thrown!", throwable);
            // With maxRetries 2, errors one and two each wait retryDelayMillis before
            // resubscribing; the third is re-emitted and ends the stream.
            if (++retryCount <= maxRetries) {
                return Flowable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
            }

            return Flowable.error(throwable);
        });
    }

    public static class RetryNetworkWithDelay extends RetryWithDelay {
        public RetryNetworkWithDelay(int maxRetries, long retryDelay, TimeUnit timeUnit) {
            super(maxRetries, retryDelay, timeUnit);
        }

        @Override
        public Flowable<?> apply(Flowable<? extends Throwable> attempts) {
            return attempts.flatMap(throwable -> {
                LOG.error("Error thrown!", throwable);
                // Other errors skip the counter, so they fail at once without using up retries.
                if (throwable instanceof IOException) {
                    if (++retryCount <= maxRetries) {
                        return Flowable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                    }
                }

                return Flowable.error(throwable);
            });
        }
    }
}
