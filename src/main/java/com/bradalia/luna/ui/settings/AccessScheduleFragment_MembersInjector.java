/*
 * Injects the AugustDateFormat dependency into an AccessScheduleFragment. The injector holds a
 * provider, and each injectMembers call asks it for a value and assigns that value to the
 * fragment's field through the static setter.
 */
package com.bradalia.luna.ui.settings;

import com.bradalia.luna.utils.AugustDateFormat;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccessScheduleFragment_MembersInjector implements MembersInjector<AccessScheduleFragment> {
    public final Provider<AugustDateFormat> augustDateFormatProvider;

    public AccessScheduleFragment_MembersInjector(Provider<AugustDateFormat> augustDateFormatProvider) {
        this.augustDateFormatProvider = augustDateFormatProvider;
    }

    public static MembersInjector<AccessScheduleFragment> create(Provider<AugustDateFormat> augustDateFormatProvider) {
        return new AccessScheduleFragment_MembersInjector(augustDateFormatProvider);
    }

    public static void injectAugustDateFormat(AccessScheduleFragment instance, AugustDateFormat augustDateFormat) {
        instance.augustDateFormat = augustDateFormat;
    }

    @Override
    public void injectMembers(AccessScheduleFragment instance) {
        // Every call overwrites any date format already in the field.
        injectAugustDateFormat(instance, augustDateFormatProvider.get());
    }
}
