package com.bradalia.luna.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposables;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves text messages from Google Play Services
 */
public class IncomingSMSRetriever {

    public final static Logger LOG = LoggerFactory.getLogger(IncomingSMSRetriever.class);

    public final static Pattern SMS_CODE_PATTERN = Pattern.compile("\\d{6}");

    @Inject
    public IncomingSMSRetriever() {}

    /**
     * Observe the SMS Receiver. We startup the receiver
     * So that you can subscribe to this method to get a code parsed from
     * a text message
     * @param context app context
     * @return the code parsed from the message upon successful case
     */
    public Single<String> observeSmsReceiver(final Context context) {
        // The receiver is registered only after the retriever has started. If starting fails, the
        // error is passed on and no receiver is registered. Disposing the Single unregisters the
        // receiver.
        return startSmsRetriever2(context).andThen(
            Single.create(emitter -> {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {
                        handleSmsIntent(intent, emitter);
                    }
                };

                context.registerReceiver(receiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
                emitter.setDisposable(Disposables.fromAction(() -> context.unregisterReceiver(receiver)));
            })
        );
    }

    @VisibleForTesting
    public void handleSmsIntent(Intent intent, SingleEmitter<String> emitter) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.getParcelable(SmsRetriever.EXTRA_STATUS);

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS: {
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                    LOG.info("found message");

                    if (message == null) {
                        return;
                    }
                    // the code is searched for in the whole message
                    final Matcher matcher = SMS_CODE_PATTERN.matcher(message);
                    if (matcher.find()) {
                        LOG.info("message has a code!");
                        emitter.onSuccess(matcher.group());
                    }
                    break;
                }
                // These statuses are only logged, and the Single neither fails nor completes.
                // Status codes not listed here are ignored.
                case CommonStatusCodes.DEVELOPER_ERROR:
                case CommonStatusCodes.ERROR:
                case CommonStatusCodes.TIMEOUT:
                    LOG.error("Error while waiting for SMS Retreiver API: {}", CommonStatusCodes.getStatusCodeString(status.getStatusCode()));
                    break;

            }
        }
    }

    /**
     * START the SMS retriever. This will start the SMS receiver. Need to call this early enough
     * that you are sure the SMS code will come through
     * @param context app context
     * @return completable calls onComplete if worked and onError if didn't work
     */
    @VisibleForTesting
    public Completable startSmsRetriever2(final Context context) {
        // Completes when Play Services accepts the start request and errors with its failure
        // otherwise.
        return Completable.create(
            emitter ->
                SmsRetriever.getClient(context)
                    .startSmsRetriever()
                    .addOnSuccessListener(aVoid -> emitter.onComplete())
                    .addOnFailureListener(emitter::onError));
    }
}
