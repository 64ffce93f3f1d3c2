/*
 * First onboarding screen. Its buttons either move within the onboarding navigation graph or leave
 * the graph for LoginActivity.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.ui.firstRun.LoginActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The onboarding start: an invited user, setting up a new device, or signing in.
 */
public class OnboardWelcomeFragment extends BaseFragment {
    public Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboard_welcome, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Only the welcome_invited button leads to the invitation screen. Any other button wired here
     * goes to new-device setup, with hasUserAccount set to false. The NavController is found from
     * the clicked view.
     */
    public void onOnboardButtonClick(View button) {
        NavDirections directions = button.getId() == R.id.welcome_invited
                ? OnboardWelcomeFragmentDirections.actionWelcomeToInvitation()
                : OnboardWelcomeFragmentDirections.actionWelcomeToSetupNewDevice().setHasUserAccount(false);
        Navigation.findNavController(button).navigate(directions);
    }

    public void onSignInClick() {
        // Sign-in is a separate activity rather than a destination in the graph, so it is started
        // with a plain intent.
        startActivity(new Intent(getContext(), LoginActivity.class));
    }
}
