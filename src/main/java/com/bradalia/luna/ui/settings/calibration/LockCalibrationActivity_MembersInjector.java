/*
 * Supplies LockCalibrationActivity with its DeviceCapabilityDao. The provider passed to the
 * constructor or to create is kept, and injectMembers pulls one DAO from it and writes it into the
 * activity's field through the static injectDeviceCapabilityDao.
 */
package com.bradalia.luna.ui.settings.calibration;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LockCalibrationActivity_MembersInjector implements MembersInjector<LockCalibrationActivity> {
    public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

    public LockCalibrationActivity_MembersInjector(
            Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
        this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
    }

    public static MembersInjector<LockCalibrationActivity> create(
            Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
        return new LockCalibrationActivity_MembersInjector(deviceCapabilityDaoProvider);
    }

    /**
     * Plain field assignment with no null check, so a null DAO is stored as is and overwrites any
     * earlier value.
     */
    public static void injectDeviceCapabilityDao(LockCalibrationActivity instance,
            DeviceCapabilityDao deviceCapabilityDao) {
        instance.deviceCapabilityDao = deviceCapabilityDao;
    }

    @Override
    public void injectMembers(LockCalibrationActivity instance) {
        // The field is filled only when this runs, so injection has to happen before the activity
        // reads the DAO.
        injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
    }
}
