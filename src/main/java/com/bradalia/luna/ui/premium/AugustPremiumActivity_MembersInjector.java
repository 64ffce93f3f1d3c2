/*
 * Fills the dependency fields of an AugustPremiumActivity from two Dagger providers. injectMembers
 * first runs the parent navigation activity's field setters, then sets this class's own
 * BrandedUrlCreator field, asking the provider again for that value.
 */
package com.bradalia.luna.ui.premium;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.ui.main.AbstractNavigationActivity_MembersInjector;
import com.bradalia.luna.utils.UjetHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AugustPremiumActivity_MembersInjector implements MembersInjector<AugustPremiumActivity> {
    public final Provider<UjetHelper> ujetHelperProvider;
    public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

    public AugustPremiumActivity_MembersInjector(Provider<UjetHelper> ujetHelperProvider, Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
        this.ujetHelperProvider = ujetHelperProvider;
        this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
    }

    public static MembersInjector<AugustPremiumActivity> create(Provider<UjetHelper> ujetHelperProvider, Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
        return new AugustPremiumActivity_MembersInjector(ujetHelperProvider, brandedUrlCreatorProvider);
    }

    /**
     * Static setter that writes one value straight into the activity's field; injectMembers calls
     * it, and it can also be called on its own with any instance.
     */
    public static void injectBrandedUrlCreator(AugustPremiumActivity instance, BrandedUrlCreator brandedUrlCreator) {
        instance.brandedUrlCreator = brandedUrlCreator;
    }

    @Override
    public void injectMembers(AugustPremiumActivity instance) {
        // Parent-class fields are set before this class's own field, each value coming from its
        // own provider.get() call.
        AbstractNavigationActivity_MembersInjector.injectUjetHelper(instance, ujetHelperProvider.get());
        AbstractNavigationActivity_MembersInjector.injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
        injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
    }
}
