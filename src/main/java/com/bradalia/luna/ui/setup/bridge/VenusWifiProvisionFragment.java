package com.bradalia.luna.ui.setup.bridge;

import androidx.annotation.Nullable;

import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.ui.setup.common.AbstractWifiProvisionFragment;
import com.bradalia.luna.ui.setup.common.DeviceOnlineHelper;

import io.reactivex.Single;

/**
 * Puts a bridge on the home Wi-Fi, then waits for it to come online on its lock's channel.
 */
public class VenusWifiProvisionFragment extends AbstractWifiProvisionFragment {
    @Override
    public Single<Boolean> awaitDeviceOnline(@Nullable Lock l, AugDevice d) {
        return new DeviceOnlineHelper(l).waitForBridgeOnline(l.getBridge());
    }
}
