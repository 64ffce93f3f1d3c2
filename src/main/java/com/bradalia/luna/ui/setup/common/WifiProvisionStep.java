package com.bradalia.luna.ui.setup.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.bradalia.luna.R;
import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.utils.RxWifiManager;
import com.bradalia.luna.utils.rx.Rx;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * The Wi-Fi step of a setup screen: finds the device's own access point, hosts
 * AbstractWifiProvisionFragment for it in the screen's frame and, once the step completes, ends
 * the screen with RESULT_OK and the id it set up. A failed step's error goes to onError.
 */
public final class WifiProvisionStep {
    private WifiProvisionStep() {
    }

    public static void host(FragmentActivity activity, AugDevice device, @Nullable Lock lock, String accessPointName,
                            @IdRes int frame, String resultExtra, String resultId, Consumer<Throwable> onError) {
        RxWifiManager.scanNetworks(activity)
                .map(results -> strongest(results, accessPointName, activity))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(accessPoint -> {
                    AbstractWifiProvisionFragment step = AbstractWifiProvisionFragment.getInstance(device,
                            accessPoint.SSID, accessPoint.BSSID, lock);
                    activity.getSupportFragmentManager().beginTransaction().replace(frame, step).commitNow();
                    return step.signal();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(activity, Lifecycle.Event.ON_DESTROY))
                .subscribe(() -> {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra(resultExtra, resultId));
                    activity.finish();
                }, onError);
    }

    /** The strongest access point whose name holds the device's. */
    static ScanResult strongest(List<ScanResult> results, String name, Context context) throws Exception {
        ScanResult found = null;
        for (ScanResult result : results) {
            if (result.SSID != null && result.SSID.contains(name) && (found == null || result.level > found.level)) {
                found = result;
            }
        }
        if (found == null) {
            throw new Exception(context.getString(R.string.ui_wifi_setup_device_not_found));
        }
        return found;
    }
}
