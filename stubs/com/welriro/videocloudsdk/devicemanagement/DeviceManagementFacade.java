// Stand-in of the WelriRo video cloud SDK (not served by the Maven registry): the device registry; remembers the devices asked about.
package com.welriro.videocloudsdk.devicemanagement;

import java.util.HashSet;
import java.util.Set;

public class DeviceManagementFacade {
    private static final DeviceManagementFacade INSTANCE = new DeviceManagementFacade();
    private final Set<String> devices = new HashSet<>();

    public static DeviceManagementFacade getInstance() {
        return INSTANCE;
    }

    public synchronized void getDeviceDetails(String deviceId) {
        devices.add(deviceId);
    }

    public synchronized boolean knows(String deviceId) {
        return devices.contains(deviceId);
    }
}
