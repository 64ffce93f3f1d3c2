package com.bradalia.luna.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A settings row that shows a value. */
public class RippleTitleValueView extends FrameLayout {

    private final TextView value;

    public RippleTitleValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        value = new TextView(context);
        addView(value);
    }

    public void setValue(CharSequence text) {
        value.setText(text);
    }
}
