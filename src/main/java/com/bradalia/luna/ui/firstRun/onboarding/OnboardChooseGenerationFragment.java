/*
 * Shows the devices passed in through navigation arguments and lists them once the view model has
 * prepared them. onAttach takes the host context as the selection listener when it implements
 * DeviceSelectionListener, and onCreate injects dependencies. onCreateView reads the arguments,
 * fills the shared devices list and shows the progress bar, then swaps it for the list when
 * prepareDevices reports back. onDetach drops the listener so the fragment keeps no reference to
 * its former host.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalia.luna.Injector;
import com.bradalia.luna.databinding.FragmentOnboardChooseDeviceBinding;
import com.bradalia.luna.model.devicePicker.DevicePickerDevice;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.ui.firstRun.onboarding.newDevicePicker.NewDeviceSelectionAdapter;
import com.bradalia.luna.ui.firstRun.onboarding.newDevicePicker.OnboardNewDeviceViewModel;
import com.bradalia.luna.ui.firstRun.onboarding.newDevicePicker.OnboardNewDeviceViewModelFactory;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.DeviceSelectionListener;
import unnamed.DevicePickerHelper;
import unnamed.NavigationHelper;

public class OnboardChooseGenerationFragment extends BaseFragment {

  /**
   * Outlives any one view of the fragment, so onCreateView clears it before refilling; otherwise
   * recreating the view would append the argument devices a second time.
   */
  public ArrayList<DevicePickerDevice> devices = new ArrayList<>();
  public RecyclerView recyclerView;
  public NewDeviceSelectionAdapter adapter;
  public ProgressBar progressBar;
  public DeviceSelectionListener listener;
  public int[] onboardingTypes;
  public NavigationHelper navigationHelper;
  public DevicePickerHelper pickerHelper;

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof DeviceSelectionListener) {
      listener = (DeviceSelectionListener) context;
    }
    // onCreateView replaces this adapter with one that carries the device list and the listener,
    // and only that later instance is ever attached to the list.
    adapter = new NewDeviceSelectionAdapter(context);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Injector.get().injectOnboardChooseGenerationFragment(this);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    FragmentOnboardChooseDeviceBinding binding = FragmentOnboardChooseDeviceBinding.inflate(getLayoutInflater(), container, false);
    recyclerView = binding.devicePickerRecyclerView;
    progressBar = binding.devicePickerProgressbar;
    OnboardChooseGenerationFragmentArgs args = OnboardChooseGenerationFragmentArgs.fromBundle(getArguments());
    // Kept in a field for this fragment's later use; the argument class returns it as stored and
    // does not copy it.
    this.onboardingTypes = args.getOnboardingTypes();
    OnboardNewDeviceViewModel viewModel = new ViewModelProvider(this, new OnboardNewDeviceViewModelFactory()).get(OnboardNewDeviceViewModel.class);
    DevicePickerDevice[] devicePickerDevices = args.getDevicePickerDevices();
    devices.clear();
    devices.addAll(Arrays.asList(devicePickerDevices));
    // The list stays hidden behind the progress bar until prepareDevices emits, so devices are not
    // shown before preparation finishes.
    progressBar.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
    adapter = new NewDeviceSelectionAdapter(requireContext(), null,devices,listener);
    // The emitted Boolean is not checked: any emission attaches the adapter and swaps the progress
    // bar for the list. Observing with the view lifecycle owner stops callbacks once this view is
    // destroyed.
    viewModel.prepareDevices(devices).observe(getViewLifecycleOwner(), isReadySuccess -> {
      adapter.notifyDataSetChanged();
      recyclerView.setAdapter(adapter);
      progressBar.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    });
    return binding.getRoot();
  }

  @Override public void onDetach() {
    listener = null;
    super.onDetach();
  }
}
