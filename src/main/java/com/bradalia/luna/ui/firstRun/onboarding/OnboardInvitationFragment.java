/*
 * Shows the invitation onboarding screen with two choices, each starting the setup activity for a
 * new user with its own onboarding type.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.ui.setup.SetupActivity;

public class OnboardInvitationFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is discarded; this fragment returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View onboardInvitation = inflater.inflate(R.layout.fragment_onboarding_invitation, container, false);

        // The two choosers differ only in the code passed to createIntentForNewUser: INVITE_OWNER
        // here and INVITE_AIRBNB below. The activity is read at click time.
        onboardInvitation.findViewById(R.id.onboarding_chooser_1)
                .setOnClickListener(v -> startActivity(SetupActivity.createIntentForNewUser(getActivity(), OnboardingType.INVITE_OWNER)));

        onboardInvitation.findViewById(R.id.onboarding_chooser_2)
                .setOnClickListener(v -> startActivity(SetupActivity.createIntentForNewUser(getActivity(), OnboardingType.INVITE_AIRBNB)));

        return onboardInvitation;
    }
}
