/*
 * Shows a fixed title and message about a keypad firmware update with the progress area hidden.
 * Both the footer's Done button and onHeaderBack close the screen.
 */
package com.bradalia.luna.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalia.luna.R;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.Keypad;

/**
 * Tells the user that their keypad has a firmware update and how it is installed. The update
 * itself is not run from here yet.
 */
public class KeypadFirmwareUpdateActivity extends BaseActivity {
    public static final String EXTRA_KEYPAD_ID = "keypadfirmware.keypadId";

    public RelativeLayout footer;
    public TextView footerRightButton;
    public TextView messageText;
    public RelativeLayout progressContainer;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView actionbarTitle;
    public ImageView heroImage;

    /**
     * The keypad's ID travels as EXTRA_KEYPAD_ID, and onCreate never reads it back.
     */
    public static Intent createIntent(Activity activity, Keypad keypad) {
        return new Intent(activity, KeypadFirmwareUpdateActivity.class).putExtra(EXTRA_KEYPAD_ID, keypad.getID());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_keypad_firmware_update);
        ButterKnife.bind(this);
        actionbarTitle.setText(R.string.ui_keypad_update_title);
        messageText.setText(R.string.ui_keypad_update_message);
        // Nothing here reports progress, so the progress area stays hidden for the whole life of
        // the screen.
        progressContainer.setVisibility(View.GONE);
        footerRightButton.setText(R.string.ui_done);
        footerRightButton.setOnClickListener(v -> finish());
    }

    /**
     * Header back does the same as Done: it finishes without any result.
     */
    public void onHeaderBack() {
        finish();
    }
}
