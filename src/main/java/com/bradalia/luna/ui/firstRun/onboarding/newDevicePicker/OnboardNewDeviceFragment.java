/*
 * Shows devices only after two asynchronous steps. getAllDevices emits a success or a failure
 * result, and on success the list is passed to prepareDevices, whose callback fills the adapter
 * and shows the list. A failure instead hides the list and shows the error icon, the error text
 * and the retry button, and the retry button restarts the sequence through loadDevices. The view
 * fields are filled by ButterKnife.bind in onCreateView, so loadDevices and both callbacks depend
 * on that call having run.
 */
package com.bradalia.luna.ui.firstRun.onboarding.newDevicePicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.model.devicePicker.DevicePickerDevice;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.utils.viewmodel.ViewModelException;
import com.bradalia.luna.utils.viewmodel.ViewModelResult;

import java.util.ArrayList;

import unnamed.DeviceListHelper;
import unnamed.DeviceSelectionListener;
import unnamed.DevicePickerHelper;
import unnamed.ErrorHandler;
import unnamed.NavigationHelper;
import unnamed.PermissionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the devices that can be onboarded and lists them, offering a retry when loading fails.
 */
public class OnboardNewDeviceFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger(OnboardNewDeviceFragment.class);
    public NewDeviceSelectionAdapter adapter;
    public OnboardNewDeviceViewModel viewModel;

    /**
     * These fields are null until ButterKnife.bind runs in onCreateView, and the generated binder
     * sets them back to null when it is unbound.
     */
    @BindView(R.id.device_picker_recycler_view) RecyclerView recyclerView;
    @BindView(R.id.device_picker_try_again) TextView tryAgainButton;
    @BindView(R.id.device_picker_error_icon) ImageView errorIcon;
    @BindView(R.id.device_picker_error_text) TextView errorMessage;
    @BindView(R.id.device_picker_progressbar) ProgressBar progressBar;

    /**
     * Begins as the empty list handed to the adapter and is then replaced by the list from a
     * successful result. onAdapterReady passes the new list to the adapter with setDevices because
     * the adapter still holds the old one.
     */
    public ArrayList<DevicePickerDevice> devices;

    public NavigationHelper navigationHelper;
    public PermissionHelper permissionHelper;
    public DevicePickerHelper pickerHelper;
    public DeviceListHelper deviceListHelper;
    public ErrorHandler errorHandler;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the injected fields are already set when the
        // base fragment's creation code runs.
        Injector.get().injectOnboardNewDeviceFragment(this);
        super.onCreate(savedInstanceState);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_onboard_choose_device, container, false);
        ButterKnife.bind(this, rootView);
        devices = new ArrayList<>();
        viewModel = new ViewModelProvider(this, new OnboardNewDeviceViewModelFactory()).get(OnboardNewDeviceViewModel.class);
        // Observers registered with the view lifecycle owner receive values only after that owner
        // starts, which happens after onCreateView returns. This is why the adapter built below
        // exists before any callback uses it.
        loadDevices();
        adapter = new NewDeviceSelectionAdapter(requireContext(), null, devices,
                requireActivity() instanceof DeviceSelectionListener ? (DeviceSelectionListener) requireActivity() : null);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);
        // Tells the RecyclerView that content changes do not change its own size, so it can skip
        // relaying out the container itself on updates.
        recyclerView.setHasFixedSize(true);
        return rootView;
    }

    public final void loadDevices() {
        // Puts the screen back into the loading state by showing the progress bar and hiding every
        // error view. The list's visibility is left unchanged.
        progressBar.setVisibility(View.VISIBLE);
        errorIcon.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.GONE);
        viewModel.getAllDevices().observe(getViewLifecycleOwner(), this::onDevicesStateChanged);
    }

    @OnClick(R.id.device_picker_try_again)
    public void onTryAgainCLick() {
        loadDevices();
    }

    @SuppressWarnings("unchecked")
    public final void onDevicesStateChanged(ViewModelResult result) {
        if (result instanceof ViewModelResult.Success) {
            // The unchecked cast expects the success payload to be an ArrayList of
            // DevicePickerDevice. A null payload skips preparation, so onAdapterReady is not
            // reached for that result.
            devices = (ArrayList<DevicePickerDevice>) ((ViewModelResult.Success) result).getData();
            if (devices != null) {
                viewModel.prepareDevices(devices).observe(getViewLifecycleOwner(), this::onAdapterReady);
            }
        } else if (result instanceof ViewModelResult.Failure) {
            ViewModelException error = ((ViewModelResult.Failure) result).getError();
            LOG.error("Error in get all devices  due to " + error);
            // Shows the error state in place of both the list and the progress bar, and the
            // visible retry button lets the user start loadDevices again.
            recyclerView.setVisibility(View.GONE);
            errorIcon.setVisibility(View.VISIBLE);
            errorMessage.setVisibility(View.VISIBLE);
            tryAgainButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }
    }

    public final void onAdapterReady(Boolean ready) {
        // The Boolean value is not checked; any emission from prepareDevices shows the prepared
        // list.
        progressBar.setVisibility(View.GONE);
        adapter.setDevices(devices);
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
    }

}
