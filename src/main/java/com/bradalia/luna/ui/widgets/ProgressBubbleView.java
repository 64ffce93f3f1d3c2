package com.bradalia.luna.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows how far a setup flow has come as a row of bubbles, one filled per step done.
 */
public class ProgressBubbleView extends TextView {
    private int progress;

    public ProgressBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        show();
    }

    public int getProgress() {
        return progress;
    }

    public void clearProgress() {
        progress = 0;
        show();
    }

    public void incrementProgress() {
        progress++;
        show();
    }

    public void decrementProgress() {
        progress = Math.max(0, progress - 1);
        show();
    }

    private void show() {
        StringBuilder bubbles = new StringBuilder();
        for (int i = 0; i < progress; i++) {
            bubbles.append('\u25CF');
        }
        setText(bubbles);
    }
}
