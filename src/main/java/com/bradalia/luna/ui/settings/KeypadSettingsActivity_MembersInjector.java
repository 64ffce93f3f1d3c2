/*
 * Gives a KeypadSettingsActivity its BrandedUrlCreator: create builds an injector around a Dagger
 * provider, and injectMembers fetches one instance from it and assigns it to the activity's field
 * through the static injectBrandedUrlCreator method.
 */
package com.bradalia.luna.ui.settings;

import com.bradalia.luna.dagger.BrandedUrlCreator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KeypadSettingsActivity_MembersInjector implements MembersInjector<KeypadSettingsActivity> {
    public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

    public KeypadSettingsActivity_MembersInjector(Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
        this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
    }

    public static MembersInjector<KeypadSettingsActivity> create(Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
        return new KeypadSettingsActivity_MembersInjector(brandedUrlCreatorProvider);
    }

    /**
     * Plain field assignment that callers can use without an injector instance.
     */
    public static void injectBrandedUrlCreator(KeypadSettingsActivity instance, BrandedUrlCreator brandedUrlCreator) {
        instance.brandedUrlCreator = brandedUrlCreator;
    }

    @Override
    public void injectMembers(KeypadSettingsActivity instance) {
        injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
    }
}
