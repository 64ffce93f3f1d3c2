package com.bradalia.luna.ui.setup.doorbell;

import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.bradalia.luna.R;
import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.ui.setup.common.AbstractWifiProvisionFragment;
import com.bradalia.luna.ui.setup.common.DeviceOnlineHelper;

import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;

/**
 * Puts a doorbell on the home Wi-Fi, then waits for it to come online on its own channel.
 */
public class MarsWifiProvisionFragment extends AbstractWifiProvisionFragment {
    @Inject public RxDataStreamMediator dataStream;
    @Inject public BrandedUrlCreator brandedUrlCreator;

    public ViewSwitcher heroSwitcher;
    public TextSwitcher textSwitcher;
    public TextView progressText;
    public LinearLayout progressContainer;
    public LinearLayout buttonContainer;
    public TextView positiveButton;
    public TextView neutralButton;

    @Override
    public Single<List<ScanResult>> filterScanResults(List<ScanResult> scanResults) {
        return Single.just(scanResults);
    }

    @Override
    public void onBeginWifiConfig(LayoutInflater inflater, ViewGroup parent, String ssid) {
        View view = inflater.inflate(R.layout.ui_fragment_wifi_provision, parent, true);
        ButterKnife.bind(this, view);
        textSwitcher.setCurrentText(getString(R.string.ui_wifi_provision_sending, ssid));
        buttonContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public Single<Boolean> awaitDeviceOnline(@Nullable Lock l, AugDevice d) {
        return new DeviceOnlineHelper((Doorbell) d).waitForDoorbellOnline(false);
    }

    @Override
    public void onWifiConfigComplete(String data) {
        progressText.setText(R.string.ui_wifi_provision_waiting_online);
    }

    @Override
    public Single<Boolean> onWifiConfigError(Throwable error) {
        if (textSwitcher != null) {
            textSwitcher.setText(error.getMessage());
            progressContainer.setVisibility(View.GONE);
        }
        return Single.error(error);
    }

    @Override
    public void onWifiConfigStatusUpdate(String data, int state) {
        progressText.setText(state == 1
                ? getString(R.string.ui_wifi_provision_joining_device)
                : getString(R.string.ui_wifi_provision_returning, data));
    }
}
