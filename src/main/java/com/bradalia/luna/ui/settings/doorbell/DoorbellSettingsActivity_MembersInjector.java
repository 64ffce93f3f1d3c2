/*
 * Gives DoorbellSettingsActivity its DeviceCapabilityDao. The provider from the constructor or
 * from create is stored, and injectMembers takes one DAO from it and writes it to the activity
 * through the static injectDeviceCapabilityDao.
 */
package com.bradalia.luna.ui.settings.doorbell;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DoorbellSettingsActivity_MembersInjector implements MembersInjector<DoorbellSettingsActivity> {
    public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

    public DoorbellSettingsActivity_MembersInjector(
            Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
        this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
    }

    public static MembersInjector<DoorbellSettingsActivity> create(
            Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
        return new DoorbellSettingsActivity_MembersInjector(deviceCapabilityDaoProvider);
    }

    /**
     * Static so a DAO can be set without a provider; the value is assigned unchecked.
     */
    public static void injectDeviceCapabilityDao(DoorbellSettingsActivity instance,
            DeviceCapabilityDao deviceCapabilityDao) {
        instance.deviceCapabilityDao = deviceCapabilityDao;
    }

    @Override
    public void injectMembers(DoorbellSettingsActivity instance) {
        // Until this runs, the activity's deviceCapabilityDao field keeps its prior value.
        injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
    }
}
