package com.bradalia.luna.ui;

import androidx.fragment.app.Fragment;

/**
 * Common base of the app's fragments, an AndroidX fragment.
 */
public abstract class BaseFragment extends Fragment {
}
