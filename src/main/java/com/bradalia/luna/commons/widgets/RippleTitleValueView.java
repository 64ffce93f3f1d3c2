/*
 * Builds a clickable row of two text views. The title is read from android:text, and the value is
 * set through setValue from text or a string resource.
 */
package com.bradalia.luna.commons.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * A tappable settings row: its title (android:text in the layout) with the current value beside it.
 */
public class RippleTitleValueView extends LinearLayout {
    public final TextView title;
    public final TextView value;

    public RippleTitleValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Only android:text is requested, so it sits at index 0. The array is recycled right after
        // reading.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title = new TextView(context);
        title.setText(a.getText(0));
        a.recycle();
        value = new TextView(context);
        // Width 0 with weight 1 makes the title take the free space and pushes the value to the
        // row's end.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(value);
    }

    public void setValue(CharSequence text) {
        value.setText(text);
    }

    public void setValue(@StringRes int text) {
        value.setText(text);
    }
}
