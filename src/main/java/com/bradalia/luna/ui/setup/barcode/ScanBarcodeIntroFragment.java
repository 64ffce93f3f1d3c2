/*
 * Shows the intro screen before scanning, with two choices. The positive button asks for camera
 * permission through RxPermissions and then navigates to the scanner. The negative button goes
 * straight to manual serial entry. View binding is created in onCreateView and released in
 * onDestroyView, so the click handler only runs while a view exists.
 */
package com.bradalia.luna.ui.setup.barcode;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.utils.rx.RxPermissions;

import io.reactivex.Maybe;
import io.reactivex.internal.functions.Functions;

public class ScanBarcodeIntroFragment extends BaseFragment {
    public Unbinder unbinder;

    /**
     * Resolves the NavController from the given view, so it must be called with a view that is
     * attached under this fragment's host.
     */
    public void navigateToScanner(View view) {
        NavController navController = Navigation.findNavController(view);
        NavDirections directions = ScanBarcodeIntroFragmentDirections.actionIntroToScanner();
        navController.navigate(directions);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_scan_barcode_intro, container, false);
        // Binding attaches the shared click handler to both buttons.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super removes the button listeners while the view is still attached.
        AugustUtils.safeUnbind(unbinder);
        super.onDestroyView();
    }

    @OnClick({R.id.barcode_code_intro_negative, R.id.barcode_code_intro_positive})
    public void onViewClicked(View view) {
        // One handler serves both buttons and picks the branch by the clicked view's id.
        switch (view.getId()) {
            // The permission request is tied to the fragment's ON_DESTROY through autoDispose, so
            // a result that arrives later does not navigate. Errors are only printed.
            case R.id.barcode_code_intro_positive:
                // Request camera permissions if needed
                new RxPermissions(requireContext(), Maybe.just(false), Functions.EMPTY_RUNNABLE)
                        .requestPermissions(Manifest.permission.CAMERA)
                        .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                        .subscribe(granted -> navigateToScanner(view), Throwable::printStackTrace);
                break;
            // The manual path skips the permission request entirely.
            case R.id.barcode_code_intro_negative:
                NavController navController = Navigation.findNavController(view);
                NavDirections directions = ScanBarcodeIntroFragmentDirections.actionIntroToManual();
                navController.navigate(directions);
                break;
        }
    }
}
