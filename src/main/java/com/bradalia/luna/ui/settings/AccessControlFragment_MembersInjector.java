/*
 * Sets the DeviceCapabilityDao field of an AccessControlFragment from a Dagger provider.
 * injectMembers takes one value from the provider and writes it through the static setter, which
 * can also be called directly with any instance.
 */
package com.bradalia.luna.ui.settings;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccessControlFragment_MembersInjector implements MembersInjector<AccessControlFragment> {
    public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

    public AccessControlFragment_MembersInjector(Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
        this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
    }

    public static MembersInjector<AccessControlFragment> create(Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
        return new AccessControlFragment_MembersInjector(deviceCapabilityDaoProvider);
    }

    public static void injectDeviceCapabilityDao(AccessControlFragment instance, DeviceCapabilityDao deviceCapabilityDao) {
        instance.deviceCapabilityDao = deviceCapabilityDao;
    }

    @Override
    public void injectMembers(AccessControlFragment instance) {
        // The provider is queried on every injectMembers call, not once at construction.
        injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
    }
}
