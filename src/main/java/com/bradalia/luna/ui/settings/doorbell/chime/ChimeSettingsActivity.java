/*
 * Shows and edits one chime's settings. onCreate loads the chime named by the intent extra and its
 * doorbell from the local database, then fetchSettings pulls a ChimeSettings object from the
 * server and updateViews renders it. Each edit (a sound pick, an LED switch, a volume menu choice)
 * changes the shared chimeSettings object in place and then calls saveSettings, which sends the
 * whole object and re-renders from the server's reply. Renaming updates the chime record. The
 * reset action deletes the chime, syncs the house and opens the keychain screen. Every network
 * subscription is tied to the activity lifecycle through autoDispose.
 */
package com.bradalia.luna.ui.settings.doorbell.chime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Switch;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.ViewCollections;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.R;
import com.bradalia.luna.commons.widgets.RippleTitleValueView;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.Chime;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.doorbell.ChimeSettings;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.luna.utils.libextensions.Lunabar;
import com.bradalia.luna.utils.rx.RetryWithDelay;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChimeSettingsActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {
    public static final Logger logger = LoggerFactory.getLogger(ChimeSettingsActivity.class);

    /**
     * Intent extra key: createIntent stores the chime id under it, and onCreate reads it back to
     * load the chime from the database.
     */
    private static final String EXTRA_CHIME_ID = "chime::id";

    public static Intent createIntent(Context context, Chime chime) {
        return new Intent(context, ChimeSettingsActivity.class)
                .putExtra(EXTRA_CHIME_ID, chime.getID());
    }

    @BindView(R.id.coordinator_a) public CoordinatorLayout coordinator;
    @BindView(R.id.header_toolbar) public Toolbar toolbar;
    @BindView(R.id.chime_settings_name) public RippleTitleValueView chimeName;
    @BindView(R.id.chime_settings_sounds_buttonpush) public RippleTitleValueView buttonPushContainer;
    @BindView(R.id.chime_settings_led_buttonpush) public Switch buttonPushIndicatorSwitch;
    @BindView(R.id.chime_settings_sounds_motion) public RippleTitleValueView motionContainer;
    @BindView(R.id.chime_settings_led_motion) public Switch motionIndicatorSwitch;
    @BindView(R.id.chime_settings_volume) public RippleTitleValueView speakerVolume;
    @BindView(R.id.chime_settings_doorbell_connection) public RippleTitleValueView doorbellConnection;
    @BindView(R.id.chime_settings_serial) public RippleTitleValueView serialContainer;

    public Chime chime;
    public Doorbell doorbell;
    /**
     * Starts as a default object so it is never null. fetchSettings and saveSettings replace it
     * with the server's copy, while the edit handlers change it in place before saving.
     */
    public ChimeSettings chimeSettings = new ChimeSettings();
    /**
     * Built in onCreate and anchored to the volume row; onMenuItemClick handles its choices.
     */
    public PopupMenu popupMenu;
    // Set while the switches are updated from code, so their listeners don't save settings
    public boolean updatingSwitches;

    /**
     * Copies chime, doorbell and chimeSettings into the views, so it needs all three set; onCreate
     * sets chime and doorbell before any fetch can call this. Sound ints become labels through
     * ChimeSettings.chimeSoundToString.
     */
    public void updateViews() {
        chimeName.setValue(chime.getName());
        buttonPushContainer.setValue(ChimeSettings.chimeSoundToString(chimeSettings.getButtonPushSound()).resolve(this));
        motionContainer.setValue(ChimeSettings.chimeSoundToString(chimeSettings.getMotionSound()).resolve(this));
        // The flag must stay set across both setChecked calls and be cleared only after them,
        // because each call fires its switch listener synchronously.
        updatingSwitches = true;
        buttonPushIndicatorSwitch.setChecked(chimeSettings.isButtonPushLedEnabled());
        motionIndicatorSwitch.setChecked(chimeSettings.isMotionLedEnabled());
        updatingSwitches=false;
        doorbellConnection.setValue(doorbell.getName());
        serialContainer.setValue(chime.getSerial().toUpperCase());

        // Volume 1 shows low, 2 medium and 3 high. Any other value, such as 0 or 5, falls to the
        // default and also shows high, the same mapping that onMenuItemClick uses in reverse.
        switch (chimeSettings.getSpeakerVolume()) {
            case 1: speakerVolume.setValue(R.string.brightness_low); break;
            case 2: speakerVolume.setValue(R.string.brightness_medium); break;
            case 3: default: speakerVolume.setValue(R.string.brightness_high); break;
        }

    }

    /**
     * Shows an indeterminate progress dialog, then requests the settings and retries network
     * failures through RetryNetworkWithDelay with arguments 5 and 3 seconds.
     */
    public void fetchSettings() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.updating)
                .progress(true, 100)
                .progressIndeterminateStyle(true)
                .show();

        AugustAPIClient.getChimeSettings(chime)
                .retryWhen(new RetryWithDelay.RetryNetworkWithDelay(5, 3L, TimeUnit.SECONDS))
                .doOnEvent((s, e) -> dialog.dismiss())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(d -> {
                    // The server's copy replaces the local object whole, then the views are
                    // redrawn from it.
                    chimeSettings = d;
                    updateViews();
                }, e -> {
                    // On failure the current chimeSettings is kept and only a message is shown.
                    logger.error("error: ", e);
                    Lunabar.with(coordinator)
                            .message(getString(R.string.doorbell_settings_change_error_msg))
                            .show();
                });
    }

    /**
     * Sends the entire chimeSettings object, not just the field that changed, and shows no
     * progress dialog. A successful reply replaces the local object and triggers a redraw.
     */
    public void saveSettings() {
        AugustAPIClient.updateChimeSettings(chime, chimeSettings)
                .retryWhen(new RetryWithDelay.RetryNetworkWithDelay(5, 3L, TimeUnit.SECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(d -> {
                    chimeSettings = d;
                    Lunabar.with(coordinator).message(R.string.updating).show();
                    updateViews();
                }, e -> {
                    logger.error("error: ", e);
                    Lunabar.with(coordinator)
                            .message(getString(R.string.doorbell_settings_change_error_msg))
                            .show();
                });
    }

    @OnClick(R.id.chime_settings_name)
    public void onChimeNameClicked() {
        // Asks for a new name of 2 to 25 characters, pre-filled with the current name. The map
        // step keeps only the entered text (the pair's second part), and lastElement passes on
        // just the final value.
        new RxMaterialDialogBuilder(this)
                .title(R.string.chime_settings_edit_name)
                .inputRange(2, 25)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                .positiveText(R.string.all_save)
                .negativeText(R.string.all_cancel)
                .observeTextInput(getString(R.string.all_default_door), chime.getName(), false)
                .map(result -> result.second)
                .lastElement()
                .flatMapCompletable(newName -> {
                    // The name is set on the chime object before the request, so updateChime sends
                    // the new name.
                    chime.setName(newName);
                    return AugustAPIClient.updateChime(chime);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this))
                .subscribe(() -> {
                    // Redraws with the new name, then reloads settings from the server.
                    updateViews();
                    fetchSettings();
                }, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }

    @OnClick(R.id.chime_settings_sounds_buttonpush)
    public void onButtonPushContainerClicked() {
        // The dialog opens with the current button-push sound already selected. It emits its
        // selection on both dismiss and cancel, so each time it closes a save is sent, even when
        // the sound did not change.
        ChimeSoundsDialog dialog = ChimeSoundsDialog.createInstance(chimeSettings.getButtonPushSound());
        dialog.observeChimeSound()
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(chimeSound -> {
                    chimeSettings.setButtonPushSound(chimeSound);
                    saveSettings();
                }, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
        dialog.show(getSupportFragmentManager(), "ChimeSoundDialog");
    }

    @OnCheckedChanged(R.id.chime_settings_led_buttonpush)
    public void onButtonpushChecked(boolean checked) {
        // Returns early while updateViews is setting the switch from code, so rendering does not
        // start a save.
        if (updatingSwitches) { return; }
        chimeSettings.setButtonPushLed(checked);
        saveSettings();
    }

    @OnClick(R.id.chime_settings_sounds_motion)
    public void onMotionContainerClicked() {
       // Same flow as the button-push sound, but it reads and writes the motion sound.
       ChimeSoundsDialog dialog = ChimeSoundsDialog.createInstance(chimeSettings.getMotionSound());
        dialog.observeChimeSound()
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(chimeSound -> {
                    chimeSettings.setMotionSound(chimeSound);
                    saveSettings();
                }, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
        dialog.show(getSupportFragmentManager(), "ChimeSoundDialog");
    }

    @OnCheckedChanged(R.id.chime_settings_led_motion)
    public void onMotionChecked(boolean checked) {
        // Same guard as onButtonpushChecked, for the motion LED switch.
        if (updatingSwitches) { return; }
        chimeSettings.setMotionLed(checked);
        saveSettings();
    }

    @OnClick(R.id.chime_settings_volume)
    public void onVolumeClick() { popupMenu.show(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chime_settings);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.chime_settings);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The chime must be in the database under the extra's id. The doorbell is found through
        // the chime's doorbell id, and both must be loaded before fetchSettings because
        // updateViews reads them.
        chime = Chime.getFromDB(getIntent().getStringExtra(EXTRA_CHIME_ID));
        doorbell = Doorbell.getFromDB(chime.getDoorbellID());
        fetchSettings();
        // Applies the same font to both LED switches.
        ViewCollections.set(new Switch[]{buttonPushIndicatorSwitch, motionIndicatorSwitch},
                (v, typeface, index) -> { v.setTypeface(typeface); },
                ResourcesCompat.getFont(this, R.font.proxima_nova_regular));
        popupMenu = new PopupMenu(this, speakerVolume, Gravity.START | Gravity.CENTER_VERTICAL);
        popupMenu.getMenuInflater().inflate(R.menu.menu_setting_low_medium_high, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Maps menu ids to volume levels: low gives 1, medium gives 2, and any other item gives 3.
        // This is the scale that updateViews reads.
        int volume;
        switch(item.getItemId()) {
            case R.id.menu_setting_low: volume = 1; break;
            case R.id.menu_setting_medium: volume = 2; break;
            default: volume = 3; break;
        }
        chimeSettings.setSpeakerVolume(volume);
        saveSettings();
        // Returning true marks the menu click as handled.
        return true;
    }

    @OnClick(R.id.chime_settings_delete)
    public void onChimeSettingsDeleteClicked() {
        // Shows a reset confirmation dialog. Only the first action that passes the POSITIVE check
        // goes on to deleteChime.
        new RxMaterialDialogBuilder(this)
                .title(R.string.chime_reset_title)
                .content(R.string.chime_reset_body)
                .positiveText(R.string.factory_reset)
                .negativeText(R.string.all_cancel)
                .positiveColorRes(R.color.aug_red)
                .observeButtonAction(action -> action == DialogAction.POSITIVE)
                .firstElement()
                .flatMapCompletable(r -> AugustAPIClient.deleteChime(chime))
                .doOnComplete(() -> DatabaseSyncService.performHouseSync(getLifecycle(), this, doorbell.getHouseID()))
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this))
                .subscribe(() -> {
                    // After the reset, opens the keychain screen.
                    startActivity(KeychainActivity.createIntent(this, true));
                }, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }
}
