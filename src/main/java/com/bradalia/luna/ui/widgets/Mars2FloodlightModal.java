package com.bradalia.luna.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.bradalia.luna.R;

import java.util.List;

/**
 * The floodlight panel of a doorbell camera's call screen: a button that opens the brightness
 * choices (off, low, medium, high), the chosen one shown in the selected colour.
 */
public class Mars2FloodlightModal extends FrameLayout {
    public FrameLayout openButton;
    public FrameLayout closeButton;
    public TextView offButton;
    public TextView lowButton;
    public TextView mediumButton;
    public TextView highButton;
    public ConstraintLayout container;
    public List<TextView> buttonViewList;
    public List<View> containerViews;
    public int unselectedColor;
    public int selectedColor;
    public int animTime;
    /** The index of the chosen brightness in buttonViewList. */
    public int brightness;

    public Mars2FloodlightModal(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_mars2_floodlight, this, true);
        ButterKnife.bind(this, this);
        dismiss();
    }

    public void onOpenClicked() {
        openButton.setVisibility(GONE);
        container.setVisibility(VISIBLE);
    }

    public void dismiss() {
        container.setVisibility(GONE);
        openButton.setVisibility(VISIBLE);
    }

    public void onBrightnessSettingClick(TextView button) {
        brightness = buttonViewList.indexOf(button);
        for (TextView view : buttonViewList) {
            view.setTextColor(view == button ? selectedColor : unselectedColor);
        }
    }
}
