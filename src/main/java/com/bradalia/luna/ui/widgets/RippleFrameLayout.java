package com.bradalia.luna.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A clickable frame (a button's container); the ripple comes from its background. */
public class RippleFrameLayout extends FrameLayout {

    public RippleFrameLayout(Context context) {
        super(context);
    }

    public RippleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
