/*
 * A dialog for choosing one of five chime sounds by index. The caller gets the result through the
 * Single from observeChimeSound. createInstance stores the starting index in the arguments,
 * onCreate copies it into selectedSound, and onCreateView labels the radio buttons and checks the
 * matching one. The radio listener keeps selectedSound current, and both dismiss and cancel
 * deliver it through resultSubject. Because the subject caches its value, a subscriber that
 * arrives after closing still gets it.
 */
package com.bradalia.luna.ui.settings.doorbell.chime;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bradalia.luna.R;
import com.bradalia.luna.model.doorbell.ChimeSettings;
import com.bradalia.luna.ui.BaseDialogFragment;
import com.bradalia.luna.utils.AugustUtils;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.util.List;

import org.slf4j.LoggerFactory;

public class ChimeSoundsDialog extends BaseDialogFragment {
    static {
        LoggerFactory.getLogger(ChimeSoundsDialog.class);
    }

    private static final String KEY_SELECTED_VALUE = "chimeSound::key";

    /**
     * The argument Bundle keeps the starting index across fragment recreation. Bundle(1) sizes it
     * for this single entry.
     */
    public static ChimeSoundsDialog createInstance(int initialValue) {
        Bundle args = new Bundle(1);
        args.putInt(KEY_SELECTED_VALUE, initialValue);
        ChimeSoundsDialog dialog = new ChimeSoundsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @BindView(R.id.header_toolbar) public Toolbar toolbar;
    @BindView(R.id.chime_settings_sound_radios) public RadioGroup radioGroup;
    @BindViews({R.id.chime_settings_sound_radio_1,R.id.chime_settings_sound_radio_2,R.id.chime_settings_sound_radio_3,R.id.chime_settings_sound_radio_4,R.id.chime_settings_sound_radio_5})
    public List<RadioButton> radioButtons;

    public int selectedSound;
    public Unbinder unbinder;
    public MediaPlayer mediaPlayer = null;
    /**
     * A SingleSubject delivers only its first onSuccess, so if both dismiss and onCancel run,
     * later calls have no effect.
     */
    public SingleSubject<Integer> resultSubject = SingleSubject.create();

    @Override
    public void dismiss() {
        super.dismiss();
        // If no radio button was changed, this emits the starting index passed to createInstance.
        resultSubject.onSuccess(selectedSound);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling reports the current selection, just as dismiss does, so the caller cannot
        // tell the two apart.
        resultSubject.onSuccess(selectedSound);
    }

    public Single<Integer> observeChimeSound() { return resultSubject; }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_DialogWhenLarge_NoActionBar);
        // getArguments is non-null only for instances made through createInstance.
        selectedSound = getArguments().getInt(KEY_SELECTED_VALUE);
   }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.dialog_chime_sounds, container, false);
        unbinder = ButterKnife.bind(this, root);

        toolbar.setTitle(R.string.chime_sounds);
        toolbar.setNavigationOnClickListener(view -> dismiss());
        // Button i stands for sound i, matching the listener below.
        for (int i=0; i<radioButtons.size(); i++) {
            RadioButton button = radioButtons.get(i);
            button.setText(ChimeSettings.chimeSoundToString(i).resolve(getResources()));
            // If the starting index is outside 0 to 4, no button is checked and selectedSound
            // keeps that value until the user picks.
            if (selectedSound == i) {
                radioGroup.check(button.getId());
            }
        }
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Radio ids map to indexes 0 to 4. Any other id, including the -1 passed when the
            // check is cleared, leaves selectedSound unchanged.
            switch (checkedId) {
                case R.id.chime_settings_sound_radio_1: selectedSound = 0; break;
                case R.id.chime_settings_sound_radio_2: selectedSound = 1; break;
                case R.id.chime_settings_sound_radio_3: selectedSound = 2; break;
                case R.id.chime_settings_sound_radio_4: selectedSound = 3; break;
                case R.id.chime_settings_sound_radio_5: selectedSound = 4; break;
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AugustUtils.safeUnbind(unbinder);
        // Releases the player if one was set, and drops the reference.
        if (mediaPlayer != null) { mediaPlayer.release(); }
        mediaPlayer = null;
    }

}
