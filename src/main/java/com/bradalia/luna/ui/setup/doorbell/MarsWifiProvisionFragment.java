package com.bradalia.luna.ui.setup.doorbell;

import androidx.annotation.Nullable;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.ui.setup.common.AbstractWifiProvisionFragment;
import com.bradalia.luna.ui.setup.common.DeviceOnlineHelper;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * Puts a doorbell on the home Wi-Fi, then waits for it to come online on its own channel.
 */
public class MarsWifiProvisionFragment extends AbstractWifiProvisionFragment {
    @Inject public RxDataStreamMediator dataStream;
    @Inject public BrandedUrlCreator brandedUrlCreator;

    @Override
    public Single<Boolean> awaitDeviceOnline(@Nullable Lock l, AugDevice d) {
        return new DeviceOnlineHelper((Doorbell) d).waitForDoorbellOnline(false);
    }
}
