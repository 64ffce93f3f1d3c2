package com.bradalia.luna.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notes in the log each time the phone joins or leaves a Wi-Fi network while auto-unlock runs,
 * so a home arrival can be traced to the network change.
 */
public class WiFiStateReceiver extends BroadcastReceiver {
    public static final Logger logger = LoggerFactory.getLogger(WiFiStateReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info != null) {
            logger.info("Wi-Fi {} ({})", info.getState(), info.getExtraInfo());
        }
    }
}
