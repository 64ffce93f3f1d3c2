package com.bradalia.luna.database;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

/**
 * DBFlow model linking a network (MAC plus SSID) to a device ID.
 */
public class DeviceNetwork extends BaseModel {
    public String mac;

    // SSID of the network with this MAC
    public String ssid;

    // The device ID this network belongs to
    public String deviceId;

    /**
     * @param mac - The MAC of the network
     * @param ssid - The SSID of the network
     * @param deviceId - The device ID this network belongs to
     */
    public void setNetwork(String mac, String ssid, String deviceId) {
        this.mac = mac;
        this.ssid = ssid;
        this.deviceId = deviceId;
    }

    public String getMac() {
        return mac;
    }

    public String getSSID() {
        return ssid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Both MAC and SSID must match. No match returns null. If several rows match, querySingle
     * returns only one.
     */
    public static DeviceNetwork getNetwork(String mac, String ssid) {
        return SQLite.select()
                .from(DeviceNetwork.class)
                .where(DeviceNetwork_Table.mac.eq(mac)).and(DeviceNetwork_Table.ssid.eq(ssid))
                .querySingle();
    }

    public static List<DeviceNetwork> getNetworks(String deviceId) {
        return SQLite.select()
                .from(DeviceNetwork.class)
                .where(DeviceNetwork_Table.deviceId.eq(deviceId))
                .queryList();
    }

    /**
     * True if any device has a network with this SSID, whatever its MAC.
     */
    public static boolean isDeviceSSID(String ssid) {
        List<DeviceNetwork> networks = SQLite.select()
                                            .from(DeviceNetwork.class)
                                            .where(DeviceNetwork_Table.ssid.eq(ssid))
                                            .queryList();
        return !networks.isEmpty();
    }

    /**
     * Deletes every row with this MAC, across all devices and SSIDs.
     */
    public static void removeNetwork(String mac) {
        SQLite.delete(DeviceNetwork.class)
                .where(DeviceNetwork_Table.mac.eq(mac))
                .execute();
    }
}
