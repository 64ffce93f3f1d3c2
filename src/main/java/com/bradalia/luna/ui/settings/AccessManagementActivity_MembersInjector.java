/*
 * Supplies an AccessManagementActivity with its DeviceCapabilityDao: create wraps a provider in an
 * injector, and injectMembers pulls one value from that provider and stores it via the static
 * injectDeviceCapabilityDao setter.
 */
package com.bradalia.luna.ui.settings;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccessManagementActivity_MembersInjector implements MembersInjector<AccessManagementActivity> {
    public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

    public AccessManagementActivity_MembersInjector(Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
        this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
    }

    public static MembersInjector<AccessManagementActivity> create(Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
        return new AccessManagementActivity_MembersInjector(deviceCapabilityDaoProvider);
    }

    /**
     * Writes the field directly with no checks, so a null argument leaves the activity's field
     * null.
     */
    public static void injectDeviceCapabilityDao(AccessManagementActivity instance, DeviceCapabilityDao deviceCapabilityDao) {
        instance.deviceCapabilityDao = deviceCapabilityDao;
    }

    @Override
    public void injectMembers(AccessManagementActivity instance) {
        injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
    }
}
