package com.bradalia.luna.commons.libextensions;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The field a validation code is typed into (digits only, length set by the layout). */
public class PinEntryView extends AppCompatEditText {
    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
