package com.bradalia.luna.ui.setup.doorbell;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.framework.BaseActivity;

import javax.inject.Inject;

/**
 * Doorbell (Mars) setup. For now it only introduces the doorbell; nothing present starts it yet.
 */
public class MarsSetupActivity extends BaseActivity {
    @Inject public BrandedUrlCreator brandedUrlCreator;

    public View rootView;
    public View toolbar;
    public TextView actionbarTitle;
    public ImageSwitcher heroSwitcher;
    public TextSwitcher textSwitcher;
    public FrameLayout fragmentFrame;
    /** RippleFrameLayouts in the binding. */
    public View positiveButton;
    public View lightNeutralButton;
    public TextView progressText;
    public LinearLayout progressContainer;

    /**
     * A failed doorbell setup step: the message is shown to the user, the code tells the steps
     * apart.
     */
    public static class DoorbellSetupError extends Exception {
        public final int code;

        public DoorbellSetupError(String message, int code) {
            super(message);
            this.code = code;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.get().inject(this);
        setContentView(R.layout.ui_activity_mars_setup);
        ButterKnife.bind(this);
        actionbarTitle.setText(R.string.ui_mars_setup_title);
        textSwitcher.setCurrentText(getString(R.string.ui_mars_setup_intro));
        progressContainer.setVisibility(View.GONE);
        lightNeutralButton.setVisibility(View.GONE);
        positiveButton.setOnClickListener(v -> finish());
    }
}
