/*
 * Builds the navigation action that goes from the QR scan result screen to the QR scanning screen,
 * carrying one optional boolean argument. A caller gets an instance from the static factory and
 * may put a value into the public argument map. The navigation library then reads the action id
 * and the Bundle from it.
 */
package com.bradalia.luna.ui.setup.barcode2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

import java.util.HashMap;

public class QRCodeScanResultFragmentDirections {
  @NonNull
  public static ActionQrScanResultToScanQrCode actionQrScanResultToScanQrCode() {
    return new ActionQrScanResultToScanQrCode();
  }

  public static class ActionQrScanResultToScanQrCode implements NavDirections {
    /**
     * Values stored under "hideDeviceTreeBarcodeScanner" must be Boolean, because every reader
     * casts them to boolean.
     */
    public final HashMap arguments = new HashMap();

    private ActionQrScanResultToScanQrCode() {
    }

    @Override
    public int getActionId() {
      return R.id.action__qr_scan_result_to_scan_qr_code;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle result = new Bundle();
      if (arguments.containsKey("hideDeviceTreeBarcodeScanner")) {
        boolean hideDeviceTreeBarcodeScanner = (boolean) arguments.get("hideDeviceTreeBarcodeScanner");
        result.putBoolean("hideDeviceTreeBarcodeScanner", hideDeviceTreeBarcodeScanner);
      } else {
        // An absent key still writes false, so the destination always receives the argument.
        result.putBoolean("hideDeviceTreeBarcodeScanner", false);
      }
      return result;
    }

    public boolean getHideDeviceTreeBarcodeScanner() {
      // The containsKey check runs first, so an absent key returns false without casting a missing
      // value.
      return arguments.containsKey("hideDeviceTreeBarcodeScanner") && (boolean) arguments.get("hideDeviceTreeBarcodeScanner");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object != null && getClass() == object.getClass()) {
        ActionQrScanResultToScanQrCode that = (ActionQrScanResultToScanQrCode) object;
        // An explicit false and an absent key read alike through the getter but are still unequal
        // here.
        if (arguments.containsKey("hideDeviceTreeBarcodeScanner") != that.arguments.containsKey("hideDeviceTreeBarcodeScanner")) {
          return false;
        }
        if (getHideDeviceTreeBarcodeScanner() != that.getHideDeviceTreeBarcodeScanner()) {
          return false;
        }
        if (getActionId() != that.getActionId()) {
          return false;
        }
        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With the flag true this gives 31 * (31 + 1) = 992, plus the action id.
      result = 31 * result + (getHideDeviceTreeBarcodeScanner() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionQrScanResultToScanQrCode(actionId=" + getActionId() + "){"
          + "hideDeviceTreeBarcodeScanner=" + getHideDeviceTreeBarcodeScanner()
          + "}";
    }
  }
}
