/*
 * Provides the two argument-free navigation actions from the barcode intro screen: one to manual
 * serial entry and one to the scanner.
 */
package com.bradalia.luna.ui.setup.barcode;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

public class ScanBarcodeIntroFragmentDirections {
  @NonNull
  public static NavDirections actionIntroToManual() {
    return new ActionOnlyNavDirections(R.id.action__intro_to_manual);
  }

  @NonNull
  public static NavDirections actionIntroToScanner() {
    return new ActionOnlyNavDirections(R.id.action__intro_to_scanner);
  }
}
