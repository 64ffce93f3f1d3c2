/*
 * Walks the user through three installation screens for a lock and its module, taking hero images
 * from an asset pack chosen by the onboarding type. onCreate fills the first screen with
 * ViewAssignmentHelper and then builds one Rx chain over it. A positive click swaps to the module
 * screen. There, either a return from the instructions web view or another positive click moves to
 * the DoorSense screen, and both of that screen's buttons end the activity with RESULT_OK. All
 * three screens reuse the same four bound views, so each step overwrites the previous hero, text
 * and button labels.
 */
package com.bradalia.luna.ui.setup.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradalia.luna.R;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.ui.firstRun.onboarding.OnboardingType;
import com.bradalia.luna.ui.setup.DeviceInstallationWebviewActivity;
import com.bradalia.luna.ui.setup.common.ViewAssignmentHelper;
import com.bradalia.luna.utils.assetProvider.AssetEnum;
import com.bradalia.luna.utils.assetProvider.AssetProvider;
import com.bradalia.luna.utils.rx.Rx;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import rx_activity_result2.Result;
import rx_activity_result2.RxActivityResult;

public class UnityDeviceInstallationActivity extends BaseActivity {

    @BindView(R.id.header_action_bar_title)
    public TextView actionbarTitle;

    @BindView(R.id.unity_install_hero)
    public ViewSwitcher heroSwitcher;

    @BindView(R.id.unity_install_content)
    public TextSwitcher contentSwitcher;

    @BindView(R.id.unity_install_button_positive)
    public TextView positiveButton;

    @BindView(R.id.unity_install_button_neutral)
    public TextView neutralButton;

    /**
     * The extra key must match the one read in onCreate; the type picks the asset pack and is also
     * passed on to every DeviceInstallationWebviewActivity intent this screen builds.
     */
    public static Intent createIntent(Context context, @OnboardingType int type) {
        return new Intent(context, UnityDeviceInstallationActivity.class).putExtra("onboardingType", type);
    }

    /**
     * The view binding attaches this to the header back button, so that button behaves exactly
     * like the system back key.
     */
    @OnClick(R.id.header_back_button_ripple)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_device_install);
        ButterKnife.bind(this);
        // A missing extra falls back to NEW_DEVICE_ASL_YALE, so the screen then shows the same
        // asset pack as an explicit NEW_DEVICE_ASL_YALE.
        @OnboardingType int type = getIntent().getIntExtra("onboardingType", OnboardingType.NEW_DEVICE_ASL_YALE);

        final AssetProvider.AssetPack assetPack;
        // Only three types have an asset pack here.
        switch (type) {
            case OnboardingType.NEW_DEVICE_ASL_YALE: {
                assetPack = AssetProvider.AssetPack.UNITY_INSTALLATION_YALE;
                break;
            }
            case OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_KEYPAD: {
                assetPack = AssetProvider.AssetPack.UNITY_INSTALLATION_EMTEK_KEYPAD;
                break;
            }
            case OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD: {
                assetPack = AssetProvider.AssetPack.UNITY_INSTALLATION_EMTEK_NO_KEYPAD;
                break;
            }
            // Any other type returns after the layout is bound but before any text, image or
            // listener is set, so no step of the flow can start.
            default: {
                return;
            }
        }

        // Screen one covers host lock installation with a continue button; the asset provider
        // built here also serves the hero images of the later screens.
        final AssetProvider assetProvider = AssetProvider.create(this, assetPack);
        new ViewAssignmentHelper(heroSwitcher, contentSwitcher, positiveButton, neutralButton)
                .hero(assetProvider.getAsset(AssetEnum.UnitySetup.HOST_INSTALLATION))
                .content(R.string.unity_install_content)
                .posButton(R.string.continue_string)
                .neutralButton(R.string.unity_setup_installation_instructions)
                .assign();
        actionbarTitle.setText(R.string.unity_setup_install_lock);
        // On this first screen the neutral button opens the instructions page directly, through
        // the four-argument createIntent, outside the Rx chain.
        neutralButton.setOnClickListener(l ->
                startActivity(DeviceInstallationWebviewActivity.createIntent(UnityDeviceInstallationActivity.this, type, false, true))
        );

        // The steps after the first positive click rewrite views, so they are observed on the main
        // thread, and the chain is disposed on ON_DESTROY so it cannot outlive the activity.
        Rx.clickRxSingle(positiveButton)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapMaybe(v -> {
                    actionbarTitle.setText(R.string.unity_setup_install_module);
                    new ViewAssignmentHelper(heroSwitcher, contentSwitcher, positiveButton, neutralButton)
                            .hero(assetProvider.getAsset(AssetEnum.UnitySetup.MODULE_INSTALLATION))
                            .content(R.string.unity_setup_check_module_installation_in_lock)
                            .posButton(R.string.unity_setup_module_installed)
                            .neutralButton(R.string.unity_setup_install_instructions)
                            .assign();
                    // Whichever source signals first wins and the other is disposed: either a
                    // return from the web view opened by the neutral button, or a positive click.
                    // Both emit an activity (the web view branch through Result::targetUI), and
                    // the next step works only through that instance's fields.
                    return Maybe.ambArray(Rx.clickRxSingle(neutralButton)
                                    .flatMapObservable(view -> RxActivityResult.on(this)
                                            .startIntent(DeviceInstallationWebviewActivity.createIntent(UnityDeviceInstallationActivity.this, type, false))
                                    ).firstElement()
                                    .map(Result::targetUI),
                            Rx.clickRxSingle(positiveButton)
                                    .map(view -> UnityDeviceInstallationActivity.this)
                                    .toMaybe()
                    );
                })
                .flatMapSingleElement(activity -> {
                    // Screen three asks about DoorSense; its content joins two strings with a
                    // blank line between them.
                    activity.actionbarTitle.setText(R.string.unity_setup_install_doorsense);
                    new ViewAssignmentHelper(activity.heroSwitcher, activity.contentSwitcher, activity.positiveButton, activity.neutralButton)
                            .hero(R.drawable.doorsense_settings_image)
                            .content(activity.getString(R.string.doorsense_blurb) + "\n\n" + activity.getString(R.string.doorsense_blurb_2))
                            .posButton(R.string.unity_setup_install_doorsense_now)
                            .neutralButton(R.string.unity_setup_dont_install_doorsense)
                            .assign();
                    // Either button ends the step, paired with the emitting activity so that the
                    // subscriber, after the id mapping below, can tell the two buttons apart.
                    return Single.ambArray(Rx.clickRxSingle(activity.positiveButton).map(view -> Pair.create(activity, activity.positiveButton)),
                            Rx.clickRxSingle(activity.neutralButton).map(view -> Pair.create(activity, activity.neutralButton)));
                })
                .map(d -> Pair.create(d.first, d.second.getId()))
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(aIdPair -> {
                    // When DoorSense is declined, this RESULT_OK reaches the caller directly, so
                    // declining still counts as success.
                    setResult(RESULT_OK);
                    // Example: tapping the install-now button matches positiveButton's id and
                    // opens the DoorSense web view; tapping the other button only finishes.
                    if (aIdPair.second == positiveButton.getId()) {
                        Intent intent = DeviceInstallationWebviewActivity.createIntent(aIdPair.first, type, true);
                        // FLAG_ACTIVITY_FORWARD_RESULT moves the result target to the web view, so
                        // the caller receives the web view's result rather than the RESULT_OK set
                        // above.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                    }
                    // Finishing in both branches closes the installation screens once the last
                    // step has been answered.
                    finish();
                }, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }
}
