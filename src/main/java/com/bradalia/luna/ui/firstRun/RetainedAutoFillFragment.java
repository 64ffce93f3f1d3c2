/*
 * Shows the Google Play Services hint picker and delivers the chosen credential as an RxJava
 * Maybe. create adds a new instance of this fragment to the given FragmentManager and then
 * subscribes to it as the Maybe source. onCreate builds the picker intent, and subscribe stores
 * the emitter and launches that intent. The picker's answer arrives in onActivityResult, which
 * emits the credential or completes empty. Disposing the Maybe removes the fragment and clears the
 * emitter and manager.
 */
package com.bradalia.luna.ui.firstRun;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bradalia.luna.ui.BaseFragment;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.android.MainThreadDisposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retained helper fragment that keeps the GoogleApiClient across
 * configuration changes and emits the credential picked from the
 * hint picker.
 */
public class RetainedAutoFillFragment extends BaseFragment implements MaybeOnSubscribe<Credential> {
    public static final Logger logger = LoggerFactory.getLogger(RetainedAutoFillFragment.class);
    public static final String tag = RetainedAutoFillFragment.class.getSimpleName();
    /**
     * Lets onActivityResult tell the picker's result apart from other results delivered to this
     * fragment.
     */
    public static final int REQUEST_CODE = 8865;

    public MaybeEmitter<? super Credential> emitter;
    public FragmentManager manager;
    public PendingIntent hintIntent;

    public static Maybe<Credential> create(final FragmentManager fm) {
        // fromCallable defers adding the fragment until subscription, so each subscriber gets its
        // own fragment and picker; the synchronous commit attaches it before Maybe.create
        // subscribes.
        return Maybe.fromCallable(() -> {
            RetainedAutoFillFragment frag = new RetainedAutoFillFragment();
            frag.manager = fm;
            fm.beginTransaction().add(frag, tag).commitNowAllowingStateLoss();
            return frag;
        }).flatMap(autofo -> Maybe.create(autofo));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, and result codes not listed below, neither emit nor
        // complete.
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    /*
                     * The user picked a hint; retrieve the Credential from the result.
                     */
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    logger.debug("Got creds: {}", credential);
                    emitter.onSuccess(credential);
                    break;
                case Activity.RESULT_CANCELED:
                case CredentialsApi.ACTIVITY_RESULT_OTHER_ACCOUNT:
                case CredentialsApi.ACTIVITY_RESULT_NO_HINTS_AVAILABLE:
                    /*
                     * Nothing picked, so quit by hitting onComplete
                     */
                    emitter.onComplete();
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the emitter, manager and picker intent across configuration
        // changes, so a rotation while the picker is open still reports to the same subscriber.
        setRetainInstance(true);
        HintRequest hintRequest = new HintRequest.Builder().setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).build()).setPhoneNumberIdentifierSupported(true).setAccountTypes("https://accounts.google.com").build();
        // enableAutoManage ties the client's connection to the host activity's lifecycle; with a
        // null listener, connection failures are not reported here.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getActivity()).enableAutoManage(getActivity(), null).addApi(Auth.CREDENTIALS_API).build();
        hintIntent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
    }

    @Override
    public void subscribe(final MaybeEmitter<Credential> e) throws Exception {
        emitter = e;
        // MainThreadDisposable runs onDispose on the main thread, where fragment transactions
        // belong; removal is skipped when the fragment has no activity.
        e.setDisposable(new MainThreadDisposable() {
            @Override
            public void onDispose() {
                if (getActivity() == null) {
                    logger.error("Error - activity is null!");
                    return;
                }
                manager.beginTransaction().remove(RetainedAutoFillFragment.this).commitAllowingStateLoss();
                emitter = null;
                manager = null;
            }
        });
        try {
            // The picker opens as a separate activity, and its choice returns through
            // onActivityResult under REQUEST_CODE.
            startIntentSenderForResult(hintIntent.getIntentSender(), REQUEST_CODE, null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e1) {
            logger.error("Error requesting Google profile!");
        }
    }
}
