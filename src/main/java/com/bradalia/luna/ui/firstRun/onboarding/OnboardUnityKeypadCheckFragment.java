/*
 * Asks during onboarding whether the device has a keypad, and on either answer launches the setup
 * activity with the matching onboarding type. The hasUserAccount navigation argument decides
 * whether the existing-user or the new-user intent is used.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.ui.setup.SetupActivity;

public class OnboardUnityKeypadCheckFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View fragment = inflater.inflate(R.layout.fragment_onboard_unity_keypad_check, container, false);

        // One listener serves both buttons and switches on the clicked view's id; any other id
        // returns without starting anything.
        View.OnClickListener listener = (v) -> {
            int onboardingType;
            switch (v.getId()) {
                case R.id.keypad_check_positive:
                    onboardingType = OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_KEYPAD;
                    break;
                case R.id.keypad_check_negative:
                    onboardingType = OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD;
                    break;
                default:
                    return;
            }
            // Read at click time from the fragment's arguments. The flag must have been supplied,
            // because an absent hasUserAccount fails when it is unboxed.
            boolean hasUserAccount = OnboardUnityKeypadCheckFragmentArgs.fromBundle(getArguments()).getHasUserAccount();
            if (hasUserAccount) {
                startActivity(SetupActivity.createIntentForExistingUser(getActivity(), onboardingType));
            } else {
                startActivity(SetupActivity.createIntentForNewUser(getActivity(), onboardingType));
            }
        };

        fragment.findViewById(R.id.keypad_check_negative).setOnClickListener(listener);
        fragment.findViewById(R.id.keypad_check_positive).setOnClickListener(listener);

        return fragment;
    }
}
