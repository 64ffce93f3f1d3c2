/*
 * Dagger factory for UjetHelper that keeps a UjetModule instance and an Application provider.
 * get() passes both to the static provideUjet, which calls the module's instance method and throws
 * a NullPointerException if it returns null. Each get() builds a new UjetHelper; @Singleton
 * caching is not done here.
 */
package com.bradalia.luna.dagger;

import android.app.Application;

import com.bradalia.luna.utils.UjetHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UjetModule_ProvideUjetFactory implements Factory<UjetHelper> {
    /**
     * Kept because UjetModule.provideUjet is not static and needs an instance to call.
     */
    public final UjetModule module;
    public final Provider<Application> applicationProvider;

    public UjetModule_ProvideUjetFactory(UjetModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static UjetModule_ProvideUjetFactory create(UjetModule module, Provider<Application> applicationProvider) {
        return new UjetModule_ProvideUjetFactory(module, applicationProvider);
    }

    public static UjetHelper provideUjet(UjetModule instance, Application application) {
        return Preconditions.checkNotNull(instance.provideUjet(application), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public UjetHelper get() {
        return provideUjet(module, applicationProvider.get());
    }
}
