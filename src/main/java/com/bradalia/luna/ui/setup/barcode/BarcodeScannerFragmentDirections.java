/*
 * Provides the argument-free navigation action from the scanner screen to manual serial entry,
 * used by BarcodeScannerFragment's manual button.
 */
package com.bradalia.luna.ui.setup.barcode;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

public class BarcodeScannerFragmentDirections {
  @NonNull
  public static NavDirections actionScannerToManual() {
    return new ActionOnlyNavDirections(R.id.action__scanner_to_manual);
  }
}
