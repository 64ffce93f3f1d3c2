package com.bradalia.luna.ui.settings;

import androidx.fragment.app.Fragment;

/**
 * Chooses a user's access level on a device.
 */
public class AccessLevelFragment extends Fragment {

    public enum AccessLevel {
        NONE,
        GUEST,
        OWNER
    }
}
