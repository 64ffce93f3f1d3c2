/*
 * Wraps Android WiFi and connectivity calls in RxJava types so callers can scan, disconnect, read
 * the current connection and wait for a given SSID. The broadcast-based methods register a
 * receiver on subscription and unregister it on disposal, so the subscription owns the receiver.
 * connectToNetwork reuses waitUntilConnected and issues the disconnect, enable and reconnect calls
 * when subscribed. requestNetwork gives a NetworkRequest to ConnectivityManager, resolves through
 * SsidNetworkCallback once an available network's SSID contains the wanted one, then polls that
 * network before emitting it. WiFi-specific failures surface as RxWifiManagerError with an integer
 * code.
 */
package com.bradalia.luna.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bradalia.luna.Luna;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposables;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observable WiFi network utilities.
 */
public class RxWifiManager {

    public static final Logger logger = LoggerFactory.getLogger(RxWifiManager.class);

    /**
     * Used by the lambdas and by the nested callback class, which all share the one static logger.
     */
    public static Logger getLogger() {
        return logger;
    }

    /**
     * Disconnects from the current WiFi network, if any.
     */
    public static Completable disconnectFromWifi(Context context) {
        // A null context becomes an error delivered on subscribe instead of an exception thrown by
        // this call.
        if (context == null) {
            return Completable.error(new IllegalArgumentException("Param context cannot be null"));
        }
        // The manager is looked up now, but disconnect only runs when the Completable is
        // subscribed, and again on each subscription.
        final WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Completable.fromAction(manager::disconnect);
    }

    /**
     * Retrieves the current WiFi connection state for the given context.
     */
    public static Single<WifiInfo> getCurrentNetwork(Context context) {
        if (context == null) {
            return Single.error(new IllegalArgumentException("Parameter \"context\" cannot be null"));
        }
        final WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context
                .WIFI_SERVICE);
        // A missing WifiManager is reported the same way as disabled WiFi, with code
        // WIFI_DISABLED.
        if (manager == null || !manager.isWifiEnabled()) {
            return Single.error(new RxWifiManagerError("WiFi is disabled", RxWifiManagerError.WIFI_DISABLED));
        } else {
            // getConnectionInfo runs here, when getCurrentNetwork is called, so the Single replays
            // that snapshot rather than reading the connection at subscribe time.
            return Single.just(manager.getConnectionInfo());
        }
    }

    /**
     * Listens for connectivity broadcasts and emits the first connected NetworkInfo whose SSID
     * matches the desired one.
     *
     * @param context A Context with which to register the broadcast receiver.
     * @param ssid The SSID to wait for.
     * @param matchAnySsid If true, the first connected network info is emitted regardless of its SSID.
     * @return A Maybe emitting the NetworkInfo of the matching network.
     */
    public static Maybe<NetworkInfo>
    waitUntilConnected(final Context context, String ssid, final boolean matchAnySsid) {
        if (ssid == null) {
            return Maybe.error(new IllegalArgumentException("SSID cannot be null"));
        }
        if (context == null) {
            return Maybe.error(new IllegalArgumentException("Context cannot be null"));
        }
        // Both the wanted SSID and each broadcast's extra info go through the same
        // AugustUtils.PATTERN_QUOTE removal, so the equals check below compares like with like.
        final String desiredSsid = AugustUtils.PATTERN_QUOTE.matcher(ssid).replaceAll("");
        // Both actions reach the same receiver; any broadcast without a NetworkInfo extra is
        // dropped before it is emitted.
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        return Observable
                .<NetworkInfo>create(emitter -> {
                    final BroadcastReceiver receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Read the network info carried by the broadcast, if any.
                            final Bundle intentExtras = intent.getExtras();
                            // Broadcasts with no extras only log a warning and emit nothing.
                            if (intentExtras != null) {
                                final NetworkInfo info = (NetworkInfo) intentExtras.get(ConnectivityManager
                                        .EXTRA_NETWORK_INFO);
                                getLogger().debug("Network Info = {}", info);
                                if (info == null) {
                                    return;
                                }

                                // Every non-null info is emitted and the check happens in
                                // filter below. Only the first info that passes the check is
                                // taken, so other broadcasts are skipped while waiting.
                                emitter.onNext(info);
                            } else {
                                getLogger().warn("Received a broadcast about connectivity change, but no information.");
                            }
                        }
                    };
                    // A fresh receiver is registered on each subscription, using the context
                    // passed to this method.
                    context.registerReceiver(receiver, intentFilter);
                    // firstElement disposes the upstream after the first match, and disposing the
                    // subscriber does the same, which runs this action and unregisters the
                    // receiver.
                    emitter.setDisposable(Disposables.fromAction(() -> context.unregisterReceiver(receiver)));
                })
                .filter(info -> {
                    // Filter out all network changes, except for those
                    // that match the desired network.
                    final String extraInfo = info.getExtraInfo();
                    final String currentSsid;
                    // Null or empty extra info maps to an empty string so the equals call below
                    // never sees null.
                    if (TextUtils.isEmpty(extraInfo)) {
                        currentSsid = "";
                    } else {
                        currentSsid = AugustUtils.PATTERN_QUOTE.matcher(extraInfo).replaceAll("");
                    }
                    logger.debug("Desired SSID={}; CurrentSSID={}; Connected: {}",
                            desiredSsid, currentSsid, info.isConnected());
                    // With matchAnySsid true, any connected info passes whatever its SSID; with it
                    // false, the stripped names must be equal. A disconnected info never passes in
                    // either case.
                    return info.isConnected() && (currentSsid.equals(desiredSsid) || matchAnySsid);
                })
                .firstElement();
    }

    /**
     * Returns the network unchanged and ignores the info, so the polling chain in requestNetwork
     * emits the Network once a connected state is seen.
     */
    public static Network passThrough(Network network, NetworkInfo stateChanged) throws Exception {
        return network;
    }

    /**
     * Registers SsidNetworkCallback on subscribe and unregisters it on cancel, then polls the
     * found network every 200 ms until it reports connected. If that takes longer than 5 s, or
     * polling fails, onErrorReturnItem emits the same network anyway. For example, a network
     * connected after 1.1 s is emitted on about the sixth tick, and one that never connects is
     * emitted after 5 s.
     */
    public static Single<Network> requestNetwork(final Context context, NetworkRequest request, final String ssid) {
        return Single.<Network>create(emitter -> {
                    getLogger().debug("Requesting network with {}", request);
                    final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context
                                                                                                          .CONNECTIVITY_SERVICE);
                    final SsidNetworkCallback callback = new SsidNetworkCallback(ssid, cm, emitter);
                    cm.requestNetwork(request, callback);
                    // The callback unregisters itself in onAvailable before succeeding, so this
                    // second unregister can throw IllegalArgumentException, which is caught and
                    // logged.
                    emitter.setCancellable(() -> {
                        try {
                            cm.unregisterNetworkCallback(callback);
                        } catch (IllegalArgumentException e) {
                            getLogger().debug("Network callback was already unregistered");
                        }
                    });
                }
        ).flatMapMaybe(network -> {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return Observable.interval(200L, TimeUnit.MILLISECONDS)
                    .map(tick -> cm.getNetworkInfo(network))
                    .skipWhile(info -> {
                        // Ticks are skipped while the network is not yet connected, and
                        // firstElement then takes the first connected info.
                        return !info.isConnected();
                    })
                    .firstElement()
                    .map(info -> passThrough(network, info))
                    .timeout(5L, TimeUnit.SECONDS)
                    .onErrorReturnItem(network);
        }).toSingle();
    }

    /**
     * Resolves the emitter with the first available network whose SSID contains the wanted ssid.
     * The other overrides only log the network's state.
     */
    public static class SsidNetworkCallback extends ConnectivityManager.NetworkCallback {

        public final SingleEmitter<Network> emitter;
        public final ConnectivityManager connectivityManager;
        public final String ssid;

        public SsidNetworkCallback(String ssid, ConnectivityManager connectivityManager,
                                   SingleEmitter<Network> emitter) {
            this.emitter = emitter;
            this.connectivityManager = connectivityManager;
            this.ssid = ssid;
        }

        /**
         * Returns null when no name can be read. From Android 9 the name comes from the app's
         * WifiManager connection info, whatever network is passed in, and is not stripped. Below
         * that it is the network's extra info with PATTERN_QUOTE matches removed.
         */
        public String readSsid(Network network) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android 9 and later the SSID is read from the WifiManager.
                final WifiManager wifi = (WifiManager) Luna.getApp().getApplicationContext().getSystemService(Context
                                                                                                                      .WIFI_SERVICE);
                return wifi.getConnectionInfo().getSSID();
            } else {
                final NetworkInfo info = connectivityManager.getNetworkInfo(network);
                if (info == null) {
                    return null;
                }
                getLogger().debug("Desired SSID: {} Network Available: {}", ssid,
                                  connectivityManager.getNetworkInfo(network));
                final String extraInfo = info.getExtraInfo();
                if (TextUtils.isEmpty(extraInfo)) {
                    getLogger().debug("Network's SSID was empty/null");
                    getLogger().debug("Available network does not match our criteria");
                    return null;
                } else {
                    return AugustUtils.PATTERN_QUOTE.matcher(extraInfo).replaceAll("");
                }
            }
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            final String name = readSsid(network);
            // Networks with no readable name are ignored, and the callback stays registered for
            // the next one.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // This is a substring match, so a wanted ssid "Lock" also accepts a network named
            // "Lock-2".
            if (name.contains(ssid)) {
                getLogger().debug("Found the network we were looking for, passing to subscriber");
                // Unregistering before onSuccess stops later callbacks for this request from
                // reaching the finished emitter.
                connectivityManager.unregisterNetworkCallback(this);
                emitter.onSuccess(network);
            } else {
                getLogger().debug("Available network does not match our criteria");
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            getLogger().debug("Capabilities Changed for {}", connectivityManager.getNetworkInfo(network));
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            getLogger().debug("Link Properties changed for {}", connectivityManager.getNetworkInfo(network));
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            getLogger().debug("About to Lose {}", network);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            getLogger().debug("Lost {}", connectivityManager.getNetworkInfo(network));
        }
    }

    /**
     * Connects to the given WiFi network ID and returns a Maybe representing the connection
     * NetworkInfo.
     * @param context A Context with which to access the WifiManager and receive connectivity broadcasts.
     * @param networkId The WiFi network ID to which to connect.
     * @param ssid The SSID to look for.
     */
    public static Maybe<NetworkInfo> connectToNetwork(final int networkId, String ssid, final Context context) {
        // matchAnySsid is false, so only a connection to the given ssid completes the Maybe. The
        // WiFi switch happens in doOnSubscribe, on every subscription, and passing true to
        // enableNetwork asks WifiManager to attempt this network and disable the other configured
        // ones.
        return waitUntilConnected(context, ssid, false).doOnSubscribe(disposable -> {
            final WifiManager manager =
                    (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            manager.disconnect();
            manager.enableNetwork(networkId, true);
            manager.reconnect();
        });
    }

    /**
     * Fetches a list of nearby WiFi networks.
     */
    public static Single<List<ScanResult>> scanNetworks(final Context context) {
        if (context == null) {
            return Single.error(new IllegalArgumentException("Parameter \"context\" cannot be null"));
        }
        final WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Like getCurrentNetwork, this checks for disabled WiFi when scanNetworks is called, not
        // when it is subscribed.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return Single.error(new RxWifiManagerError("WiFi is disabled", RxWifiManagerError.WIFI_DISABLED));
        } else {
            // The first results broadcast completes the Single with whatever getScanResults
            // returns at that moment. Later broadcasts reach an emitter that has already finished.
            return Single.create(emitter -> {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        final List<ScanResult> scanResults = wifiManager.getScanResults();
                        emitter.onSuccess(scanResults);
                    }
                };
                context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                // A refused scan ends the Single with WIFI_SCAN_FAILED.
                if (!wifiManager.startScan()) {
                    emitter.onError(new RxWifiManagerError("Failed to initiate WiFi scan",
                                                           RxWifiManagerError.WIFI_SCAN_FAILED));
                }

                // Unregistering runs when the Single terminates or is disposed, and an
                // IllegalArgumentException from it is printed instead of being propagated.
                emitter.setDisposable(Disposables.fromAction(() -> {
                    try {
                        context.unregisterReceiver(receiver);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }));
            });
        }
    }

    /**
     * A throwable class containing an error which occurred when using {@link RxWifiManager}
     * operations.
     */
    public static class RxWifiManagerError extends Throwable {

        // The WiFi device is disabled.
        public static final int WIFI_DISABLED = 0;
        // The WiFi device failed to start scanning.
        public static final int WIFI_SCAN_FAILED = 1;
        // The WiFi device failed to connect.
        public static final int CONNECTION_FAILED = 2;
        /**
         * Holds one of the codes 0 to 2 declared above, set from the constructor.
         */
        public int errorCode;

        public RxWifiManagerError(final String message, final int errorCode) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

    }

}
