package unnamed;

import android.content.Intent;

/** A host of the device pickers, handed the setup intent of the device the user chose. */
public interface DeviceSelectionListener {
    void onSetupIntent(Intent intent);
}
