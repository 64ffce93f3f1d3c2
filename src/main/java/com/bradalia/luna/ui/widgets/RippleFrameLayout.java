/*
 * A FrameLayout whose foreground is the theme's selectable-item background, made clickable so that
 * background reacts to touch.
 */
package com.bradalia.luna.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/** A clickable frame that shows the theme's ripple when touched. */
public class RippleFrameLayout extends FrameLayout {

    public RippleFrameLayout(Context context) {
        this(context, null);
    }

    public RippleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue ripple = new TypedValue();
        // With resolveRefs true the attribute resolves to a drawable resource id; a theme without
        // it leaves no foreground.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true)) {
            setForeground(context.getDrawable(ripple.resourceId));
        }
        setClickable(true);
    }
}
