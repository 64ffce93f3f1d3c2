package com.bradalia.luna.ui;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Common base of the app's dialog fragments.
 */
public abstract class BaseDialogFragment extends AppCompatDialogFragment {
}
